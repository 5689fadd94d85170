/*
 * Runs on the result of an asynchronous request for an ItemAdapter. On success it hands the
 * follow-up to the UI thread of the CartActivity held by the adapter, as a TaskRunnable whose code
 * depends on kind.
 */
package app.shop.callbacks;

import app.tasks.TaskRunnable;

import com.telvario.shop.CartActivity;

import org.json.JSONObject;

public final class CartCallback implements ResultCallback {
    public final int kind;
    public final ItemAdapter owner;

    public CartCallback(ItemAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void logInfo(String message) {
    }

    private void logError(String message) {
    }

    @Override
    public final void onError(String error) {
    }

    @Override
    public final void onSuccess(Object result) {
        // Kind 0 posts task code 7 and any other kind posts code 8. Both branches cast result to
        // JSONObject first, so a non-JSON result throws ClassCastException before anything is
        // posted.
        switch (kind) {
            case 0: {
                JSONObject response = (JSONObject) result;
                ((CartActivity) owner.activity).runOnUiThread(new TaskRunnable(7, this));
                return;
            }
            default: {
                JSONObject response = (JSONObject) result;
                CartActivity activity = (CartActivity) owner.activity;
                activity.runOnUiThread(new TaskRunnable(8, this));
                return;
            }
        }
    }
}
