// Stands in for a bundled library's internals (androidx.core RequestExecutor.ProcessPriorityThread) that no job reaches: only what the copied code names.
package app.fonts;

public final class LoaderThread extends Thread {
    public LoaderThread(Runnable runnable) {
        super(runnable);
    }
}
