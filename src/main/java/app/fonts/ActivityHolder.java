package app.fonts;

import android.app.Activity;
import android.app.Dialog;

import app.shop.callbacks.ProductDetailTask;
import app.shop.callbacks.ResultCallback;
import app.shop.callbacks.ToastDismissTask;
import app.shop.callbacks.UiActionTask;
import app.shop.callbacks.UiUpdateTask2;
import app.tasks.TaskRunnable;

/**
 * A result callback that holds its activity and one value; kind selects what it posts:
 * 1 hands the result on to the callback held in value, 2 closes the address dialog (value) with
 * ToastDismissTask, 3 is the login dialog's send-code reply (value is the send button), 5 is the
 * product page's public-coupon reply, after which ProductDetailTask loads the user's coupons.
 */
public final class ActivityHolder implements ResultCallback {
    public final Object activity;
    public final Object value;
    public final int kind;
    public final boolean flag;

    public ActivityHolder(Object activity, Object value, int kind, boolean flag) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 1:
                ((ResultCallback) value).onSuccess(result);
                break;
            case 2:
                ((Activity) activity).runOnUiThread(new ToastDismissTask(this, (Dialog) value, 1));
                break;
            case 3:
                ((Activity) activity).runOnUiThread(new UiUpdateTask2(this, 8, value));
                break;
            case 5:
                // ProductDetailTask reaches the activity through the holder it is given.
                ((Activity) activity).runOnUiThread(new ProductDetailTask(new ActivityHolder(this, result, 0, false), 0));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 1:
                ((ResultCallback) value).onError(message);
                break;
            case 2:
                // The address is already in the prefs, so the dialog still closes.
                ((Activity) activity).runOnUiThread(new ToastDismissTask(this, (Dialog) value, 0));
                break;
            case 3:
                ((Activity) activity).runOnUiThread(new UiActionTask(this, message, value, 3));
                break;
            case 5:
                ((Activity) activity).runOnUiThread(new TaskRunnable(19, this));
                break;
            default:
                break;
        }
    }
}
