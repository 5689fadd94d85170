// Stands in for a bundled library's internals (OkHttp's RealCall) that no job reaches: only what the copied code names.
package app.http;

import java.io.IOException;

import app.shop.callbacks.DispatchHandler;

public final class HttpCall {
    public Client client;

    public void noteFailure(IOException e) {
    }

    public static final class Client {
        public DispatchHandler dispatcher;
    }
}
