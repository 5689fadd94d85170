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
     * Mode 0 handles the cart order result, 1 sets status counts, 2 saves a login, and any other
     * value handles the pay order result.
     */
    public final int mode; // selects the action
    /**
     * The type depends on mode: ViewGroupHelper for mode 0 and the default, a TextView for 1, and
     * a DispatchHandler for 2.
     */
    public final Object target; // captured callback or view
    public final Object payload, detail, extra; // captured values

    public ActionRunnable(ResultCallback target, JSONObject payload, String detail, Object extra, int mode) {
        this.target = target; this.payload = payload; this.detail = detail; this.extra = extra; this.mode = mode;
    }
    @Override
    public void run() {
        switch (mode) {
        case 0: {
            // 在CartActivity内跳转PaymentActivity
            JSONObject json = (JSONObject) payload;
            String totalAmount = (String) detail;
            org.json.JSONArray orderItems = (org.json.JSONArray) extra;
            CartActivity activity = (CartActivity) ((ViewGroupHelper) target).container;
            try {
                // order_no is read at the top level first, then under "data", e.g.
                // {"data":{"order_no":"..."}}.
                String orderNo = json.optString("order_no", "");
                if (orderNo.isEmpty()) {
                    // getJSONObject throws if "data" is not an object. The catch below reports it
                    // as a parse failure.
                    if (json.has("data")) orderNo = json.getJSONObject("data").optString("order_no", "");
                }
                if (orderNo.isEmpty()) {
                    Toast.makeText(activity, "创建订单失败", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i1 = new Intent(activity, PaymentActivity.class);
                    i1.putExtra("order_no", orderNo);
                    i1.putExtra("total_amount", totalAmount);
                    i1.putExtra("items_json", orderItems.toString());
                    activity.startActivity(i1);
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
            TextView sp = (TextView) target;
            TextView ss = (TextView) payload;
            TextView sc = (TextView) detail;
            try {
                int pending = 0, shipped = 0, completed = 0;
                // Only three statuses are counted; any other status is ignored.
                for (int i = 0; i < orders.length(); i++) {
                    String st = orders.getJSONObject(i).optString("status", "");
                    switch (st) {
                        case "pending": pending++; break;
                        case "shipped": shipped++; break;
                        case "completed": completed++; break;
                    }
                }
                // Badges are only shown when the count is above zero and are never hidden here. A
                // zero count leaves a badge as it was.
                if (pending > 0) { sp.setText(String.valueOf(pending)); sp.setVisibility(View.VISIBLE); }
                if (shipped > 0) { ss.setText(String.valueOf(shipped)); ss.setVisibility(View.VISIBLE); }
                if (completed > 0) { sc.setText(String.valueOf(completed)); sc.setVisibility(View.VISIBLE); }
            } catch (Exception ignored) {}
            break;
        }
        case 2: {
            // saves the login result
            JSONObject resp = (JSONObject) payload;
            Dialog dialog = (Dialog) extra;
            DispatchHandler holder = (DispatchHandler) target;
            MainActivity act = (MainActivity) holder.readyAsyncCalls;
            try {
                String uid = resp.optString("user_id", "");
                String uname = resp.optString("name", "");
                String phone, email;
                // The value typed at login, held in detail, is the fallback for the email in email
                // mode and otherwise for the phone. A server value wins when present.
                if (act.emailMode) {
                    email = resp.optString("email", (String) detail);
                    phone = resp.optString("phone", "");
                } else {
                    email = resp.optString("email", "");
                    phone = resp.optString("phone", (String) detail);
                }
                String addr = resp.optString("address", "");
                act.prefs.edit()
                    .putBoolean("logged_in", true)
                    .putString("user_id", uid)
                    .putString("phone", phone)
                    .putString("email", email)
                    .putString("name", uname)
                    .putString("address", addr)
                    .apply();
                act.loggedIn = true;
                dialog.dismiss();
                MainActivity.showLoadingOverlay(act);
                // The overlay stays for 2000 ms, then task 11 runs on the main looper with the
                // holder.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(11, holder), 2000);
            } catch (Exception e) {
                AppUtils.logError(e, new StringBuilder("Login save error: "), "DEMOSHOP", e);
            }
            break;
        }
        default: {
            JSONObject json = (JSONObject) payload;
            String totalAmount = (String) detail;
            PayActivity a = (PayActivity) ((ViewGroupHelper) this.target).container;
            String userPhone = (String) extra;
            // As in mode 0, the top level is read first, then "data". Without an order number the
            // pay page stays open and reports the failure.
            String oNo = json.optString("order_no", "");
            if (oNo.isEmpty()) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) oNo = data.optString("order_no", "");
            }
            if (oNo.isEmpty()) {
                ((ViewGroupHelper) this.target).onError("创建订单失败");
                break;
            }
            Toast.makeText(a, "🎉 下单成功！", Toast.LENGTH_SHORT).show();
            // 跳转支付页 (含手机号)
            Intent i = new Intent(a, PaymentActivity.class);
            i.putExtra("order_no", oNo);
            i.putExtra("total_amount", totalAmount);
            i.putExtra("subject", "示例商城-" + a.productName);
            i.putExtra("user_phone", userPhone);
            // 商品信息
            i.putExtra("product_id", a.productId);
            i.putExtra("product_name", a.productName);
            // Both total and total_amount carry the discounted total string.
            i.putExtra("total", totalAmount);
            i.putExtra("product_img", a.getIntent().getStringExtra("product_img"));
            i.putExtra("quantity", a.quantity);
            i.putExtra("price", a.price);
            // With these flags and finish(), the pay page is removed and the payment page takes
            // its place.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
            a.finish();
            break;
        }
        }
    }

    /**
     * This constructor is for mode 1 only and maps the views to target, payload and detail as read
     * in run().
     */
    public ActionRunnable(JSONArray orders, TextView pendingView, TextView shippedView, TextView completedView) {
        this.mode = 1;
        this.extra = orders;
        this.target = pendingView;
        this.payload = shippedView;
        this.detail = completedView;
    }
}
