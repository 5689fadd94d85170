/*
 * Row checkbox listener that records the checked state for its order number in OrderListActivity's
 * selectedMap and then lets the activity recompute its batch-pay state; each toggle overwrites the
 * previous entry for that number.
 */
package app.shop.callbacks;

import android.widget.CompoundButton;

import com.telvario.shop.OrderListActivity;

public final class OrderCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OrderListActivity activity;
    public final String orderNo;

    public OrderCheckListener(OrderListActivity orderListActivity, String orderNo) {
        this.activity = orderListActivity;
        this.orderNo = orderNo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        OrderListActivity orderListActivity = this.activity;
        orderListActivity.selectedMap.put(this.orderNo, Boolean.valueOf(checked));
        orderListActivity.updateBatchPayState();
    }
}
