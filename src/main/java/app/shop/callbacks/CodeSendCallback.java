package app.shop.callbacks;

import android.widget.TextView;

import com.telvario.shop.MainActivity;

/**
 * Result of the send-code request of the register dialog: success posts CodeSentTask, failure
 * posts UiActionTask kind 0; both re-enable the send button.
 */
public final class CodeSendCallback implements ResultCallback {
    public final MainActivity activity;
    public final boolean isEmail;
    public final TextView button;

    public CodeSendCallback(MainActivity activity, boolean isEmail, TextView button) {
        this.activity = activity;
        this.isEmail = isEmail;
        this.button = button;
    }

    @Override
    public final void onError(String message) {
        activity.runOnUiThread(new UiActionTask(this, message, button, 0));
    }

    @Override
    public final void onSuccess(Object result) {
        activity.runOnUiThread(new CodeSentTask(this, isEmail, button));
    }
}
