/*
 * Shows one order's details taken from the extras of the launching Intent: status, amounts,
 * receiver, line items and, when a tracking number is present, a logistics timeline. onCreate
 * inflates the layout, then bindViews looks up views and attaches click listeners, and only after
 * that does loadData fill them, because loadData reads the view fields that bindViews sets.
 * loadData also sends a detail request and, when a tracking number exists, a tracking request
 * through the shared ApiClient, passing this activity to both callbacks. The system back action
 * and the top-bar back button both return to the order list.
 */
package com.telvario.shop;

import app.shop.AppUtils;

import app.fonts.ActivityHolder;

import app.shop.callbacks.ActionClickListener;
import app.shop.callbacks.ApiClient;
import app.shop.callbacks.OrderDataUpdater;
import app.shop.callbacks.OrderDeleteCallback;
import app.shop.callbacks.OrderDetailClickListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.Request;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Log tag passed to Log.e and AppUtils.logError for every error logged here.
     */
    private static final String TAG = "TELVARIO_ORDER_DETAIL";
    public static final int DEFAULT_INDEX = 0;

    public TextView orderNoView, statusView, createdTimeView, totalAmountView;
    public TextView receiverNameView, receiverPhoneView, postcodeView, addressView;
    public TextView payableView, shippingFeeView;
    public LinearLayout itemsContainer;
    public View trackingRow;
    public TextView trackingNumberView, trackingStatusView;
    public LinearLayout timelineContainer;
    public TextView trackingQueryButton;

    public View contactSection;
    public EditText receiverNameInput, receiverPhoneInput, addressInput, postcodeInput;
    public RelativeLayout regionRow, shippingMethodRow;
    public TextView regionValueView, shippingMethodValueView;
    public TextView deleteButton, saveAndPayButton;
    /**
     * defaultRegion is the first case in getCarrierOptions, and defaultShippingMethod is the first
     * option that case returns, so these two defaults form a valid pair.
     */
    public String trackingNumber = "", orderStatus = "", defaultRegion = "中国大陆", defaultShippingMethod = "快递";

    /**
     * These are only starting values; loadData overwrites orderNo with the raw extra, which can be
     * null, so code reading it checks for null as well as empty.
     */
    public String orderNo = "", totalAmount = "0", receiverName = "", receiverPhone = "", itemsJson = "[]", shippingFee = "0", address = "";

    /**
     * Rebuilds the logistics timeline from a JSON array, one inflated row per step, after first
     * clearing any old rows so repeated calls replace the timeline instead of adding to it. Each
     * step is built inside its own try, so a malformed entry is logged and skipped while the
     * remaining steps still render.
     */
    public static void renderTimeline(OrderDetailActivity activity, JSONArray steps) {
        activity.timelineContainer.removeAllViews();
        int count = steps.length();
        for (int index = 0; index < count; index++) {
            try {
                JSONObject step = steps.getJSONObject(index);
                String time = step.optString("time", "");
                String description = step.optString("desc", "物流更新");
                String status = step.optString("status", "done");
                boolean done;
                boolean current;
                // Only the exact strings "done" and "current" set the state directly; any other
                // value, including a missing field's "done" default being overridden by the
                // server, falls to the position rule below.
                if ("done".equals(status)) {
                    done = true;
                    current = false;
                } else if ("current".equals(status)) {
                    done = false;
                    current = true;
                } else {
                    // Without a known status, earlier steps count as done and the last one as current
                    int lastIndex = count - 1;
                    // Example: three steps with status "x" give indices 0 and 1 done and index 2
                    // current; a single such step is current.
                    done = index < lastIndex;
                    current = index == lastIndex;
                }
                View stepView = activity.getLayoutInflater().inflate(R.layout.item_tracking_step, activity.timelineContainer, false);
                TextView timeView = stepView.findViewById(R.id.tv_step_time);
                if (timeView != null) {
                    if (time.isEmpty()) {
                        time = "最新";
                    }
                    timeView.setText(time);
                    // Green marks done, orange marks current, and grey marks anything else; the
                    // description and dot below use the same three-way choice.
                    timeView.setTextColor(done ? 0xFF4CAF50 : current ? 0xFFFF6B35 : 0xFF555555);
                }
                TextView descView = stepView.findViewById(R.id.tv_step_desc);
                if (descView != null) {
                    descView.setText(description);
                    descView.setTextColor(done ? 0xFFC0C4D8 : current ? 0xFFFFFFFF : 0xFF555555);
                }
                View dotView = stepView.findViewById(R.id.view_step_dot);
                if (dotView != null) {
                    if (done) {
                        dotView.setBackgroundResource(R.drawable.bg_step_done);
                    } else if (current) {
                        dotView.setBackgroundResource(R.drawable.bg_step_current);
                    } else {
                        dotView.setBackgroundResource(R.drawable.bg_step_pending);
                    }
                }
                View lineView = stepView.findViewById(R.id.view_step_line);
                if (lineView != null) {
                    // The connector line is drawn below every step except the last, so for three
                    // steps only rows 0 and 1 show one; it is green only when the step above it is
                    // done.
                    if (index < count - 1) {
                        lineView.setVisibility(View.VISIBLE);
                        lineView.setBackgroundColor(done ? 0xFF4CAF50 : 0xFF2E356A);
                    } else {
                        lineView.setVisibility(View.GONE);
                    }
                }
                activity.timelineContainer.addView(stepView);
            } catch (Exception e) {
                AppUtils.logError(e, new StringBuilder("构建物流步骤失败: "), TAG, e);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // If the layout cannot be inflated, the activity finishes at once, because every later
        // step depends on its views.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_order_detail);
        } catch (Exception e) {
            Log.e(TAG, "setContentView error: " + e.getMessage(), e);
            finish();
            return;
        }

        try {
            // bindViews must run before loadData, which writes into the view fields it assigns; a
            // failure in either is only logged, and the activity stays open.
            bindViews();
            loadData();
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("onCreate error: "), TAG, e);
        }
    }

    @Override
    public final void onBackPressed() {
        // Replaces default back behavior so that leaving always goes through returnToOrderList.
        returnToOrderList();
    }

    /**
     * Click handler named for a top-bar back button; it takes the same exit path as the system
     * back action.
     */
    public void onTopBarBack(View view) {
        returnToOrderList();
    }

    public final void bindViews() {
        orderNoView = findViewById(R.id.tv_order_no);
        statusView = findViewById(R.id.tv_status);
        createdTimeView = findViewById(R.id.tv_order_time);
        totalAmountView = findViewById(R.id.tv_total_amount);
        receiverNameView = findViewById(R.id.tv_user_name);
        receiverPhoneView = findViewById(R.id.tv_user_phone);
        postcodeView = findViewById(R.id.tv_postcode);
        addressView = findViewById(R.id.tv_address);
        payableView = findViewById(R.id.tv_payable_amount);
        shippingFeeView = findViewById(R.id.tv_shipping_fee);
        itemsContainer = findViewById(R.id.ll_order_items);
        trackingRow = findViewById(R.id.ll_tracking_row);
        trackingNumberView = findViewById(R.id.tv_tracking_number);
        trackingStatusView = findViewById(R.id.tv_tracking_status);
        timelineContainer = findViewById(R.id.ll_tracking_timeline);
        trackingQueryButton = findViewById(R.id.tv_tracking_query);

        // Each OrderDetailClickListener receives this activity and a distinct integer, from 0 for
        // back to 5 for the last button below.
        findViewById(R.id.btn_back).setOnClickListener(new OrderDetailClickListener(this, 0));

        trackingQueryButton.setOnClickListener(new OrderDetailClickListener(this, 1));

        contactSection = findViewById(R.id.ll_contact_section);
        receiverNameInput = findViewById(R.id.et_receiver_name);
        receiverPhoneInput = findViewById(R.id.et_receiver_phone);
        addressInput = findViewById(R.id.et_address);
        postcodeInput = findViewById(R.id.et_postcode);
        regionRow = findViewById(R.id.rl_shipping_method_row);
        shippingMethodRow = findViewById(R.id.rl_region_row);
        regionValueView = findViewById(R.id.tv_shipping_method_value);
        shippingMethodValueView = findViewById(R.id.tv_region_value);
        deleteButton = findViewById(R.id.tv_contact_edit);
        saveAndPayButton = findViewById(R.id.tv_address_edit);

        regionRow.setOnClickListener(new OrderDetailClickListener(this, 2));
        shippingMethodRow.setOnClickListener(new OrderDetailClickListener(this, 3));
        deleteButton.setOnClickListener(new OrderDetailClickListener(this, 4));
        saveAndPayButton.setOnClickListener(new OrderDetailClickListener(this, 5));

        TextView pageTitle = findViewById(R.id.tv_page_title);
        // The title is optional in the layout, so it is set only when found.
        if (pageTitle != null) pageTitle.setText("订单详情");
    }

    public final void loadData() {
        try {
            // Every extra may be missing and come back null, so each value is null-checked before
            // use below; trackingNumber and orderNo replace their "" defaults with that null.
            orderNo = getIntent().getStringExtra("order_no");
            orderStatus = getIntent().getStringExtra("status");
            String amount = getIntent().getStringExtra("total_amount");
            String createdAt = getIntent().getStringExtra("created_at");
            String userName = getIntent().getStringExtra("user_name");
            String userPhone = getIntent().getStringExtra("user_phone");
            String userAddress = getIntent().getStringExtra("address");
            String feeText = getIntent().getStringExtra("shipping_fee");
            String shippingMethodName = getIntent().getStringExtra("shipping_method_name");
            String itemsData = getIntent().getStringExtra("items_json");
            trackingNumber = getIntent().getStringExtra("tracking_number");

            if (orderNoView != null) {
                orderNoView.setText(orderNo != null ? orderNo : "");
                orderNoView.setTextColor(0xFF4A9FFF);
                final String orderNoToCopy = orderNo != null ? orderNo : "";
                // The listener gets the order number, or an empty string when the extra was
                // absent.
                orderNoView.setOnClickListener(new ActionClickListener(this, orderNoToCopy, 3));
            }
            if (statusView != null) {
                // Each English status keyword is replaced with its Chinese label; a null status
                // shows as pending.
                statusView.setText(orderStatus != null ? orderStatus
                        .replace("paid","已支付").replace("pending","待支付")
                        .replace("shipped","已发货").replace("completed","已完成")
                        .replace("cancelled","已取消").replace("delivered","已签收") : "待支付");
                // Orange is the default color for pending and for any status not listed in the
                // switch.
                int color = 0xFFFF9800;
                if (orderStatus != null) switch (orderStatus) {
                    case "paid": case "completed": case "delivered": color = 0xFF4CAF50; break;
                    case "shipped": color = 0xFF1565C0; break;
                    case "cancelled": color = 0xFFF44336; break;
                }
                statusView.setTextColor(color);
            }
            if (totalAmountView != null) totalAmountView.setText("¥" + (amount != null ? amount : "0.00"));
            if (createdTimeView != null) {
                if (createdAt != null && !createdAt.isEmpty()) {
                    createdTimeView.setText("下单时间: " + createdAt);
                } else {
                    createdTimeView.setText("下单时间: 刚刚");
                }
            }
            if (receiverNameView != null) receiverNameView.setText(userName != null ? userName : "未填写");
            if (receiverPhoneView != null) receiverPhoneView.setText(userPhone != null ? userPhone : "未填写");
            if (postcodeView != null) postcodeView.setText("-");

            // Requests full order details using the orderNo just read; it returns without sending
            // anything when orderNo is null or empty.
            fetchOrderDetail();
            if (addressView != null) addressView.setText(userAddress != null ? userAddress : "未填写");

            if (payableView != null) {
                try {
                    double totalValue = Double.parseDouble(amount != null ? amount : "0");
                    double fee = (feeText != null && !feeText.isEmpty()) ? Double.parseDouble(feeText) : 0;
                    // Payable is the total minus the shipping fee, floored at zero. Example: total
                    // "25.00" and fee "5" give ¥20.00. A non-numeric value makes the catch show
                    // the raw total instead.
                    double payable = Math.max(0, totalValue - fee);
                    payableView.setText("¥" + String.format("%.2f", payable));
                } catch (Exception ex) {
                    payableView.setText("¥" + (amount != null ? amount : "0"));
                }
            }
            if (shippingFeeView != null) {
                // The pattern matches only zeros with an optional dot, such as "0", "0.00" or ".",
                // so those and an empty fee show free shipping; "5" shows ¥5.
                if (feeText != null && !feeText.isEmpty() && !feeText.matches("0*\\.?0*")) {
                    shippingFeeView.setText("¥" + feeText);
                } else {
                    shippingFeeView.setText("免运费");
                }
            }

            boolean hasTracking = trackingNumber != null && !trackingNumber.isEmpty();
            if (hasTracking) {
                trackingRow.setVisibility(View.VISIBLE);
                trackingNumberView.setText(trackingNumber);
                // Starts the tracking lookup only when a non-empty number exists; without one the
                // tracking row is hidden.
                queryTracking();
            } else if (trackingRow != null) {
                trackingRow.setVisibility(View.GONE);
            }

            if (itemsData != null && !itemsData.isEmpty() && itemsContainer != null) {
                // Invalid item JSON throws to the outer catch, which skips the rest of this
                // method, including the pending-order step at the end.
                JSONArray items = new JSONArray(itemsData);
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);
                    View itemView = getLayoutInflater().inflate(R.layout.item_order_detail, itemsContainer, false);
                    TextView nameView = itemView.findViewById(R.id.tv_product_name);
                    TextView specView = itemView.findViewById(R.id.tv_spec);
                    TextView quantityView = itemView.findViewById(R.id.tv_quantity);
                    TextView priceView = itemView.findViewById(R.id.tv_price);
                    ImageView imageView = itemView.findViewById(R.id.img_product);
                    String name = item.optString("product_name", "商品");
                    String spec = item.optString("spec", "");
                    // Missing fields fall back to defaults: quantity 1, price "0", and an empty
                    // spec shown as the standard label.
                    int quantity = item.optInt("quantity", 1);
                    String price = item.optString("price", "0");
                    String imageUrl = item.optString("product_image", "");
                    nameView.setText(name);
                    specView.setText("规格: " + (spec.isEmpty() ? "标准" : spec));
                    quantityView.setText("数量: " + quantity);
                    priceView.setText("¥" + price);
                    if (!imageUrl.isEmpty()) {
                        try {
                            String url = imageUrl;
                            if (!url.startsWith("http")) {
                                // Relative image paths are joined to BASE_URL with exactly one
                                // slash: "img/a.png" and "/img/a.png" both become BASE_URL +
                                // "/img/a.png".
                                url = ApiClient.BASE_URL + (url.startsWith("/") ? "" : "/") + url;
                            }
                            RequestCreator request = Picasso.get().load(url);
                            // The same drawable serves as placeholder while loading and as the
                            // fallback on failure; an exception while starting the load is
                            // ignored, so the row is still added.
                            request.placeholder(R.drawable.btn_add);
                            request.error(R.drawable.btn_add);
                            request.into(imageView);
                        } catch (Exception ignored) {}
                    }
                    itemsContainer.addView(itemView);
                }
            }

            if ("pending".equals(orderStatus)) {
                // Only pending orders get the updater, which receives the raw extras. When
                // loadData runs from onCreate on the UI thread, runOnUiThread executes it
                // immediately rather than queueing it.
                runOnUiThread(new OrderDataUpdater(this, amount, feeText, shippingMethodName, userAddress, userName, userPhone, itemsData, createdAt));
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadData error: "), TAG, e);
        }
    }

    public final void fetchOrderDetail() {
        if (orderNo == null || orderNo.isEmpty()) return;
        ApiClient apiClient = ApiClient.getInstance();
        OrderDeleteCallback callback = new OrderDeleteCallback(this, 2);
        // Uri.encode percent-encodes the order number so characters such as & or spaces cannot
        // break the query string.
        String url = ApiClient.BASE_URL + "/api/order/detail?order_no=" + Uri.encode(orderNo);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        // The detail callback is wrapped in an ActivityHolder, while queryTracking passes its
        // callback directly; the two callbacks are built with different integers, 2 here and 0
        // there.
        apiClient.executeObjectRequest(request, new ActivityHolder(apiClient, callback, 1, false));
    }

    public final void queryTracking() {
        if (trackingNumber == null || trackingNumber.isEmpty()) {
            trackingStatusView.setText("暂无物流单号");
            return;
        }
        trackingStatusView.setText("🔄 查询中...");
        // The query button is disabled while a request is in flight; this method contains no code
        // that enables it again.
        trackingQueryButton.setEnabled(false);
        ApiClient apiClient = ApiClient.getInstance();
        OrderDeleteCallback callback = new OrderDeleteCallback(this, 0);
        Request.Builder requestBuilder = new Request.Builder();
        // The tracking number is a path segment, so Uri.encode keeps a slash in it from changing
        // the route.
        requestBuilder.url(ApiClient.BASE_URL + "/api/tracking/" + Uri.encode(trackingNumber));
        requestBuilder.get();
        apiClient.executeObjectRequest(requestBuilder.build(), callback);
    }

    public final void returnToOrderList() {
        Intent intent = new Intent(OrderDetailActivity.this, OrderListActivity.class);
        // CLEAR_TOP removes any activities above an existing OrderListActivity in the task and
        // brings that instance to the front, rather than adding another order list on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing here removes this detail screen even when CLEAR_TOP has not cleared it.
        finish();
    }

    /**
     * Maps a region name to its two carrier options; unknown regions get the same list as mainland
     * China. A null region throws NullPointerException, because switching on a String calls its
     * hashCode. Each list comes from Arrays.asList, so it has a fixed size, and add or remove
     * calls on it throw.
     */
    public static List<String> getCarrierOptions(String region) {
        switch (region) {
            case "中国大陆": return Arrays.asList("快递", "国内物流");
            case "香港": return Arrays.asList("空运", "陆运");
            case "台湾": return Arrays.asList("空运", "海运");
            case "新加坡": case "马来西亚": return Arrays.asList("国际快递", "国际物流");
            // Shares the international options with Singapore and Malaysia.
            case "全球通": return Arrays.asList("国际快递", "国际物流");
            default: return Arrays.asList("快递", "国内物流");
        }
    }
}
