/*
 * Opens the order detail screen when an order row is tapped, passing the order's fields as string
 * extras. OrderListActivity builds one listener per row from the values it already read out of
 * that order's JSON. The click only reads two logistics keys and serializes the item list.
 */
package app.shop.callbacks;

import android.content.Intent;
import android.view.View;

import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.OrderListActivity;

public final class OrderRowClickListener implements View.OnClickListener {
    public final OrderListActivity activity;
    public final String address;
    public final String createdAt;
    public final org.json.JSONObject logistics;
    public final org.json.JSONArray itemsArray;
    public final String orderNo;
    public final double shippingFee;
    public final String status;
    public final double totalAmount;
    public final String userName;
    public final String userPhone;

    public OrderRowClickListener(OrderListActivity orderListActivity, String orderNo, String status, double totalAmount, String createdAt, String userName, String userPhone, String address, double shippingFee, org.json.JSONObject logistics, org.json.JSONArray itemsArray) {
        this.activity = orderListActivity;
        this.orderNo = orderNo;
        this.status = status;
        this.totalAmount = totalAmount;
        this.createdAt = createdAt;
        this.userName = userName;
        this.userPhone = userPhone;
        this.address = address;
        this.shippingFee = shippingFee;
        this.logistics = logistics;
        this.itemsArray = itemsArray;
    }

    @Override
    public final void onClick(View view) {
        OrderListActivity orderListActivity = this.activity;
        String orderNo = this.orderNo;
        double totalAmount = this.totalAmount;
        String createdAt = this.createdAt;
        String userName = this.userName;
        String userPhone = this.userPhone;
        String address = this.address;
        double shippingFee = this.shippingFee;
        org.json.JSONObject logistics = this.logistics;
        org.json.JSONArray itemsArray = this.itemsArray;
        Intent detailIntent = new Intent(orderListActivity, (Class<?>) OrderDetailActivity.class);
        detailIntent.putExtra("order_no", orderNo);
        detailIntent.putExtra("status", this.status);
        // Amounts travel as text, e.g. 128.5 becomes "128.5", so the detail screen has to parse a
        // string rather than read a double extra.
        detailIntent.putExtra("total_amount", String.valueOf(totalAmount));
        detailIntent.putExtra("created_at", createdAt);
        detailIntent.putExtra("user_name", userName);
        detailIntent.putExtra("user_phone", userPhone);
        detailIntent.putExtra("address", address);
        detailIntent.putExtra("shipping_fee", String.valueOf(shippingFee));
        // OrderListActivity passes the order itself when it has no logistics object, so these two
        // keys are then looked up on the order; a missing key becomes the empty string.
        detailIntent.putExtra("shipping_method_name", logistics.optString("shipping_method_name", ""));
        detailIntent.putExtra("tracking_number", logistics.optString("tracking_number", ""));
        // A null item list is sent as an empty JSON array, so the detail screen gets parseable
        // JSON either way.
        detailIntent.putExtra("items_json", itemsArray != null ? itemsArray.toString() : "[]");
        orderListActivity.startActivity(detailIntent);
    }
}
