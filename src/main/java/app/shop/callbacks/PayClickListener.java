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
    /**
     * Mode 0 submits the order; any other value clears the selected coupon.
     */
    public final int mode; // selects the action
    public final PayActivity activity;

    public PayClickListener(PayActivity activity, int mode) { this.activity = activity; this.mode = mode; }
    @Override
    public void onClick(View v) {
        PayActivity a = activity;
        switch (mode) {
        case 0: {
            String name = AppUtils.textOf(a.nameInput);
            String phone = AppUtils.textOf(a.phoneInput);
            String landline = AppUtils.textOf(a.landlineInput);
            String address = AppUtils.textOf(a.addressInput);
            String remark = AppUtils.textOf(a.remarkInput);
            String msg = AppUtils.textOf(a.memoInput);
            String regionStr = a.region;
            String methodStr = a.shippingMethod;
            if (name.isEmpty()) { Toast.makeText(a, "请输入收货人姓名", Toast.LENGTH_SHORT).show(); return; }
            if (phone.isEmpty()) { Toast.makeText(a, "请输入手机号", Toast.LENGTH_SHORT).show(); return; }
            // Only a minimum length of 11 characters is checked.
            if (phone.length() < 11) { Toast.makeText(a, "手机号必须为11位", Toast.LENGTH_SHORT).show(); return; }
            // The placeholder text counts as an empty address.
            if (address.isEmpty() || address.equals("请填写收货地址")) { Toast.makeText(a, "请输入收货地址", Toast.LENGTH_SHORT).show(); return; }
            // Contact fields are saved before the request, so they persist whether or not order
            // creation succeeds.
            SharedPreferences p = a.getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = p.edit();
            ed.putString("name", name);
            ed.putString("phone", phone);
            ed.putString("landline", landline);
            ed.putString("address", address);
            ed.apply();
            // For example, region "A", method "B" and address "X" give "[A/B] X".
            String fullAddress = "[" + regionStr + "/" + methodStr + "] " + address;
            double fTotal = 0;
            // A null or unparsable total counts as 0.
            try { fTotal = Double.parseDouble(a.total != null ? a.total : "0"); } catch (Exception ignored) {}
            double discountedTotal = fTotal - a.discount;
            // The discount never makes the total negative. For example, a total of "30" with a
            // discount of 50 gives "0.00", and "120" with 20 gives "100.00".
            if (discountedTotal < 0) discountedTotal = 0;
            String discountedTotalStr = String.format("%.2f", discountedTotal);
            double origTotal = 0;
            try { origTotal = Double.parseDouble(a.total != null ? a.total : "0"); } catch (Exception ignored) {}
            // total_amount carries the undiscounted total. The discounted figure goes only to the
            // result handler.
            String totalAmount = String.format("%.2f", origTotal);
            org.json.JSONArray items = new org.json.JSONArray();
            try {
                JSONObject item = new JSONObject();
                item.put("product_id", a.productId);
                item.put("product_name", a.productName);
                item.put("spec", a.productSpec);
                item.put("quantity", a.quantity);
                item.put("price", a.price);
                items.put(item);
            } catch (Exception e) { AppUtils.logError(e, new StringBuilder("build items error: "), "DEMOSHOP", e); }
            SharedPreferences prefs = a.getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE);
            String userId = prefs.getString("user_id", "");
            JSONObject body = new JSONObject();
            try {
                body.put("user_id", userId);
                body.put("user_name", name);
                body.put("user_phone", phone);
                body.put("address", fullAddress);
                // The memo wins. Otherwise the remark is sent with the "邮箱:" prefix, and if both
                // are empty an empty string is sent.
                body.put("remark", msg.isEmpty() ? (remark.isEmpty() ? "" : "邮箱:" + remark) : msg);
                body.put("total_amount", totalAmount);
                body.put("shipping_fee", a.shippingFee);
                // A fee above 0 is labelled as international shipping; otherwise it is labelled as
                // free.
                body.put("shipping_method_name", Double.parseDouble(a.shippingFee) > 0 ? "国际运费" : "免运费");
                body.put("items", items);
                if (a.selectedCoupon != null) {
                    body.put("coupon_id", a.selectedCoupon.optInt("id"));
                    body.put("user_coupon_id", a.selectedCoupon.optInt("user_coupon_id"));
                    body.put("coupon_discount", a.discount);
                }
                body.put("product_total", a.total);
                body.put("region", regionStr);
                body.put("delivery_method", methodStr);
            } catch (Exception e) { AppUtils.logError(e, new StringBuilder("build body error: "), "DEMOSHOP", e); }
            // The button is disabled before the requests so a repeat tap cannot send a second
            // order.
            a.submitView.setEnabled(false);
            a.submitView.setText("提交中...");
            // The profile is updated only when a user_id is stored. Its result is ignored and does
            // not hold up the order.
            if (!userId.isEmpty()) {
                ApiClient.getInstance().updateUser(userId, name, phone, address, landline, new app.common.NoOpCallback());
            }
            // Handler mode 1 receives the discounted total and the phone for the payment page.
            ApiClient.getInstance().createOrder(body, new ViewGroupHelper(a, discountedTotalStr, phone, 1));
            break;
        }
        default: {
            // 取消已选优惠券
            a.selectedCoupon = null;
            // This resets the coupon state, then greys every chip so none shows as selected. Every
            // child must be a TextView.
            a.discount = 0;
            a.updateCouponDisplay();
            a.updateTotalDisplay();
            for (int i = 0; i < a.couponOptionsLayout.getChildCount(); i++) {
                View ct = a.couponOptionsLayout.getChildAt(i);
                ct.setBackgroundResource(R.drawable.category_chip_bg);
                ((TextView) ct).setTextColor(0xFF8E92B2);
            }
            break;
        }
        }
    }
}
