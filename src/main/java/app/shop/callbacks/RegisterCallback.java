/*
 * Receives the registration outcome and hands each case to the UI thread through runOnUiThread. A
 * success goes to RegisterSaveRunnable with the JSON response and the sign-up details. An error
 * goes to UiActionTask together with errorTip.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.widget.TextView;

import com.telvario.shop.MainActivity;

import org.json.JSONObject;

public final class RegisterCallback implements ResultCallback {
    /**
     * When true, phone carries an email address; RegisterSaveRunnable stores it under "email".
     */
    public final boolean emailMode;
    public final String phone;
    public final String name;
    public final Dialog dialog;
    public final TextView errorTip;
    public final MainActivity activity;

    public RegisterCallback(MainActivity activity, boolean emailMode, String phone, String name, Dialog dialog, TextView errorTip) {
        this.activity = activity;
        this.emailMode = emailMode;
        this.phone = phone;
        this.name = name;
        this.dialog = dialog;
        this.errorTip = errorTip;
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a JSONObject, or this cast throws ClassCastException.
        JSONObject response = (JSONObject) result;
        activity.runOnUiThread(new RegisterSaveRunnable(this, response, emailMode, phone, name, dialog));
    }

    @Override
    public void onError(String message) {
        activity.runOnUiThread(new UiActionTask(this, message, errorTip, 1));
    }
}
