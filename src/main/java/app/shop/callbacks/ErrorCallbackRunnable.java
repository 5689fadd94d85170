/*
 * Carries a ready error message to a ResultCallback's onError when run, so it can be posted to the
 * main thread. Every mode makes the same call; HttpResponseCallback passes 0 and 1 for object
 * replies and 2 and 3 for list replies.
 */
package app.shop.callbacks;

public final class ErrorCallbackRunnable implements Runnable {
    public final ResultCallback callback;
    public final int mode;
    public final String message;

    public ErrorCallbackRunnable(ResultCallback callback, String message, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.onError(this.message);
                return;
            case 1:
                this.callback.onError(this.message);
                return;
            case 2:
                this.callback.onError(this.message);
                return;
            default:
                this.callback.onError(this.message);
                return;
        }
    }
}
