/*
 * Click handler tied to one order number that asks OrderListActivity to confirm deleting that
 * order; mode 0 and every other mode make the same confirmDelete call, so the mode has no effect
 * on the outcome.
 */
package app.shop.callbacks;

import android.view.View;

import com.telvario.shop.OrderListActivity;

public final class OrderNoClickListener implements View.OnClickListener {
    public final OrderListActivity activity;
    public final int mode;
    public final String orderNo;

    public OrderNoClickListener(OrderListActivity orderListActivity, String orderNo, int mode) {
        this.mode = mode;
        this.activity = orderListActivity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onClick(View view) {
        String orderNo = this.orderNo;
        OrderListActivity orderListActivity = this.activity;
        switch (this.mode) {
            case 0:
                orderListActivity.confirmDelete(orderNo);
                return;
            default:
                orderListActivity.confirmDelete(orderNo);
                return;
        }
    }
}
