/*
 * Receives the results of payment requests and turns each one into a UiUpdateTask2 for the payment
 * screen. kind is fixed at construction, so one class serves two requests; PaymentClickListener
 * uses kind 1 for the status query.
 */
package app.shop.callbacks;

import com.telvario.shop.PaymentActivity;

import org.json.JSONObject;

/**
 * Kind 0 posts UiUpdateTask2 17 or 18; any other kind posts 19 or 20. Each result is handed to the
 * activity's UI thread.
 */
public final class PaymentCallback implements ResultCallback {
    // Selects which UI task handles the result.
    public final int kind;
    public final PaymentActivity activity;

    public PaymentCallback(PaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onError(String message) {
        switch (this.kind) {
            case 0:
                // Both outcomes of a request reach the same UiUpdateTask2 class and are told apart
                // only by the code.
                activity.runOnUiThread(new UiUpdateTask2(this, 17, message));
                return;
            default:
                activity.runOnUiThread(new UiUpdateTask2(this, 20, message));
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 0:
                // The result is cast to JSONObject, so the request that uses kind 0 must deliver
                // one.
                JSONObject payResponse = (JSONObject) result;
                activity.runOnUiThread(new UiUpdateTask2(this, 18, payResponse));
                break;
            default:
                JSONObject statusResponse = (JSONObject) result;
                activity.runOnUiThread(new UiUpdateTask2(this, 19, statusResponse));
                break;
        }
    }
}
