/*
 * Creates threads for an executor: kind 0 yields a LoaderThread, which TypefaceLoader's executor
 * asks for, and every other kind a WorkerThread.
 */
package app.fonts;

import app.workers.WorkerThread;

import java.util.concurrent.ThreadFactory;

public final class DispatchThreadFactory implements ThreadFactory {
    public final int kind;

    public DispatchThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return new LoaderThread(runnable);
            default:
                return new WorkerThread(runnable);
        }
    }
}
