// Stands in for a bundled library's internals (OkHttp's TaskRunner) that no job reaches: only what the copied code names.
package app.taskrunner;

import java.util.logging.Logger;

public final class TaskScheduler {
    public static Logger logger;
    public Backend backend;

    public Object awaitNextTask() {
        return null;
    }

    public static void runTask(TaskScheduler scheduler, ScheduledTask task) {
    }

    public static final class Backend {
        public Object executor;
    }
}
