package app.shop.callbacks;

public final class ParseErrorRunnable implements Runnable {
    public final ResultCallback callback;
    public final Exception exception;
    public final int mode;

    public ParseErrorRunnable(ResultCallback resultCallback, Exception exception, int mode) {
        this.mode = mode;
        this.callback = resultCallback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StringBuilder append = new StringBuilder().append("数据解析错误: ");
                append.append(this.exception.getMessage());
                this.callback.onError(append.toString());
                return;
            default:
                StringBuilder append2 = new StringBuilder().append("数据解析错误: ");
                append2.append(this.exception.getMessage());
                this.callback.onError(append2.toString());
                return;
        }
    }
}
