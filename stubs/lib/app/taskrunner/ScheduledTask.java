// Stands in for a bundled library's internals (OkHttp's Task) that no job reaches: only what the copied code names.
package app.taskrunner;

public final class ScheduledTask {
    public TaskQueue queue;
}
