package app.shop.callbacks;

import java.io.IOException;

public final class NetworkErrorRunnable implements Runnable {
    public final ResultCallback callback;
    public final int mode;
    public final IOException exception;

    public NetworkErrorRunnable(ResultCallback resultCallback, IOException exception, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StringBuilder append = new StringBuilder().append("网络错误: ");
                append.append(this.exception.getMessage());
                this.callback.onError(append.toString());
                return;
            default:
                StringBuilder append2 = new StringBuilder().append("网络错误: ");
                append2.append(this.exception.getMessage());
                this.callback.onError(append2.toString());
                return;
        }
    }
}
