package app.common;

import app.shop.callbacks.ResultCallback;

/**
 * A result callback for requests whose reply nobody reads.
 */
public final class NoOpCallback implements ResultCallback {

    @Override
    public void onError(String message) {
    }

    @Override
    public void onSuccess(Object result) {
    }
}
