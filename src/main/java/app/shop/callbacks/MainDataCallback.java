/*
 * Handles results of the main screen's requests, with `mode` naming the request: 0 shipping
 * config, 1 the user's claimed coupons, 2 public coupons, 3 categories, and any other value
 * products. Mode 1 chains into a mode 2 request whether it succeeds or fails, so public coupons
 * load either way. UI work for mode 2 and product errors is posted through `UiUpdateTask2` to the
 * UI thread.
 */
package app.shop.callbacks;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;

import com.telvario.shop.MainActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Request;
import app.shop.AppUtils;

public final class MainDataCallback implements ResultCallback {
    public final int mode;
    public final MainActivity activity;

    public MainDataCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

	@Override
	public void onError(String errorMessage) {
		switch (this.mode) {
			case 0: {
				Log.d("SHOPAPP", "Failed to load shipping config: " + errorMessage);
				return;
			}
			// Failing to load claimed coupons still fetches the public list; the claimed set keeps
			// its previous contents.
			case 1: {
				final MainActivity activity = this.activity;
				activity.getClass();
				ApiClient apiClient = ApiClient.getInstance();
				MainDataCallback callback = new MainDataCallback(activity, 2);
				apiClient.getClass();
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(ApiClient.BASE_URL + "/api/public/coupons");
				requestBuilder.get();
				apiClient.executeArrayRequest(requestBuilder.build(), callback);
				return;
			}
			case 2: {
				Log.e("SHOPAPP", "loadCoupons error: " + errorMessage);
				return;
			}
			case 3: {
				Log.e("SHOPAPP", "Load categories error: " + errorMessage);
				return;
			}
			// Only the product error path tells the UI, through selector 7; the other errors are
			// only logged.
			default: {
				Log.e("SHOPAPP", "Load products error: " + errorMessage);
				activity.runOnUiThread(new UiUpdateTask2(this, 7, errorMessage));
			}
		}
	}

	@Override
	public void onSuccess(Object result) {
		int i = 0;
		switch (this.mode) {
			case 0: {
				boolean shippingEnabled = ((JSONObject) result).optBoolean("shipping_enabled", false);
				Log.d("SHOPAPP", "Shipping config: enabled=" + shippingEnabled);
				// Saved with mode 0 (private) so other screens can read the flag from the same
				// prefs file.
				SharedPreferences.Editor editor = activity.getSharedPreferences("telvario_prefs", 0).edit();
				editor.putBoolean("shipping_enabled", shippingEnabled);
				editor.apply();
				break;
			}
			case 1: {
				JSONArray userCoupons = (JSONArray) result;
				try {
					// The set is rebuilt from scratch; if parsing fails partway, the ids read so
					// far stay and the error is dropped.
					activity.claimedCouponIds.clear();
					while (i < userCoupons.length()) {
						JSONObject userCoupon = userCoupons.getJSONObject(i);
						activity.claimedCouponIds.add(userCoupon.optInt("coupon_id"));
						i++;
					}
				} catch (Exception ignored) {
				}
				// Public coupons are loaded only after the claimed ids are in place, so the mode 2
				// display can mark which are already taken.
				MainActivity activity = this.activity;
				activity.getClass();
				ApiClient apiClient = ApiClient.getInstance();
				MainDataCallback callback = new MainDataCallback(activity, 2);
				apiClient.getClass();
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(ApiClient.BASE_URL + "/api/public/coupons");
				requestBuilder.get();
				apiClient.executeArrayRequest(requestBuilder.build(), callback);
				return;
			}
			case 2: {
				this.activity.runOnUiThread(new UiUpdateTask2(this, 6, (JSONArray) result));
				return;
			}
			case 3: {
				JSONArray categories = (JSONArray) result;
				try {
					// Old buttons are removed first, so a repeated load does not duplicate
					// categories.
					activity.filterLayout.removeAllViews();
					while (i < categories.length()) {
						JSONObject category = categories.getJSONObject(i);
						Button button = MainActivity.createButton(this.activity, category.optString("name"), category.optString("id"));
						activity.filterLayout.addView(button);
						i++;
					}
				} catch (Exception e) {
					AppUtils.logError(e, new StringBuilder("Category render error: "), "SHOPAPP", e);
					return;
				}
				break;
			}
			default: {
				JSONArray productArray = (JSONArray) result;
				try {
					activity.products.clear();
					while (i < productArray.length()) {
						activity.products.add(productArray.getJSONObject(i));
						i++;
					}
					// Sorting happens before the adapter is told of the change, so the list is
					// drawn once in final order.
					Collections.sort(activity.products, new ProductSortComparator(activity));
					activity.productAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					AppUtils.logError(e, new StringBuilder("Product parse error: "), "SHOPAPP", e);
				}
			}
		}
	}
}
