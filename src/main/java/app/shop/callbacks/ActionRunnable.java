/*
 * Runs one of four UI actions chosen by mode, using the loosely typed target, payload, detail and
 * extra fields that each constructor fills and each case casts back to the types it needs. Mode 0
 * and the default branch read an order number from a create-order response and open
 * PaymentActivity. Mode 1 shows order counts by status on three TextViews. Mode 2 stores a login
 * response in preferences and schedules the next step. If the mode does not match what the
 * constructor stored, the casts throw a ClassCastException out of run.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.shop.AppUtils;
import app.tasks.TaskRunnable;
import com.telvario.shop.CartActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.PayActivity;
import com.telvario.shop.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** UI actions for the order, order status and login flows, selected by mode */
public final class ActionRunnable implements Runnable {
    /**
     * 0 opens payment from the cart, 1 counts order statuses, 2 saves a login, and any other value
     * opens payment from the pay page.
     */
    public final int mode; // selects the action
    /**
     * The type depends on mode: ViewGroupHelper for mode 0 and the default, a TextView for 1, and
     * a DispatchHandler for 2.
     */
    public final Object target; // captured callback or view
    /**
     * Meaning per mode: in 0 the response, total string and item array; in 1 the shipped view,
     * completed view and orders array; in 2 the response, fallback contact string and login
     * Dialog; otherwise the response, total string and user phone.
     */
    public final Object payload, detail, extra; // captured values

