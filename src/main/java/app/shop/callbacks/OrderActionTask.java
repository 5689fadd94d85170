/*
 * Runs on the UI thread after a request made by `ImageHelperCallback` succeeds, with `mode`
 * choosing one of two actions. Mode 0 marks a coupon as claimed on screen and in the main
 * activity's claimed set. Mode 1 opens the payment screen with the order details and closes the
 * order detail screen.
 */
package app.shop.callbacks;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.PaymentActivity;

import app.shop.AppUtils;

public final class OrderActionTask implements Runnable {
    public final int mode;
    public final ResultCallback owner;
    public final int shippingFee;
    public final String totalAmount;
    public final Object address;

    public OrderActionTask(ImageHelperCallback owner, int shippingFee, String totalAmount, String address) {
        this.mode = 1;
        this.owner = owner;
        this.shippingFee = shippingFee;
        this.totalAmount = totalAmount;
        this.address = address;
    }

    /**
     * In mode 0 the fields are reused: `shippingFee` holds the coupon id, `totalAmount` the coupon
     * label and `address` the button.
     */
    public OrderActionTask(ImageHelperCallback owner, TextView button, int couponId, String couponTag) {
        this.mode = 0;
        this.owner = owner;
        this.address = button;
        this.shippingFee = couponId;
        this.totalAmount = couponTag;
    }

	@Override
	public void run() {
		switch (this.mode) {
			case 0: {
				ImageHelperCallback callback = (ImageHelperCallback) this.owner;
				callback.getClass();
				TextView button = (TextView) this.address;
				button.setText("已领取");
				button.setTextColor(0xFF4CAF50);
				// Removing the listener and disabling the button ensures it cannot be tapped to
				// claim again.
				button.setOnClickListener(null);
				button.setEnabled(false);
				final MainActivity mainActivity = (MainActivity) callback.owner;
				// Adding the id here keeps the local claimed set matching the screen without
				// another request.
				mainActivity.claimedCouponIds.add(shippingFee);
				Toast.makeText(mainActivity, "🎉 已领取" + totalAmount, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				OrderDetailActivity activity = (OrderDetailActivity) ((ImageHelperCallback) this.owner).owner;
				// The reply may arrive after the screen closed; starting an activity from a
				// finishing one is skipped.
				if (activity.isFinishing()) {
					return;
				}
				int fee = shippingFee;
				// A fee of zero or less shows a fixed free-shipping label instead of a price.
				String shippingMethodName = fee > 0 ? AppUtils.formatPrice(fee, "¥") : "免运费";
				Intent intent = new Intent(activity, PaymentActivity.class);
				intent.putExtra("order_no", activity.orderNo);
				intent.putExtra("total_amount", totalAmount);
				intent.putExtra("shipping_fee", String.valueOf(fee));
				intent.putExtra("shipping_method_name", shippingMethodName);
				intent.putExtra("user_name", activity.receiverName);
				intent.putExtra("user_phone", activity.receiverPhone);
				intent.putExtra("address", (String) this.address);
				intent.putExtra("items_json", activity.itemsJson);
				activity.startActivity(intent);
				// The detail screen is finished, so going back from payment does not return to it.
				activity.finish();
		}
	}
}
