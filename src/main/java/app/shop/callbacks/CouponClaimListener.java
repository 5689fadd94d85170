/*
 * Claims one coupon for the logged-in user: the stored user id gates the action, the button is put
 * in a busy state, and a JSON POST to the coupon claim endpoint is handed to ApiClient with an
 * ImageHelperCallback holding the coupon id, tag, button and activity.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.regex.Pattern;

import org.json.JSONObject;

public final class CouponClaimListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int couponId;
    public final String couponTag;
    public final TextView button;

    public CouponClaimListener(int couponId, TextView button, MainActivity activity, String couponTag) {
        this.activity = activity;
        this.couponId = couponId;
        this.couponTag = couponTag;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        String userId = activity.getSharedPreferences("telvario_prefs", 0).getString("user_id", "");
        // A missing user id counts as not logged in, so only a toast is shown and no request is
        // made.
        if (userId.isEmpty()) {
            Toast.makeText(activity, "请先登录再领券", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView button = this.button;
        // The button gets an ellipsis, a changed text colour and is disabled, so the claim cannot
        // be sent twice.
        button.setText("...");
        button.setTextColor(-7829368);
        button.setEnabled(false);
        ApiClient client = ApiClient.getInstance();
        String couponTag = this.couponTag;
        int couponId = this.couponId;
        ImageHelperCallback callback = new ImageHelperCallback(couponId, button, activity, couponTag);
        // E.g. user id "u7" and coupon 5 produce the body {"user_id":"u7","coupon_id":5}.
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId);
            body.put("coupon_id", couponId);
        } catch (Exception e) {
            // keys are non-null constants, so put does not fail here
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiClient.BASE_URL + "/api/coupon/claim");
        MediaType mediaType = MediaType.parse("application/json");
        String content = body.toString();
        requestBuilder.method("POST", RequestBody.create(content, mediaType));
        client.executeObjectRequest(requestBuilder.build(), callback);
    }
}
