/*
 * Finishes a successful registration on the UI thread. It stores the session in the activity's
 * preferences, sets the activity's loggedIn flag and closes the register dialog. It then shows the
 * loading overlay and schedules a TaskRunnable with the originating callback. An exception in any
 * step skips the remaining steps and is passed to AppUtils.logError.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import app.shop.AppUtils;
import app.tasks.TaskRunnable;

import com.telvario.shop.MainActivity;

import org.json.JSONObject;

public final class RegisterSaveRunnable implements Runnable {
    public final JSONObject json;
    public final boolean emailMode;
    public final String phone;
    public final String name;
    public final Dialog dialog;
    /**
     * Gives access to the activity and is handed on to the delayed TaskRunnable.
     */
    public final RegisterCallback callback;

    public RegisterSaveRunnable(RegisterCallback callback, JSONObject json, boolean emailMode, String phone, String name, Dialog dialog) {
        this.callback = callback;
        this.json = json;
        this.emailMode = emailMode;
        this.phone = phone;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        MainActivity activity = callback.activity;
        try {
            // A response without user_id is stored as an empty string.
            activity.prefs.edit()
                .putBoolean("logged_in", true)
                .putString("user_id", json.optString("user_id", ""))
                .putString("phone", emailMode ? "" : phone)
                .putString("email", emailMode ? phone : "")
                .putString("name", name)
                .apply();
            // Set after the preferences so the in-memory flag matches the stored one.
            activity.loggedIn = true;
            dialog.dismiss();

            MainActivity.showLoadingOverlay(activity);
            // The loading overlay stays up for 2000 ms before TaskRunnable runs with callback.
            new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(10, callback), 2000);
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("Register save error: "), "TELVARIO", e);
        }
    }
}
