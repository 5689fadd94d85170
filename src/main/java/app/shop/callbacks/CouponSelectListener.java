/*
 * Applies one coupon on the pay screen. It stores the coupon and its discount on PayActivity and
 * refreshes the coupon and total displays. It then restyles the option chips so only the clicked
 * label looks selected.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.TextView;

import com.telvario.shop.PayActivity;
import com.telvario.shop.R;

import org.json.JSONObject;

/** PayActivity 优惠券选择 */
public final class CouponSelectListener implements View.OnClickListener {
    public final PayActivity activity;
    public final JSONObject coupon;
    public final double discount;
    public final TextView label;

    public CouponSelectListener(PayActivity activity, JSONObject coupon, double discount, TextView label) {
        this.activity = activity; this.coupon = coupon;
        this.discount = discount; this.label = label;
    }
    @Override
    public void onClick(View v) {
        PayActivity payActivity = activity;
        payActivity.selectedCoupon = coupon;
        // A null coupon sets the discount to 0 whatever value was given.
        payActivity.discount = coupon != null ? discount : 0;
        payActivity.updateCouponDisplay();
        payActivity.updateTotalDisplay();
        // 更新所有选项背景
        for (int i = 0; i < payActivity.couponOptionsLayout.getChildCount(); i++) {
            View option = payActivity.couponOptionsLayout.getChildAt(i);
            option.setBackgroundResource(R.drawable.category_chip_bg);
            ((TextView) option).setTextColor(0xFF8E92B2);
        }
        label.setBackgroundResource(R.drawable.chip_selected_bg);
        label.setTextColor(0xFFFFFFFF);
    }
}
