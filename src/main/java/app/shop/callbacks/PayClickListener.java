/*
 * Mode 0 submits the pay-page order. It validates the form, saves the contact fields to
 * telvario_prefs and builds an order body with an undiscounted total_amount plus coupon fields. It
 * disables the submit button, updates the server profile when a user_id is stored, and calls
 * createOrder with a ViewGroupHelper holding the discounted total and the phone. Any other mode
 * clears the selected coupon and resets every option chip to the unselected style.
 */
package app.shop.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.shop.AppUtils;
import com.telvario.shop.PayActivity;
import com.telvario.shop.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** PayActivity 点击：提交订单 (mode 0) 或取消已选优惠券 */
public final class PayClickListener implements View.OnClickListener {
    public final int mode; // selects the action
    public final PayActivity activity;

    public PayClickListener(PayActivity activity, int mode) { this.activity = activity; this.mode = mode; }
    @Override
    public void onClick(View v) {
        PayActivity payActivity = activity;
        switch (mode) {
        case 0: {
            String name = AppUtils.textOf(payActivity.nameInput);
            String phone = AppUtils.textOf(payActivity.phoneInput);
            String landline = AppUtils.textOf(payActivity.landlineInput);
            String address = AppUtils.textOf(payActivity.addressInput);
            String remark = AppUtils.textOf(payActivity.remarkInput);
            String memo = AppUtils.textOf(payActivity.memoInput);
            String region = payActivity.region;
            String shippingMethod = payActivity.shippingMethod;
            // Checks run in order, and the first failure shows its toast and returns before
            // anything is saved. A phone of 11 or more characters passes, and the address
            // placeholder text counts as empty.
            if (name.isEmpty()) { Toast.makeText(payActivity, "请输入收货人姓名", Toast.LENGTH_SHORT).show(); return; }
            if (phone.isEmpty()) { Toast.makeText(payActivity, "请输入手机号", Toast.LENGTH_SHORT).show(); return; }
            if (phone.length() < 11) { Toast.makeText(payActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show(); return; }
            if (address.isEmpty() || address.equals("请填写收货地址")) { Toast.makeText(payActivity, "请输入收货地址", Toast.LENGTH_SHORT).show(); return; }
            SharedPreferences contactPrefs = payActivity.getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = contactPrefs.edit();
            editor.putString("name", name);
            editor.putString("phone", phone);
            editor.putString("landline", landline);
            editor.putString("address", address);
            editor.apply();
            // Region and shipping method prefix the address: region HK, method express and address
            // X give "[HK/express] X".
            String fullAddress = "[" + region + "/" + shippingMethod + "] " + address;
            double total = 0;
            // A null or unparsable total becomes 0, and the discounted total is clamped at zero.
            // Total "100" with discount 120 gives "0.00"; with discount 15 it gives "85.00".
            try { total = Double.parseDouble(payActivity.total != null ? payActivity.total : "0"); } catch (Exception ignored) {}
            double discountedTotal = total - payActivity.discount;
            if (discountedTotal < 0) discountedTotal = 0;
            String discountedTotalStr = String.format("%.2f", discountedTotal);
            double origTotal = 0;
            try { origTotal = Double.parseDouble(payActivity.total != null ? payActivity.total : "0"); } catch (Exception ignored) {}
            // total_amount in the body stays undiscounted; only the helper gets the discounted
            // string.
            String totalAmount = String.format("%.2f", origTotal);
            org.json.JSONArray items = new org.json.JSONArray();
            try {
                JSONObject item = new JSONObject();
                item.put("product_id", payActivity.productId);
                item.put("product_name", payActivity.productName);
                item.put("spec", payActivity.productSpec);
                item.put("quantity", payActivity.quantity);
                item.put("price", payActivity.price);
                items.put(item);
            } catch (Exception e) { AppUtils.logError(e, new StringBuilder("build items error: "), "DEMOSHOP", e); }
            SharedPreferences prefs = payActivity.getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE);
            String userId = prefs.getString("user_id", "");
            JSONObject body = new JSONObject();
            try {
                body.put("user_id", userId);
                body.put("user_name", name);
                body.put("user_phone", phone);
                body.put("address", fullAddress);
                // A non-empty memo wins. Otherwise a non-empty remark is sent with the 邮箱: prefix,
                // and with both empty the remark is empty.
                body.put("remark", memo.isEmpty() ? (remark.isEmpty() ? "" : "邮箱:" + remark) : memo);
                body.put("total_amount", totalAmount);
                body.put("shipping_fee", payActivity.shippingFee);
                // A shippingFee that does not parse throws here; the catch below logs it and the
                // keys after this one are left out of the body.
                body.put("shipping_method_name", Double.parseDouble(payActivity.shippingFee) > 0 ? "国际运费" : "免运费");
                body.put("items", items);
                if (payActivity.selectedCoupon != null) {
                    body.put("coupon_id", payActivity.selectedCoupon.optInt("id"));
                    body.put("user_coupon_id", payActivity.selectedCoupon.optInt("user_coupon_id"));
                    body.put("coupon_discount", payActivity.discount);
                }
                body.put("product_total", payActivity.total);
                body.put("region", region);
                body.put("delivery_method", shippingMethod);
            } catch (Exception e) { AppUtils.logError(e, new StringBuilder("build body error: "), "DEMOSHOP", e); }
            // The button is disabled before the requests go out, and it is not re-enabled in this
            // class.
            payActivity.submitView.setEnabled(false);
            payActivity.submitView.setText("提交中...");
            // The profile update runs only for a stored user_id, and its result is ignored.
            if (!userId.isEmpty()) {
                ApiClient.getInstance().updateUser(userId, name, phone, address, landline, new app.common.NoOpCallback());
            }
            ApiClient.getInstance().createOrder(body, new ViewGroupHelper(payActivity, discountedTotalStr, phone, 1));
            break;
        }
        default: {
            // 取消已选优惠券
            payActivity.selectedCoupon = null;
            payActivity.discount = 0;
            payActivity.updateCouponDisplay();
            payActivity.updateTotalDisplay();
            for (int i = 0; i < payActivity.couponOptionsLayout.getChildCount(); i++) {
                View option = payActivity.couponOptionsLayout.getChildAt(i);
                option.setBackgroundResource(R.drawable.category_chip_bg);
                ((TextView) option).setTextColor(0xFF8E92B2);
            }
            break;
        }
        }
    }
}
