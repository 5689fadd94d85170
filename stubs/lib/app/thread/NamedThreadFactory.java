// Stands in for a bundled library's internals (OkHttp's threadFactory) that no job reaches: only what the copied code names.
package app.thread;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public NamedThreadFactory(String name, boolean daemon) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
