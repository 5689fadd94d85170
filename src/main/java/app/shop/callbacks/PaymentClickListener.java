/*
 * Handles the two buttons of the payment screen. Kind 0 shows a waiting message and queries the
 * payment status for the activity's orderNo; any other kind opens that order's details.
 */
package app.shop.callbacks;

import android.content.Intent;
import android.view.View;

import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.PaymentActivity;

public final class PaymentClickListener implements View.OnClickListener {
    // 0: query the payment status, otherwise open the order details.
    public final int kind;
    public final PaymentActivity activity;

    public PaymentClickListener(PaymentActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PaymentActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.statusText.setText("正在查询支付状态...");
                // The reply goes to PaymentCallback kind 1, which posts UiUpdateTask2 19 or 20 on the UI
                // thread.
                ApiClient.getInstance().getPaymentStatus(activity.orderNo, new PaymentCallback(activity, 1));
                break;
            default:
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                // The order number travels in the order_no extra; finish() then removes the
                // payment screen from the back stack, so Back does not return to it.
                intent.putExtra("order_no", activity.orderNo);
                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
