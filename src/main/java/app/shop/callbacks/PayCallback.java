/*
 * Receives PayActivity request results. Mode 0 takes a user profile response and fills the form on
 * the UI thread through UserInfoFiller. Any other mode stores a coupon array on the activity and
 * runs task 16 on the UI thread.
 */
package app.shop.callbacks;

import android.util.Log;

import app.tasks.TaskRunnable;
import com.telvario.shop.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** ResultCallback for PayActivity requests, selected by mode */
public final class PayCallback implements ResultCallback {
    public final int mode; // selects the action
    public final PayActivity activity;
    public PayCallback(PayActivity activity, int mode) { this.activity = activity; this.mode = mode; }

    private void noop(String msg) {}

    @Override
    public void onSuccess(Object data) {
        switch (mode) {
        case 0: {
            // loadUserInfo from server
            JSONObject json = (JSONObject) data;
            // Nothing is filled unless success is true and data is an object; empty fields are
            // skipped later by UserInfoFiller.
            if (json.optBoolean("success", false)) {
                JSONObject userData = json.optJSONObject("data");
                if (userData != null) {
                    String name = userData.optString("name", "");
                    String phone = userData.optString("phone", "");
                    String landline = userData.optString("landline", "");
                    String address = userData.optString("address", "");
                    Runnable filler = new UserInfoFiller(this, name, phone, landline, address);
                    // apply on UI thread
                    activity.runOnUiThread(filler);
                }
            }
            break;
        }
        default: {
            // 保存优惠券列表并在UI线程刷新
            JSONArray couponArray = (JSONArray) data;
            PayActivity payActivity = activity;
            // couponArray is set before the task is posted, so the UI-thread work sees the new
            // list.
            payActivity.couponArray = couponArray;
            payActivity.runOnUiThread(new TaskRunnable(16, this));
            break;
        }
        }
    }

    @Override
    public void onError(String error) {
        switch (mode) {
        case 0: {
            Log.e("DEMOSHOP", "loadUserInfo from server error: " + error);
            break;
        }
        // Coupon load errors are dropped, leaving the previous couponArray in place.
        default: {
            break;
        }
        }
    }
}
