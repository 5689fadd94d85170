/*
 * Click handler for the order list's toolbar and batch bar, with the action fixed at construction:
 * 0 closes the screen, 1 toggles edit mode, 2 starts paying the selected pending orders, and any
 * other value deletes the selected orders after a confirmation dialog. All of them read or change
 * state shared with OrderListActivity, chiefly its orders list and the selectedMap keyed by order
 * number.
 */
package app.shop.callbacks;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class OrderListClickListener implements View.OnClickListener {
    public final int action;
    public final OrderListActivity activity;

    public OrderListClickListener(OrderListActivity orderListActivity, int action) {
        this.action = action;
        this.activity = orderListActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        OrderListActivity orderListActivity = this.activity;
        switch (this.action) {
            case 0:
                orderListActivity.finish();
                return;
            case 1:
                orderListActivity.editMode = !orderListActivity.editMode;
                // Leaving edit mode sets every selection to false but keeps the keys, so
                // re-entering starts with nothing checked.
                if (!orderListActivity.editMode) {
                    orderListActivity.selectedMap.replaceAll((orderNo, selected) -> Boolean.FALSE);
                }
                // 0 and 8 are View.VISIBLE and View.GONE.
                orderListActivity.batchBar.setVisibility(orderListActivity.editMode ? 0 : 8);
                orderListActivity.editButton.setText(orderListActivity.editMode ? "取消" : "编辑");
                orderListActivity.editButton.setTextColor(orderListActivity.editMode ? 0xFFFF6B35 : 0xFF7C8DFF);
                // Redraws the rows so they match the new mode and the cleared selection.
                orderListActivity.refreshList();
                return;
            case 2:
                java.util.ArrayList pendingOrderNos = new java.util.ArrayList();
                double totalAmount = 0.0;
                for (JSONObject order : (ArrayList<JSONObject>) orderListActivity.orders) {
                    String orderNo = order.optString("order_no", "");
                    // Only orders with status pending that are selected count; the containsKey
                    // test keeps get from returning null, which would throw when unboxed.
                    if ("pending".equals(order.optString("status", "")) && orderListActivity.selectedMap.containsKey(orderNo) && ((Boolean) orderListActivity.selectedMap.get(orderNo)).booleanValue()) {
                        pendingOrderNos.add(orderNo);
                        // A missing total_amount counts as 0.0; selected pending orders of 12.5
                        // and 7.25 give 19.75.
                        totalAmount += order.optDouble("total_amount", 0.0);
                    }
                }
                if (pendingOrderNos.isEmpty()) {
                    Toast.makeText(orderListActivity, "请选择待付款订单", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder orderNos = new StringBuilder();
                for (String orderNo : (java.util.ArrayList<String>) pendingOrderNos) {
                    // Comma-joined without a trailing comma: A1 and B2 become "A1,B2", sent as a
                    // single order_no extra.
                    if (orderNos.length() > 0) {
                        orderNos.append(",");
                    }
                    orderNos.append(orderNo);
                }
                Intent payIntent = new Intent(orderListActivity, PaymentActivity.class);
                payIntent.putExtra("order_no", orderNos.toString());
                // Two decimals: 19.75 becomes "19.75" and 10 becomes "10.00"; batch_pay is sent as
                // the string "true", not a boolean.
                payIntent.putExtra("total_amount", String.format("%.2f", totalAmount));
                payIntent.putExtra("batch_pay", "true");
                orderListActivity.startActivity(payIntent);
                return;
            default:
                java.util.ArrayList selectedOrderNos = new java.util.ArrayList();
                for (JSONObject order : (ArrayList<JSONObject>) orderListActivity.orders) {
                    String orderNo = order.optString("order_no", "");
                    // Unlike payment, deletion takes every selected order whatever its status.
                    if (orderListActivity.selectedMap.containsKey(orderNo) && ((Boolean) orderListActivity.selectedMap.get(orderNo)).booleanValue()) {
                        selectedOrderNos.add(orderNo);
                    }
                }
                if (selectedOrderNos.isEmpty()) {
                    Toast.makeText(orderListActivity, "请选择要删除的订单", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nothing is deleted here; only the dialog's positive button, handled by
                // DialogClickListener with action 1, acts on the collected numbers.
                new AlertDialog.Builder(orderListActivity).setTitle("批量删除").setMessage("确定要删除选中的 " + selectedOrderNos.size() + " 个订单吗？").setPositiveButton("删除", new DialogClickListener(orderListActivity, 1, selectedOrderNos)).setNegativeButton("取消", null).show();
                return;
        }
    }
}