    /**
     * Stores the arguments without checking them against mode, so the caller must pass the types
     * the chosen case casts to.
     */
    public ActionRunnable(ResultCallback target, JSONObject payload, String detail, Object extra, int mode) {
        this.target = target; this.payload = payload; this.detail = detail; this.extra = extra; this.mode = mode;
    }
    @Override
    public void run() {
        switch (mode) {
        case 0: {
            // 在CartActivity内跳转PaymentActivity
            JSONObject response = (JSONObject) payload;
            String totalAmount = (String) detail;
            org.json.JSONArray orderItems = (org.json.JSONArray) extra;
            CartActivity activity = (CartActivity) ((ViewGroupHelper) target).container;
            try {
                // The order number is looked up at the top level first and then under "data".
                // getJSONObject throws when "data" is not an object, which lands in the catch
                // below and shows the parse-failure toast.
                String orderNo = response.optString("order_no", "");
                if (orderNo.isEmpty()) {
                    if (response.has("data")) orderNo = response.getJSONObject("data").optString("order_no", "");
                }
                if (orderNo.isEmpty()) {
                    Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, PaymentActivity.class);
                    intent.putExtra("order_no", orderNo);
                    intent.putExtra("total_amount", totalAmount);
                    intent.putExtra("items_json", orderItems.toString());
                    activity.startActivity(intent);
                    // 支付页替换购物车页
                    activity.finish();
                }
            } catch (Exception e) {
                Toast.makeText(activity, "解析订单失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case 1: {
            // counts orders by status
            org.json.JSONArray orders = (org.json.JSONArray) extra;
            TextView pendingView = (TextView) target;
            TextView shippedView = (TextView) payload;
            TextView completedView = (TextView) detail;
            try {
                int pending = 0, shipped = 0, completed = 0;
                // Statuses other than the three known values are not counted, including a missing
                // one read as empty. For statuses pending, pending, completed the counts are 2, 0
                // and 1.
                for (int i = 0; i < orders.length(); i++) {
                    String status = orders.getJSONObject(i).optString("status", "");
                    switch (status) {
                        case "pending": pending++; break;
                        case "shipped": shipped++; break;
                        case "completed": completed++; break;
                    }
                }
                // A zero count leaves its view as it was, so a badge shown earlier is neither
                // hidden nor reset here.
                if (pending > 0) { pendingView.setText(String.valueOf(pending)); pendingView.setVisibility(View.VISIBLE); }
                if (shipped > 0) { shippedView.setText(String.valueOf(shipped)); shippedView.setVisibility(View.VISIBLE); }
                if (completed > 0) { completedView.setText(String.valueOf(completed)); completedView.setVisibility(View.VISIBLE); }
            } catch (Exception ignored) {}
            break;
        }
        case 2: {
            // saves the login result
            JSONObject response = (JSONObject) payload;
            Dialog dialog = (Dialog) extra;
            DispatchHandler loginHandler = (DispatchHandler) target;
            MainActivity activity = (MainActivity) loginHandler.readyAsyncCalls;
            try {
                String userId = response.optString("user_id", "");
                String name = response.optString("name", "");
                String phone, email;
                // The detail string is the fallback for whichever field the login used: email when
                // emailMode is set, otherwise phone. The other field defaults to empty.
                if (activity.emailMode) {
                    email = response.optString("email", (String) detail);
                    phone = response.optString("phone", "");
                } else {
                    email = response.optString("email", "");
                    phone = response.optString("phone", (String) detail);
                }
                String address = response.optString("address", "");
                // Preferences are written before loggedIn is set and the dialog dismissed; an
                // exception anywhere in this block skips all of these and is only logged.
                activity.prefs.edit()
                    .putBoolean("logged_in", true)
                    .putString("user_id", userId)
                    .putString("phone", phone)
                    .putString("email", email)
                    .putString("name", name)
                    .putString("address", address)
                    .apply();
                activity.loggedIn = true;
                dialog.dismiss();
                MainActivity.showLoadingOverlay(activity);
                // The overlay stays for 2000 ms, then task 11 runs on the main looper with the
                // loginHandler.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(11, loginHandler), 2000);
            } catch (Exception e) {
                AppUtils.logError(e, new StringBuilder("Login save error: "), "DEMOSHOP", e);
            }
            break;
        }
        default: {
            JSONObject response = (JSONObject) payload;
            String totalAmount = (String) detail;
            PayActivity payActivity = (PayActivity) ((ViewGroupHelper) this.target).container;
            String userPhone = (String) extra;
            // As in mode 0, the top level is read first, then "data". Without an order number the
            // pay page stays open and reports the failure.
            String orderNo = response.optString("order_no", "");
            if (orderNo.isEmpty()) {
                // Unlike mode 0 this uses optJSONObject, so a non-object "data" yields an empty
                // order number instead of an exception.
                JSONObject data = response.optJSONObject("data");
                if (data != null) orderNo = data.optString("order_no", "");
            }
            if (orderNo.isEmpty()) {
                ((ViewGroupHelper) this.target).onError("创建订单失败");
                break;
            }
            Toast.makeText(payActivity, "🎉 下单成功！", Toast.LENGTH_SHORT).show();
            // 跳转支付页 (含手机号)
            Intent intent = new Intent(payActivity, PaymentActivity.class);
            intent.putExtra("order_no", orderNo);
            intent.putExtra("total_amount", totalAmount);
            intent.putExtra("subject", "示例商城-" + payActivity.productName);
            intent.putExtra("user_phone", userPhone);
            // 商品信息
            intent.putExtra("product_id", payActivity.productId);
            intent.putExtra("product_name", payActivity.productName);
            // total repeats total_amount under a second key, both carrying the string passed in as
            // detail.
            intent.putExtra("total", totalAmount);
            // The product image is forwarded from the pay page's own launching Intent.
            intent.putExtra("product_img", payActivity.getIntent().getStringExtra("product_img"));
            intent.putExtra("quantity", payActivity.quantity);
            intent.putExtra("price", payActivity.price);
            // CLEAR_TOP removes any activities above an existing PaymentActivity in the task, and
            // the finish below takes the pay page off the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            payActivity.startActivity(intent);
            payActivity.finish();
            break;
        }
        }
    }

    /**
     * Shortcut for mode 1 that places the three views and the orders array in the slots that case
     * reads.
     */
    public ActionRunnable(JSONArray orders, TextView pendingView, TextView shippedView, TextView completedView) {
        this.mode = 1;
        this.extra = orders;
        this.target = pendingView;
        this.payload = shippedView;
        this.detail = completedView;
    }
}
