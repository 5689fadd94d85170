package app.shop.callbacks;

import android.util.Log;

import app.tasks.TaskRunnable;

import com.telvario.shop.ProductDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProductDetailCallback implements ResultCallback {
    public final int kind;
    public final ProductDetailActivity activity;

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:
                handleSuccessPrimary((JSONArray) result);
                break;
            case 1:
                handleSuccessSecondary((JSONObject) result);
                break;
            case 2:
                handleSuccessTertiary((JSONArray) result);
                break;
            case 3:
                handleSuccessQuaternary((JSONObject) result);
                break;
            case 4:
                handleSuccessQuinary((JSONArray) result);
                break;
            case 5:
                handleSuccessSenary((JSONArray) result);
                break;
            default:
                handleSuccessSeptenary((JSONArray) result);
                break;
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 0:
                logStatusPrimary(message);
                break;
            case 1:
                logStatusSecondary(message);
                break;
            case 2:
                logStatusTertiary(message);
                break;
            case 3:
                logStatusQuaternary(message);
                break;
            case 4:
                logStatusQuinary(message);
                break;
            case 5:
                logStatusSenary(message);
                break;
            default:
                logStatusSeptenary(message);
                break;
        }
    }

    public ProductDetailCallback(ProductDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private void logStatusPrimary(String message) { }

    private void handleSuccessPrimary(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 24, response));
    }

    private void logStatusSecondary(String message) {
        activity.runOnUiThread(new UiUpdateTask2(this, 23, message));
    }

    private void handleSuccessSecondary(JSONObject response) {
        activity.runOnUiThread(new TaskRunnable(17, this));
    }

    private void logStatusTertiary(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "loadMyCoupons error: " + message);
    }

    // keeps only the coupons that have not been used yet
    private void handleSuccessTertiary(JSONArray response) {
        try {
            ArrayList<JSONObject> unused = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                if (item.optInt("used", 0) == 0) {
                    unused.add(item);
                }
            }
            activity.runOnUiThread(new UiUpdateTask2(this, 25, unused));
        } catch (Exception e) {
            Log.e("TELVARIO_PRODUCT_DETAIL", "loadMyCoupons parse error: " + e.getMessage());
        }
    }

    private void logStatusQuaternary(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "Fetch detail error: " + message);
    }

    private void handleSuccessQuaternary(JSONObject response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 26, response));
    }

    private void logStatusQuinary(String message) { }

    private void handleSuccessQuinary(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 27, response));
    }

    private void logStatusSenary(String message) { }

    private void handleSuccessSenary(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 28, response));
    }

    private void logStatusSeptenary(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "loadShippingRates error: " + message);
    }

    private void handleSuccessSeptenary(JSONArray response) {
        ProductDetailActivity target = activity;
        target.modelList = response;
        target.runOnUiThread(new UiUpdateTask2(this, 29, response));
    }
}
