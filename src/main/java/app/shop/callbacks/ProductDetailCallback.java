/*
 * Receives the outcome of the product detail page's network requests, with kind choosing one of
 * seven handler pairs: 0 reviews, 1 add to cart, 2 my coupons, 3 detail, 4 models, 5 specs, any
 * other kind shipping rates. Success handlers hand their data to the UI thread through
 * runOnUiThread with a UiUpdateTask2 or TaskRunnable code, while errors are ignored, logged or,
 * for the cart, posted to the UI. One instance serves one request type.
 */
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
        // The result is cast to the type that kind expects, JSONArray or JSONObject, so a
        // mismatched kind throws ClassCastException here.
        switch (kind) {
            case 0:
                onReviewsLoaded((JSONArray) result);
                break;
            case 1:
                onCartAdded((JSONObject) result);
                break;
            case 2:
                onMyCouponsLoaded((JSONArray) result);
                break;
            case 3:
                onDetailLoaded((JSONObject) result);
                break;
            case 4:
                onModelsLoaded((JSONArray) result);
                break;
            case 5:
                onSpecsLoaded((JSONArray) result);
                break;
            default:
                onShippingRatesLoaded((JSONArray) result);
                break;
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 0:
                onReviewsError(message);
                break;
            case 1:
                onCartAddError(message);
                break;
            case 2:
                onMyCouponsError(message);
                break;
            case 3:
                onDetailError(message);
                break;
            case 4:
                onModelsError(message);
                break;
            case 5:
                onSpecsError(message);
                break;
            default:
                onShippingRatesError(message);
                break;
        }
    }

    public ProductDetailCallback(ProductDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Review, model and spec errors are ignored, leaving the UI as it was.
     */
    private void onReviewsError(String message) { }

    private void onReviewsLoaded(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 24, response));
    }

    private void onCartAddError(String message) {
        // The cart error message is passed to the UI thread rather than logged.
        activity.runOnUiThread(new UiUpdateTask2(this, 23, message));
    }

    private void onCartAdded(JSONObject response) {
        // Only the fact of success matters for the cart; the response is not passed on.
        activity.runOnUiThread(new TaskRunnable(17, this));
    }

    private void onMyCouponsError(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "loadMyCoupons error: " + message);
    }

    // keeps only the coupons that have not been used yet
    private void onMyCouponsLoaded(JSONArray response) {
        try {
            ArrayList<JSONObject> unusedCoupons = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                // optInt defaults to 0, so a coupon without a "used" key counts as unused; e.g.
                // [{"used":1},{"id":3}] keeps only the second.
                if (item.optInt("used", 0) == 0) {
                    unusedCoupons.add(item);
                }
            }
            activity.runOnUiThread(new UiUpdateTask2(this, 25, unusedCoupons));
        } catch (Exception e) {
            Log.e("TELVARIO_PRODUCT_DETAIL", "loadMyCoupons parse error: " + e.getMessage());
        }
    }

    private void onDetailError(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "Fetch detail error: " + message);
    }

    private void onDetailLoaded(JSONObject response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 26, response));
    }

    private void onModelsError(String message) { }

    private void onModelsLoaded(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 27, response));
    }

    private void onSpecsError(String message) { }

    private void onSpecsLoaded(JSONArray response) {
        activity.runOnUiThread(new UiUpdateTask2(this, 28, response));
    }

    private void onShippingRatesError(String message) {
        Log.e("TELVARIO_PRODUCT_DETAIL", "loadShippingRates error: " + message);
    }

    private void onShippingRatesLoaded(JSONArray response) {
        ProductDetailActivity detailActivity = activity;
        // The rates are stored on the activity on the calling thread before the UI post, because
        // SpinnerSelectListener reads shippingRates to map a region choice.
        detailActivity.shippingRates = response;
        detailActivity.runOnUiThread(new UiUpdateTask2(this, 29, response));
    }
}
