/*
 * Pay button for a single order: opens PaymentActivity with the order number and amount captured
 * when the listener was built, so later changes to the row's data are not seen.
 */
package app.shop.callbacks;

import android.content.Intent;
import android.view.View;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.PaymentActivity;

public final class PayOrderClickListener implements View.OnClickListener {
    public final OrderListActivity activity;
    public final String orderNo;
    public final double amount;

    public PayOrderClickListener(OrderListActivity orderListActivity, String orderNo, double amount) {
        this.activity = orderListActivity;
        this.orderNo = orderNo;
        this.amount = amount;
    }

    @Override
    public final void onClick(View view) {
        OrderListActivity orderListActivity = this.activity;
        String orderNo = this.orderNo;
        double amount = this.amount;
        Intent payIntent = new Intent(orderListActivity, PaymentActivity.class);
        payIntent.putExtra("order_no", orderNo);
        // String.valueOf gives 12.5 as "12.5" and 10 as "10.0"; no batch_pay extra is set.
        payIntent.putExtra("total_amount", String.valueOf(amount));
        orderListActivity.startActivity(payIntent);
    }
}
