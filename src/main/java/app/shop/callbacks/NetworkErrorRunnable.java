/*
 * Reports an OkHttp IOException to a ResultCallback's onError as "网络错误: " plus the exception
 * message when run on the main thread; both modes build the same text.
 */
package app.shop.callbacks;

import java.io.IOException;

public final class NetworkErrorRunnable implements Runnable {
    public final ResultCallback callback;
    public final int mode;
    public final IOException exception;

    public NetworkErrorRunnable(ResultCallback callback, IOException exception, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StringBuilder message = new StringBuilder().append("网络错误: ");
                // A null exception message is appended as the text null, giving "网络错误: null".
                message.append(this.exception.getMessage());
                this.callback.onError(message.toString());
                return;
            default:
                StringBuilder errorMessage = new StringBuilder().append("网络错误: ");
                errorMessage.append(this.exception.getMessage());
                this.callback.onError(errorMessage.toString());
                return;
        }
    }
}
