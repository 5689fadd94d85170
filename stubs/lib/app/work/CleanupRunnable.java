// Stands in for a bundled library's internals (a serial executor task) that no job reaches: only what the copied code names.
package app.work;

public final class CleanupRunnable {
    public void cleanup() {
    }
}
