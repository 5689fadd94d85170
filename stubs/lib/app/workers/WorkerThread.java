// Stands in for a bundled library's internals (a bundled library worker thread) that no job reaches: only what the copied code names.
package app.workers;

public final class WorkerThread extends Thread {
    public WorkerThread(Runnable runnable) {
        super(runnable);
    }
}
