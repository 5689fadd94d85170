// Stands in for a bundled library's internals (OkHttp's RealCall.AsyncCall) that no job reaches: only what the copied code names.
package app.http;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncCall implements Runnable {
    public final AtomicInteger hostCallCount = new AtomicInteger();
    public HttpCall call;
    public Callback callback;

    @Override
    public void run() {
    }

    public interface Callback {
        void onFailure(IOException e);
    }
}
