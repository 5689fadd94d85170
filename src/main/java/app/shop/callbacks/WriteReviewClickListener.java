/*
 * Handles the two buttons of the review screen, with `mode` 0 closing it and any other mode
 * submitting a review. Submission checks for a stored user id and a non-empty comment, disables
 * the submit button, then posts a JSON body to the review endpoint with a `TaggedWrapper` as
 * callback.
 */
package app.shop.callbacks;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.telvario.shop.WriteReviewActivity;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import app.shop.AppUtils;
import app.shop.TaggedWrapper;

public final class WriteReviewClickListener implements View.OnClickListener {
    public final int mode;
    public final WriteReviewActivity activity;

    public WriteReviewClickListener(WriteReviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		WriteReviewActivity activity = this.activity;
		switch (this.mode) {
			case 0:
				int i = WriteReviewActivity.DEFAULT_CODE;
				activity.finish();
				break;
			default:
				int i2 = WriteReviewActivity.DEFAULT_CODE;
				SharedPreferences prefs = activity.getSharedPreferences("telvario_prefs", 0);
				String orderNo = "";
				String userId = prefs.getString("user_id", "");
				String userName = activity.getSharedPreferences("telvario_prefs", 0).getString("name", "匿名用户");
				// Login is judged only by a non-empty `user_id` in the prefs file.
				if (userId.isEmpty()) {
					Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
				String text = AppUtils.textOf(activity.commentInput);
				if (text.isEmpty()) {
					Toast.makeText(activity, "请填写评价内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabling before the request ensures a second tap cannot send a duplicate review
				// while it is pending.
				activity.submitView.setEnabled(false);
				activity.submitView.setText("提交中...");
				ApiClient apiClient = ApiClient.getInstance();
				String savedOrderNo = activity.orderNo;
				// A null order number is sent as an empty string.
				if (savedOrderNo != null) {
					orderNo = savedOrderNo;
				}
				int rating = activity.rating;
				TaggedWrapper callback = new TaggedWrapper(8, activity);
				apiClient.getClass();
				// Only the text goes through `JSONObject.quote`, which escapes it and adds quotes;
				// with no order, product 12, rating 5 and text hi the body is
				// {"order_no":"","product_id":12,"rating":5,"text":"hi"}.
				String body = "{\"order_no\":\"" + orderNo + "\",\"product_id\":" + activity.productId
						+ ",\"rating\":" + rating + ",\"text\":"
						+ JSONObject.quote(text) + "}";
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(ApiClient.BASE_URL + "/api/orders/review");
				MediaType mediaType = ApiClient.JSON_MEDIA_TYPE;
				requestBuilder.method("POST", RequestBody.create(body, mediaType));
				apiClient.executeObjectRequest(requestBuilder.build(), callback);
				break;
		}
	}
}
