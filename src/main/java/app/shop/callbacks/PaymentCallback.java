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
    public final void onError(String msg) {
        switch (this.kind) {
            case 0:
                activity.runOnUiThread(new UiUpdateTask2(this, 17, msg));
                return;
            default:
                activity.runOnUiThread(new UiUpdateTask2(this, 20, msg));
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 0:
                // result must be a JSONObject, or the cast throws before anything is posted.
                JSONObject obj = (JSONObject) result;
                activity.runOnUiThread(new UiUpdateTask2(this, 18, obj));
                break;
            default:
                JSONObject obj2 = (JSONObject) result;
                activity.runOnUiThread(new UiUpdateTask2(this, 19, obj2));
                break;
        }
    }
}
