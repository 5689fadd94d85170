/*
 * Lists the user's orders under status tabs, with an edit mode for selecting several orders. Every
 * onResume calls loadOrders, which fetches orders by the phone saved in prefs and hands the reply
 * to UiThreadResultCallback kind 0. selectTab sets currentStatus, and refreshList rebuilds every
 * row from orders, filtered by that status. Checks are stored in selectedMap by order number
 * rather than in the views, so they survive rebuilds. updateBatchPayState totals the checked
 * pending orders. confirmDelete asks before deleting, and deleteOrder posts the delete request
 * with its reply going to UiThreadResultCallback kind 1.
 */
package com.telvario.shop;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.ClickAction;
import app.shop.callbacks.DialogClickListener;
import app.shop.callbacks.OrderCheckListener;
import app.shop.callbacks.OrderListClickListener;
import app.shop.callbacks.OrderNoClickListener;
import app.shop.callbacks.OrderRowClickListener;
import app.shop.callbacks.PayOrderClickListener;
import app.shop.callbacks.SelectAllCheckListener;
import app.shop.callbacks.UiActionTask;
import app.shop.callbacks.UiThreadResultCallback;


import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {
    public static final int INITIAL_INDEX = 0;
    // Indexed like the tab bar's children.
    public static final String[] STATUSES = {"all", "pending", "shipped", "completed"};

    public final ArrayList<JSONObject> orders = new ArrayList<>();
    /**
     * Maps each order number to its checked state. A missing entry and false both mean unchecked.
     */
    public final HashMap<String, Boolean> selectedMap = new HashMap<>();
    public boolean editMode = false;
    public String currentStatus = "all";

    public TextView editButton, batchPayButton, emptyView;
    public LinearLayout tabBar, orderContainer;
    public View batchBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        editButton = findViewById(R.id.editButton);
        tabBar = findViewById(R.id.tabBar);
        orderContainer = findViewById(R.id.orderContainer);
        emptyView = findViewById(R.id.emptyView);
        batchBar = findViewById(R.id.batchBar);
        batchPayButton = findViewById(R.id.batchPayButton);

        findViewById(R.id.btnBack).setOnClickListener(new OrderListClickListener(this, 0));
        editButton.setOnClickListener(new OrderListClickListener(this, 1));
        batchPayButton.setOnClickListener(new OrderListClickListener(this, 2));
        findViewById(R.id.batchDeleteButton).setOnClickListener(new OrderListClickListener(this, 3));
        ((CheckBox) findViewById(R.id.selectAll)).setOnCheckedChangeListener(new SelectAllCheckListener(this, 0));

        // The default_tab extra chooses the starting tab, e.g. "completed" selects index 3. A
        // missing or unknown value leaves index 0, which is "all".
        int tabIndex = 0;
        String defaultTab = getIntent().getStringExtra("default_tab");
        for (int i = 0; i < STATUSES.length; i++) {
            // The tab bar must have at least as many children as STATUSES, each a TextView, in the
            // same order, or the lookups and casts fail.
            tabBar.getChildAt(i).setOnClickListener(new ClickAction(this, i, STATUSES, 2));
            if (STATUSES[i].equals(defaultTab)) tabIndex = i;
        }
        // At this point orders is still empty, so the first draw shows the empty view until the
        // load started in onResume comes back.
        selectTab((TextView) tabBar.getChildAt(tabIndex), STATUSES[tabIndex]);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is fetched
        // again whenever this screen comes back to the front.
        loadOrders();
    }

    public final void loadOrders() {
        String phone = getSharedPreferences("telvario_prefs", MODE_PRIVATE).getString("phone", "");
        ApiClient.getInstance().getOrdersByPhone(phone, new UiThreadResultCallback(this, 0));
    }

    public final void selectTab(TextView tab, String status) {
        currentStatus = status;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(0xFF8E92B2);
        }
        tab.setTextColor(0xFFFFFFFF);
        refreshList();
    }

    public final void refreshList() {
        // Rows are rebuilt from scratch; their check states come from selectedMap, not from the
        // old views.
        orderContainer.removeAllViews();
        for (JSONObject order : orders) {
            String status = order.optString("status", "");
            // On "all" every order is shown; otherwise only exact matches, so the "pending" tab
            // hides "paid" orders.
            if (!"all".equals(currentStatus) && !currentStatus.equals(status)) continue;
            String orderNo = order.optString("order_no", "");
            double totalAmount = order.optDouble("total_amount", 0.0);
            JSONArray itemsArray = order.optJSONArray("items");
            JSONObject logistics = order.optJSONObject("logistics");

            View row = getLayoutInflater().inflate(R.layout.item_order, orderContainer, false);
            CheckBox orderCheck = row.findViewById(R.id.order_check);
            orderCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Boolean.TRUE.equals treats a missing entry as unchecked. The check is set before the
            // listener is attached, so restoring it does not fire OrderCheckListener.
            orderCheck.setChecked(Boolean.TRUE.equals(selectedMap.get(orderNo)));
            orderCheck.setOnCheckedChangeListener(new OrderCheckListener(this, orderNo));
            ((TextView) row.findViewById(R.id.order_no)).setText("订单号: " + orderNo);
            ((TextView) row.findViewById(R.id.order_status)).setText(status
                    .replace("paid", "已支付").replace("pending", "待支付")
                    .replace("shipped", "已发货").replace("completed", "已完成")
                    .replace("cancelled", "已取消").replace("delivered", "已签收"));
            ((TextView) row.findViewById(R.id.order_time)).setText(order.optString("created_at", ""));
            ((TextView) row.findViewById(R.id.order_amount)).setText("¥" + String.format("%.2f", totalAmount));

            // optJSONObject(0) gives null for an empty list or a first entry that is not an
            // object. Such an order keeps the layout's default name and image.
            JSONObject firstItem = itemsArray != null ? itemsArray.optJSONObject(0) : null;
            if (firstItem != null) {
                ((TextView) row.findViewById(R.id.order_name)).setText(firstItem.optString("product_name", "商品")
                        + (itemsArray.length() > 1 ? " 等" + itemsArray.length() + "件" : ""));
                String productImage = firstItem.optString("product_image", "");
                if (!productImage.isEmpty()) {
                    // A relative path is prefixed with BASE_URL; anything starting with "http",
                    // https included, is used as given.
                    String url = productImage.startsWith("http") ? productImage : ApiClient.BASE_URL + productImage;
                    // Each row that has an image starts its own thread running UiActionTask kind 5
                    // with the URL and that row's image view.
                    new Thread(new UiActionTask(this, url, row.findViewById(R.id.order_image), 5)).start();
                }
            }

            row.findViewById(R.id.order_delete).setOnClickListener(new OrderNoClickListener(this, orderNo, 0));
            View payButton = row.findViewById(R.id.order_pay);
            // The pay button shows only for pending orders, but its listener is attached on every
            // row.
            payButton.setVisibility("pending".equals(status) ? View.VISIBLE : View.GONE);
            payButton.setOnClickListener(new PayOrderClickListener(this, orderNo, totalAmount));
            row.setOnClickListener(new OrderRowClickListener(this, orderNo, status, totalAmount,
                    order.optString("created_at", ""), order.optString("user_name", ""),
                    order.optString("user_phone", ""), order.optString("address", ""),
                    order.optDouble("shipping_fee", 0.0), logistics != null ? logistics : order, itemsArray));
            orderContainer.addView(row);
        }
        // The empty view depends on the rows added after filtering. A tab with no matching orders
        // shows it even when orders is not empty.
        emptyView.setVisibility(orderContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        updateBatchPayState();
    }

    public final void updateBatchPayState() {
        int count = 0;
        double total = 0.0;
        for (JSONObject order : orders) {
            // Only orders that are both pending and checked count. For example, checked pending
            // orders of 30 and 45.5 give "(2) ¥75.50", while a checked paid order adds nothing.
            if ("pending".equals(order.optString("status", ""))
                    && Boolean.TRUE.equals(selectedMap.get(order.optString("order_no", "")))) {
                count++;
                total += order.optDouble("total_amount", 0.0);
            }
        }
        // With no qualifying order the button shows the bare label, without a count or total.
        batchPayButton.setText(count > 0 ? "批量付款(" + count + ") ¥" + String.format("%.2f", total) : "批量付款");
    }

    public final void confirmDelete(String orderNo) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle("删除订单").setMessage("确定要删除订单 " + orderNo + " 吗？")
                .setPositiveButton("删除", new DialogClickListener(this, 2, orderNo))
                .setNegativeButton("取消", null).show();
    }

    public final void deleteOrder(String orderNo) {
        try {
            // Sends {"order_no": ...} as a JSON POST body.
            JSONObject body = new JSONObject();
            body.put("order_no", orderNo);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/order/delete");
            requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
            ApiClient.getInstance().executeObjectRequest(requestBuilder.build(), new UiThreadResultCallback(this, 1));
        } catch (Exception e) {
        }
    }
}
