/*
 * Reports a reply that could not be read or parsed to a ResultCallback's onError as "数据解析错误: "
 * plus the exception message, with a null message shown as null. HttpResponseCallback passes mode
 * 0 for object replies and 1 for lists, and both produce the same text.
 */
package app.shop.callbacks;

public final class ParseErrorRunnable implements Runnable {
    public final ResultCallback callback;
    public final Exception exception;
    public final int mode;

    public ParseErrorRunnable(ResultCallback callback, Exception exception, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StringBuilder message = new StringBuilder().append("数据解析错误: ");
                message.append(this.exception.getMessage());
                this.callback.onError(message.toString());
                return;
            default:
                StringBuilder errorMessage = new StringBuilder().append("数据解析错误: ");
                errorMessage.append(this.exception.getMessage());
                this.callback.onError(errorMessage.toString());
                return;
        }
    }
}
