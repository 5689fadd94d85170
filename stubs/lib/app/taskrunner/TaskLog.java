// Stands in for a bundled library's internals (OkHttp's TaskLogger) that no job reaches: only what the copied code names.
package app.taskrunner;

public final class TaskLog {
    public static void log(ScheduledTask task, TaskQueue queue, String message) {
    }

    public static String formatDuration(long nanos) {
        return "";
    }
}
