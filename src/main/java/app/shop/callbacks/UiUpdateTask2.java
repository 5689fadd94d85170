/*
 * Applies the result of a background request to screen state. The constructor only stores an owner
 * object, an integer kind and a payload, and run() switches on kind, casts both objects to the
 * types that branch expects and updates views and fields of the activity reached through the
 * owner. The branches cover cart, favorites, coupons, login codes, order detail and list, payment,
 * and product detail screens. They share state only through those activity fields, such as item
 * lists, the selection map, paymentDone and basePrice, which other code on the same activities
 * also reads and writes. Every branch casts without checking, so the caller must pair each kind
 * with matching owner and payload types.
 */
package app.shop.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import app.fonts.ActivityHolder;
import app.shop.TaggedWrapper;
import com.squareup.picasso.Picasso;
import app.shop.AppUtils;
import app.shop.callbacks.DispatchRunnable;

import com.telvario.shop.CartActivity;
import com.telvario.shop.FavoritesActivity;
import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.PayActivity;
import com.telvario.shop.PaymentActivity;
import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies the result of a background request to the UI; {@link #kind} selects which update runs.
 */
public final class UiUpdateTask2 implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 each have their own case, and any other value,
     * negative or larger, falls to the default branch that builds the region spinner. The value
     * also fixes which runtime classes owner and payload must have; a mismatch throws
     * ClassCastException out of run().
     */
    public final int kind;
    /**
     * Object the branch reads its target activity from. Its expected class depends on kind:
     * ResultCallback for 0 and 1, TaggedWrapper for 3, 5 and 21, PaymentCallback for 17 to 20, the
     * ProductDetailActivity itself for 22, and so on.
     */
    public final Object owner;
    /**
     * Result data for the branch: a JSONObject, JSONArray, String, Bitmap, TextView or ArrayList
     * depending on kind. Branches 22, 27 and 28 test it for null; most other branches dereference
     * it directly.
     */
    public final Object payload;

    /**
     * Stores the three values without validating them; all casting and view work happens later,
     * when run() is called.
     */
    public UiUpdateTask2(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Exactly one branch runs per call because each case ends in break. Several branches wrap
        // their work in a catch of Exception, so a malformed payload leaves views partly updated
        // instead of propagating out of run().
        switch (this.kind) {
            // Forwards the object result to the callback, which decides what it means.
            case 0:
                ((ResultCallback) this.owner).onSuccess((JSONObject) this.payload);
                break;
            // Same callback type as case 0 but with an array. The onSuccess overload is picked at
            // compile time from the declared JSONArray type of result, so ResultCallback must
            // offer an array overload.
            case 1: {
                ResultCallback resultCallback = (ResultCallback) this.owner;
                JSONArray result = (JSONArray) this.payload;
                resultCallback.onSuccess(result);
                break;
            }
            // Hands an object result to the order callback's own onSuccess.
            case 2:
                ((OrderDeleteCallback) this.owner).onSuccess((JSONObject) this.payload);
                break;
            // Rebuilds the cart list from the payload array and switches between list and empty
            // views. The loading indicator is hidden first, whatever the outcome.
            case 3: {
                TaggedWrapper wrapper = (TaggedWrapper) this.owner;
                JSONArray cartItems = (JSONArray) this.payload;
                CartActivity cartActivity = (CartActivity) wrapper.value;
                cartActivity.loadingView.setVisibility(View.GONE);
                // Clearing before refilling makes items mirror the payload exactly; duplicate
                // entries in the payload are kept as separate rows.
                cartActivity.items.clear();
                // If an element is not an object, getJSONObject throws, the loop ends and the
                // exception is swallowed, so items keeps only the elements before it. For example
                // [obj, obj, 5, obj] yields two cart items.
                try {
                    for (int i = 0; i < cartItems.length(); i++) {
                        cartActivity.items.add(cartItems.getJSONObject(i));
                    }
                } catch (Exception ignored) {
                }
                // The flag array is reallocated to the new item count, so every selection resets
                // to false and its indices line up with items again before the adapter is told to
                // redraw.
                cartActivity.selectedFlags = new boolean[cartActivity.items.size()];
                cartActivity.adapter.notifyDataSetChanged();
                // An empty cart hides both list and checkout bar; only a non-empty cart recomputes
                // the summary through updateSummary().
                if (cartActivity.items.isEmpty()) {
                    cartActivity.emptyView.setVisibility(View.VISIBLE);
                    cartActivity.listView.setVisibility(View.GONE);
                    cartActivity.checkoutBar.setVisibility(View.GONE);
                    break;
                } else {
                    cartActivity.emptyView.setVisibility(View.GONE);
                    cartActivity.listView.setVisibility(View.VISIBLE);
                    cartActivity.checkoutBar.setVisibility(View.VISIBLE);
                    CartActivity.updateSummary(cartActivity);
                    break;
                }
            }
            // Order creation failed: the error text is shown in a short toast. The helper's
            // container must be the CartActivity.
            case 4: {
                ViewGroupHelper submitFailCallback = (ViewGroupHelper) this.owner;
                String error = (String) this.payload;
                Toast.makeText((CartActivity) submitFailCallback.container, "创建订单失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Appends a single favorite per task, so a list of favorites needs one task per entry.
            // The loading view is hidden as soon as the first entry arrives, and the list is made
            // visible alongside.
            case 5: {
                TaggedWrapper wrapper = (TaggedWrapper) this.owner;
                JSONObject favorite = (JSONObject) this.payload;
                FavoritesActivity favoritesActivity = (FavoritesActivity) wrapper.value;
                favoritesActivity.items.add(favorite);
                favoritesActivity.adapter.notifyDataSetChanged();
                favoritesActivity.loadingView.setVisibility(View.GONE);
                if (favoritesActivity.items.isEmpty()) {
                    favoritesActivity.emptyView.setVisibility(View.VISIBLE);
                    break;
                } else {
                    favoritesActivity.emptyView.setVisibility(View.GONE);
                    favoritesActivity.listView.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Renders the coupon strip on the main screen from the payload array. One card is
            // built per coupon.
            case 6: {
                MainDataCallback mainDataCallback = (MainDataCallback) this.owner;
                JSONArray coupons = (JSONArray) this.payload;
                MainActivity mainActivity = mainDataCallback.activity;
                try {
                    LinearLayout couponContainer = (LinearLayout) mainActivity.findViewById(R.id.couponContainer);
                    HorizontalScrollView couponScrollView = (HorizontalScrollView) mainActivity.findViewById(R.id.couponScrollView);
                    // Old cards are removed first, so a repeated render replaces rather than
                    // appends. An empty array hides the whole scroll view and adds nothing.
                    couponContainer.removeAllViews();
                    if (coupons.length() == 0) {
                        couponScrollView.setVisibility(View.GONE);
                    } else {
                        couponScrollView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < coupons.length(); i++) {
                            JSONObject coupon = coupons.getJSONObject(i);
                            // Missing keys fall back to defaults: id 0, a default title, an empty
                            // image URL, and 0 for both discount and minimum amount.
                            int couponId = coupon.optInt("id", 0);
                            String title = coupon.optString("title", "限时优惠");
                            String imageUrl = coupon.optString("image_url", "");
                            double discount = coupon.optDouble("discount", 0.0d);
                            double minAmount = coupon.optDouble("min_amount", 0.0d);
                            // Claim state is looked up in claimedCouponIds by coupon id, which is 0
                            // when the id is missing.
                            boolean claimed = mainActivity.claimedCouponIds.contains(couponId);
                            LinearLayout card = new LinearLayout(mainActivity);
                            // Sizes here are raw pixels, not dp: a 260-pixel-wide card whose
                            // height is MATCH_PARENT (-1). Orientation 1 is vertical and gravity
                            // 17 centres the children.
                            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(260, -1);
                            cardParams.setMargins(4, 0, 4, 0);
                            card.setLayoutParams(cardParams);
                            card.setBackgroundResource(R.drawable.coupon_card_bg);
                            card.setOrientation(1);
                            card.setGravity(17);
                            card.setPadding(8, 4, 8, 4);
                            ImageView imageView = new ImageView(mainActivity);
                            // Height 0 with weight 1 lets the image take whatever vertical space
                            // the text rows leave in the card.
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            if (!imageUrl.isEmpty()) {
                                // Picasso fetches the image asynchronously and fills the view when
                                // it arrives; the card is laid out without waiting.
                                Picasso.get().load(imageUrl).into(imageView);
                            } else {
                                imageView.setImageResource(R.drawable.logo);
                            }
                            TextView discountView = new TextView(mainActivity);
                            discountView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            // The text is built even when it will be hidden. Both amounts are
                            // truncated by the int casts; for example minAmount 99.9 and discount
                            // 10.5 give "满99减10".
                            String discountText = "满" + ((int) minAmount) + "减" + ((int) discount);
                            // If either amount is 0 or missing, the discount row is set to GONE
                            // but is still added to the card below.
                            if (discount > 0.0d && minAmount > 0.0d) {
                                discountView.setText(discountText);
                                discountView.setTextColor(-38091);
                                discountView.setTextSize(13.0f);
                                discountView.setVisibility(View.VISIBLE);
                            } else {
                                discountView.setVisibility(View.GONE);
                            }
                            TextView titleView = new TextView(mainActivity);
                            titleView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            titleView.setText(title);
                            titleView.setTextColor(-7433550);
                            titleView.setTextSize(11.0f);
                            titleView.setPadding(0, 4, 0, 4);
                            TextView claimView = new TextView(mainActivity);
                            claimView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            // A claimed coupon gets a plain label with no click handler. An
                            // unclaimed one gets a CouponClaimListener, which receives this same
                            // claim view along with the coupon id, the activity and the title.
                            if (claimed) {
                                claimView.setText("已领取");
                                claimView.setTextColor(-11751600);
                                claimView.setTextSize(11.0f);
                                claimView.setTypeface(null, 1);
                            } else {
                                claimView.setText("+ 领取");
                                claimView.setTextColor(-38091);
                                claimView.setTextSize(12.0f);
                                claimView.setTypeface(null, 1);
                                claimView.setOnClickListener(new CouponClaimListener(couponId, claimView, mainActivity, title));
                            }
                            // Layout depends on the URL. One starting with "http" gives image then
                            // discount; anything else, including a relative path such as
                            // "img/a.png" or an empty string, gives discount then title. The claim
                            // row is always last.
                            if (!imageUrl.isEmpty() && imageUrl.startsWith("http")) {
                                card.addView(imageView);
                                card.addView(discountView);
                            } else {
                                card.addView(discountView);
                                card.addView(titleView);
                            }
                            card.addView(claimView);
                            couponContainer.addView(card);
                        }
                    }
                    break;
                } catch (Exception e) {
                    AppUtils.logError(e, new StringBuilder("renderCoupons error: "), "ACME", e);
                    break;
                }
            }
            // Shows the message payload as a short toast on the main activity.
            case 7: {
                MainDataCallback mainDataCallback = (MainDataCallback) this.owner;
                String message = (String) this.payload;
                Toast.makeText(mainDataCallback.activity, message, Toast.LENGTH_SHORT).show();
                break;
            }
            // Runs after a verification code was requested. The payload is the send-code view
            // itself. The toast wording depends on emailMode, and the view is re-enabled with a
            // retry label.
            case 8: {
                ActivityHolder activityHolder = (ActivityHolder) this.owner;
                TextView sendCodeView = (TextView) this.payload;
                MainActivity mainActivity = (MainActivity) activityHolder.activity;
                Toast.makeText(mainActivity, mainActivity.emailMode ? "验证码已发送到邮箱" : "短信验证码已发送", Toast.LENGTH_SHORT).show();
                sendCodeView.setEnabled(true);
                sendCodeView.setText("重新获取");
                break;
            }
            // Shows order tracking: a one-line status summary plus a step timeline taken from
            // either a "steps" array or a plain "trace" string.
            case 9: {
                OrderDeleteCallback orderDeleteCallback = (OrderDeleteCallback) this.owner;
                JSONObject tracking = (JSONObject) this.payload;
                OrderDetailActivity orderDetailActivity = orderDeleteCallback.activity;
                try {
                    // Carrier and status fall back to defaults only when their keys are absent.
                    // Message and updated_at default to empty and are then left out.
                    String carrier = tracking.optString("carrier", "快递");
                    String status = tracking.optString("status", "运输中");
                    String message = tracking.optString("message", "");
                    String updatedAt = tracking.optString("updated_at", "");
                    // The summary is assembled piece by piece. For example carrier "Post", status
                    // "Delivered" and no message or time gives "🚚 Post · Delivered". An explicitly
                    // empty status is skipped by the isEmpty check.
                    StringBuilder trackingText = new StringBuilder("🚚 ");
                    trackingText.append(carrier);
                    if (!status.isEmpty()) {
                        trackingText.append(" · ");
                        trackingText.append(status);
                    }
                    if (!message.isEmpty()) {
                        trackingText.append(" — ");
                        trackingText.append(message);
                    }
                    if (!updatedAt.isEmpty()) {
                        trackingText.append("\n📅 更新: ");
                        trackingText.append(updatedAt);
                    }
                    orderDetailActivity.trackingStatusView.setText(trackingText.toString());
                    JSONArray steps = tracking.optJSONArray("steps");
                    // A non-empty "steps" array takes priority; "trace" is consulted only when
                    // steps is missing or empty.
                    if (steps != null && steps.length() > 0) {
                        OrderDetailActivity.renderTimeline(orderDetailActivity, steps);
                    } else {
                        String trace = tracking.optString("trace", "");
                        if (!trace.isEmpty()) {
                            // The split matches line feeds only. Any carriage returns stay in the
                            // pieces, and trim() removes them along with spaces.
                            String[] lines = trace.split("\\n");
                            JSONArray traceSteps = new JSONArray();
                            // Blank lines are dropped and each remaining line becomes a step with
                            // an empty time. For example "A\n\n B " gives two steps, "A" and "B".
                            // If every line is blank, nothing is rendered and the previous
                            // timeline stays.
                            for (String line : lines) {
                                if (!line.trim().isEmpty()) {
                                    JSONObject step = new JSONObject();
                                    step.put("time", "");
                                    step.put("desc", line.trim());
                                    traceSteps.put(step);
                                }
                            }
                            if (traceSteps.length() > 0) {
                                OrderDetailActivity.renderTimeline(orderDetailActivity, traceSteps);
                            }
                        } else {
                            // Only a response with neither steps nor trace clears the timeline.
                            orderDetailActivity.timelineContainer.removeAllViews();
                        }
                    }
                } catch (Exception e) {
                    // On a parse or view error, the status line shows a loading message instead of
                    // partial text.
                    Log.e("ACME_ORDER_DETAIL", "解析追踪数据失败", e);
                    orderDetailActivity.trackingStatusView.setText("物流信息加载中...");
                }
                // This is outside the try, so the query button is re-enabled on both the success
                // and the failure path.
                orderDetailActivity.trackingQueryButton.setEnabled(true);
                break;
            }
            // Order deletion failed: the delete button gets back its enabled state and label, and
            // the error is shown in a long toast.
            case 10: {
                OrderDetailActivity orderDetailActivity = ((OrderDeleteCallback) this.owner).activity;
                orderDetailActivity.deleteButton.setEnabled(true);
                orderDetailActivity.deleteButton.setText("🗑 删除订单");
                Toast.makeText(orderDetailActivity, "删除失败: " + ((String) this.payload), Toast.LENGTH_LONG).show();
                break;
            }
            // Saving order changes failed. The callback's owner field must be the
            // OrderDetailActivity. The save-and-pay button is restored and the error shown.
            case 11: {
                ImageHelperCallback imageHelperCallback = (ImageHelperCallback) this.owner;
                String error = (String) this.payload;
                OrderDetailActivity orderDetailActivity = (OrderDetailActivity) imageHelperCallback.owner;
                orderDetailActivity.saveAndPayButton.setEnabled(true);
                orderDetailActivity.saveAndPayButton.setText("✅ 保存修改并去付款");
                Toast.makeText(orderDetailActivity, "保存失败: " + error, Toast.LENGTH_LONG).show();
                break;
            }
            // Writes the looked-up postcode into postcodeView and, when it exists, also into
            // postcodeInput.
            case 12: {
                OrderDeleteCallback orderDeleteCallback = (OrderDeleteCallback) this.owner;
                String postcode = (String) this.payload;
                OrderDetailActivity orderDetailActivity = orderDeleteCallback.activity;
                orderDetailActivity.postcodeView.setText(postcode);
                TextView postcodeDisplayView = orderDetailActivity.postcodeInput;
                if (postcodeDisplayView != null) {
                    postcodeDisplayView.setText(postcode);
                }
                break;
            }
            // Shows the order-list load error in a short toast.
            case 13: {
                UiThreadResultCallback uiThreadResultCallback = (UiThreadResultCallback) this.owner;
                String error = (String) this.payload;
                Toast.makeText(uiThreadResultCallback.orderListActivity, "加载失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Rebuilds the order list and its selection map together, then redraws through
            // refreshList().
            case 14: {
                UiThreadResultCallback uiThreadResultCallback = (UiThreadResultCallback) this.owner;
                JSONArray orders = (JSONArray) this.payload;
                OrderListActivity orderListActivity = uiThreadResultCallback.orderListActivity;
                orderListActivity.orders.clear();
                HashMap selectedMap = orderListActivity.selectedMap;
                // Each order is keyed by order_no with FALSE, so all selections reset. Orders that
                // lack order_no, or share one, collapse onto a single key, which leaves the map
                // with fewer entries than the list.
                selectedMap.clear();
                for (int i = 0; i < orders.length(); i++) {
                    // The try sits inside the loop, so a bad element is logged and skipped while
                    // later orders still load. Case 3 behaves differently: there the first bad
                    // element ends the loop.
                    try {
                        JSONObject order = orders.getJSONObject(i);
                        orderListActivity.orders.add(order);
                        selectedMap.put(order.optString("order_no", ""), Boolean.FALSE);
                    } catch (Exception e) {
                        AppUtils.logError(e, new StringBuilder("Parse order error: "), "OrderList", e);
                    }
                }
                orderListActivity.refreshList();
                break;
            }
            // Shows an order deletion error from the list screen in a short toast.
            case 15: {
                UiThreadResultCallback uiThreadResultCallback = (UiThreadResultCallback) this.owner;
                String error = (String) this.payload;
                Toast.makeText(uiThreadResultCallback.orderListActivity, "删除失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Order submission failed on the pay screen: a long toast with the error, and the
            // submit view is re-enabled with its original label.
            case 16: {
                ViewGroupHelper submitFailCallback = (ViewGroupHelper) this.owner;
                String error = (String) this.payload;
                PayActivity payActivity = (PayActivity) submitFailCallback.container;
                Toast.makeText(payActivity, "提交失败: " + error, Toast.LENGTH_LONG).show();
                payActivity.submitView.setEnabled(true);
                payActivity.submitView.setText("提交订单");
                break;
            }
            // The payment request failed: the status line shows a network error and the error text
            // is toasted.
            case 17: {
                PaymentCallback paymentCallback = (PaymentCallback) this.owner;
                String error = (String) this.payload;
                PaymentActivity paymentActivity = paymentCallback.activity;
                paymentActivity.statusText.setText("网络错误");
                Toast.makeText(paymentActivity, error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Shows the payment QR code that the server returned as a Base64 image string.
            case 18: {
                PaymentCallback paymentCallback = (PaymentCallback) this.owner;
                JSONObject response = (JSONObject) this.payload;
                PaymentActivity paymentActivity = paymentCallback.activity;
                try {
                    // The response may wrap its fields in a "data" object or carry them at the top
                    // level. optJSONObject returns null when "data" is missing or not an object,
                    // and then the top level is used.
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        data = response;
                    }
                    String qrImage = data.optString("qr_image", "");
                    if (!qrImage.isEmpty()) {
                        // Strip a data-URI prefix such as "data:image/png;base64," before decoding
                        String base64 = qrImage.contains(",") ? qrImage.substring(qrImage.indexOf(",") + 1) : qrImage;
                        // Flag 0 is Base64.DEFAULT. Malformed Base64 throws and lands in the
                        // catch. Bytes that are not an image make decodeByteArray return null,
                        // which leaves the view without a bitmap.
                        byte[] decoded = Base64.decode(base64, 0);
                        paymentActivity.qrImage.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
                        paymentActivity.statusText.setText("请用支付宝扫码支付");
                    } else {
                        // An empty or missing qr_image counts as a generation failure and is shown
                        // as such.
                        paymentActivity.statusText.setText("生成失败，请重试");
                    }
                } catch (Exception e) {
                    paymentActivity.statusText.setText("二维码解析失败");
                    Toast.makeText(paymentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Handles a payment status check. A paid result ends polling and shows the result;
            // otherwise the user is told no payment was found.
            case 19: {
                PaymentCallback paymentCallback = (PaymentCallback) this.owner;
                JSONObject response = (JSONObject) this.payload;
                PaymentActivity paymentActivity = paymentCallback.activity;
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null) {
                        data = response;
                    }
                    // Any one of these counts as paid: a true "paid" flag, or status "paid",
                    // "shipped" or "completed". For example
                    // {"data":{"status":"shipped","total_amount":"12.50"}} passes and stores
                    // "12.50".
                    if (data.optBoolean("paid", false) || "paid".equals(data.optString("status")) || "shipped".equals(data.optString("status")) || "completed".equals(data.optString("status"))) {
                        String totalAmount = data.optString("total_amount", "");
                        if (totalAmount != null && !totalAmount.isEmpty()) {
                            paymentActivity.totalAmount = totalAmount;
                        }
                        // Removing the pending poll stops further scheduled checks. A poll already
                        // in flight can still deliver case 21, which is why that case tests
                        // paymentDone.
                        DispatchRunnable pollTask = paymentActivity.pollTask;
                        if (pollTask != null) {
                            paymentActivity.handler.removeCallbacks(pollTask);
                        }
                        // paymentDone is set before showResult(), so any later poll result (case
                        // 21) is ignored instead of showing the result a second time.
                        paymentActivity.paymentDone = true;
                        PaymentActivity.showResult(paymentActivity);
                    } else {
                        paymentActivity.statusText.setText("还未收到付款");
                        Toast.makeText(paymentActivity, "暂未查到付款记录", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) {
                    paymentActivity.statusText.setText("查询出错");
                }
                break;
            }
            // Shows a payment-screen message in a short toast.
            case 20: {
                PaymentCallback paymentCallback = (PaymentCallback) this.owner;
                String message = (String) this.payload;
                Toast.makeText(paymentCallback.activity, message, Toast.LENGTH_SHORT).show();
                break;
            }
            // Handles one periodic poll. The wrapper holds a DispatchRunnable whose target must be
            // the PaymentActivity. Nothing happens once paymentDone is already true.
            case 21: {
                TaggedWrapper wrapper = (TaggedWrapper) this.owner;
                JSONObject response = (JSONObject) this.payload;
                PaymentActivity paymentActivity = (PaymentActivity) ((DispatchRunnable) wrapper.value).target;
                if (!paymentActivity.paymentDone) {
                    try {
                        JSONObject data = response.optJSONObject("data");
                        if (data == null) {
                            data = response;
                        }
                        // Uses the same paid test as case 19. An unpaid result is silent here: no
                        // status text and no toast, unlike a manual check. Parse errors are
                        // swallowed too, so polling failures never reach the user.
                        if (data.optBoolean("paid", false) || "paid".equals(data.optString("status")) || "shipped".equals(data.optString("status")) || "completed".equals(data.optString("status"))) {
                            String totalAmount = data.optString("total_amount", "");
                            if (totalAmount != null && !totalAmount.isEmpty()) {
                                paymentActivity.totalAmount = totalAmount;
                            }
                            paymentActivity.paymentDone = true;
                            PaymentActivity.showResult(paymentActivity);
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            // The owner is the activity itself. A null bitmap, for example from a failed download,
            // leaves the current main image in place.
            case 22: {
                ProductDetailActivity productDetailActivity = (ProductDetailActivity) this.owner;
                Bitmap bitmap = (Bitmap) this.payload;
                if (bitmap != null) {
                    productDetailActivity.mainImageView.setImageBitmap(bitmap);
                }
                break;
            }
            // Adding to the cart failed: the add button is re-enabled so the user can retry, and
            // the error is toasted.
            case 23: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                String error = (String) this.payload;
                ProductDetailActivity productDetailActivity = productDetailCallback.activity;
                productDetailActivity.addToCartButton.setEnabled(true);
                Toast.makeText(productDetailActivity, "添加失败: " + error, Toast.LENGTH_SHORT).show();
                break;
            }
            // Renders product reviews from the payload array, one inflated row per review.
            case 24: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                JSONArray reviews = (JSONArray) this.payload;
                ProductDetailActivity productDetailActivity = productDetailCallback.activity;
                try {
                    LinearLayout reviewsContainer = (LinearLayout) productDetailActivity.findViewById(R.id.reviewsContainer);
                    TextView noReviewsText = (TextView) productDetailActivity.findViewById(R.id.noReviewsText);
                    // With no reviews, the container is hidden but not cleared, so rows from an
                    // earlier render stay inside it.
                    if (reviews.length() == 0) {
                        noReviewsText.setVisibility(View.VISIBLE);
                        reviewsContainer.setVisibility(View.GONE);
                    } else {
                        noReviewsText.setVisibility(View.GONE);
                        reviewsContainer.setVisibility(View.VISIBLE);
                        reviewsContainer.removeAllViews();
                        for (int i = 0; i < reviews.length(); i++) {
                            JSONObject review = reviews.getJSONObject(i);
                            // The row is inflated without a parent and then added, so it takes
                            // default layout params from the container.
                            View reviewView = productDetailActivity.getLayoutInflater().inflate(R.layout.item_review, (ViewGroup) null);
                            TextView userText = (TextView) reviewView.findViewById(R.id.reviewUserText);
                            TextView starsText = (TextView) reviewView.findViewById(R.id.reviewStarsText);
                            TextView contentText = (TextView) reviewView.findViewById(R.id.reviewContentText);
                            TextView replyText = (TextView) reviewView.findViewById(R.id.reviewReplyText);
                            TextView dateText = (TextView) reviewView.findViewById(R.id.reviewDateText);
                            userText.setText(review.optString("user_name", "匿名用户"));
                            // Missing ratings count as 5. Filled stars are followed by hollow ones
                            // up to five: rating 3 gives ★★★☆☆. A rating of 7 gives seven filled
                            // and no hollow; a negative rating gives five hollow.
                            int rating = review.optInt("rating", 5);
                            StringBuilder stars = new StringBuilder();
                            for (int star = 0; star < rating; star++) {
                                stars.append("★");
                            }
                            for (int star = rating; star < 5; star++) {
                                stars.append("☆");
                            }
                            starsText.setText(stars.toString());
                            contentText.setText(review.optString("content", ""));
                            dateText.setText(review.optString("created_at", ""));
                            String reply = review.optString("reply", "");
                            // The merchant reply row appears only when "reply" is non-empty and is
                            // hidden otherwise, so recycled layouts never show a stale reply.
                            if (!reply.isEmpty()) {
                                replyText.setVisibility(View.VISIBLE);
                                replyText.setText("商家回复: ".concat(reply));
                            } else {
                                replyText.setVisibility(View.GONE);
                            }
                            reviewsContainer.addView(reviewView);
                        }
                    }
                    break;
                } catch (Exception ignored) {
                    break;
                }
            }
            // Shows coupon badges on the product page. The payload is a list of coupon
            // JSONObjects. When extraContainer is null, nothing is done.
            case 25: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                ArrayList coupons = (ArrayList) this.payload;
                ProductDetailActivity productDetailActivity = productDetailCallback.activity;
                LinearLayout extraContainer = productDetailActivity.extraContainer;
                if (extraContainer != null) {
                    extraContainer.removeAllViews();
                    // An empty list hides the container after clearing it, so old badges never
                    // linger.
                    if (coupons.isEmpty()) {
                        productDetailActivity.extraContainer.setVisibility(View.GONE);
                    } else {
                        LinearLayout badgeRow = new LinearLayout(productDetailActivity);
                        badgeRow.setOrientation(0);
                        badgeRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        Iterator it = coupons.iterator();
                        while (it.hasNext()) {
                            JSONObject coupon = (JSONObject) it.next();
                            coupon.optString("title", "券");
                            double discount = coupon.optDouble("discount", 0.0d);
                            double minAmount = coupon.optDouble("min_amount", 0.0d);
                            // A positive minimum gives threshold text and otherwise a plain
                            // amount, both truncated to int. For example min 200 and discount 30
                            // give "满200减30"; min 0 and discount 5.9 give "¥5".
                            String badgeText = minAmount > 0.0d ? "满" + ((int) minAmount) + "减" + ((int) discount) : "¥" + ((int) discount);
                            TextView badgeView = new TextView(productDetailActivity);
                            badgeView.setText(badgeText);
                            badgeView.setTextColor(-1);
                            badgeView.setTextSize(10.0f);
                            badgeView.setPadding(10, 3, 10, 3);
                            badgeView.setBackgroundResource(R.drawable.bg_price_badge);
                            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(-2, -2);
                            badgeParams.setMargins(0, 0, 6, 0);
                            badgeView.setLayoutParams(badgeParams);
                            // All badges go into one horizontal row with a 6-pixel right margin
                            // each; the row does not wrap.
                            badgeRow.addView(badgeView);
                        }
                        productDetailActivity.extraContainer.addView(badgeRow);
                        productDetailActivity.extraContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                break;
            }
            // Copies product fields from the payload into the activity, then refreshes every
            // detail view that depends on them.
            case 26: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                JSONObject product = (JSONObject) this.payload;
                ProductDetailActivity activity = productDetailCallback.activity;
                try {
                    // Each text field falls back to the value the activity already holds, so
                    // absent keys keep what was there. Weight is the exception: it resets to 5.0
                    // when missing.
                    activity.productName = product.optString("name", activity.productName);
                    activity.productPrice = product.optString("price", activity.productPrice);
                    // basePrice takes the numeric "price" (0 when absent). The model builder
                    // shows it when the first model has no positive price.
                    activity.basePrice = product.optDouble("price", 0.0d);
                    activity.productWeight = product.optDouble("weight", 5.0d);
                    activity.productFeatures = product.optString("features", activity.productFeatures);
                    activity.productImage = product.optString("image_url", activity.productImage);
                    activity.productDetail = product.optString("detail", activity.productDetail);
                    activity.productBrand = product.optString("brand", activity.productBrand);
                    activity.productOrigin = product.optString("origin", activity.productOrigin);
                    activity.productInstallType = product.optString("install_type", activity.productInstallType);
                    activity.videoUrl = product.optString("video_url", activity.videoUrl);
                    // Visibility 0 is VISIBLE and 8 is GONE; the play button shows only when a
                    // video URL is set.
                    boolean hasVideo = activity.videoUrl != null && !activity.videoUrl.isEmpty();
                    ImageView videoPlayButton = activity.videoPlayButton;
                    if (videoPlayButton != null) {
                        videoPlayButton.setVisibility(hasVideo ? 0 : 8);
                    }
                    activity.nameView.setText(activity.productName);
                    String subtitle = product.optString("subtitle", "");
                    if (subtitle != null && !subtitle.isEmpty()) {
                        activity.subtitleView.setText(subtitle);
                        activity.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        activity.subtitleView.setVisibility(View.GONE);
                    }
                    activity.priceView.setText("¥" + activity.productPrice);
                    String features = activity.productFeatures;
                    if (features != null && !features.trim().isEmpty()) {
                        activity.featuresView.setText(activity.productFeatures);
                        activity.featuresContainer.setVisibility(View.VISIBLE);
                    } else {
                        activity.featuresContainer.setVisibility(View.GONE);
                    }
                    String detail = activity.productDetail;
                    // Empty detail shows a placeholder. A detail containing both "<" and ">" is
                    // treated as HTML and goes to the web view; anything else is shown as plain
                    // text. Even "a < b > c" counts as HTML under this test.
                    if (detail == null || detail.isEmpty()) {
                        activity.descriptionView.setText("暂无说明");
                        activity.descriptionView.setVisibility(View.VISIBLE);
                        activity.descriptionWebView.setVisibility(View.GONE);
                    } else if (activity.productDetail.contains("<") && activity.productDetail.contains(">")) {
                        // Detail looks like HTML: render it in the web view
                        activity.descriptionView.setVisibility(View.GONE);
                        activity.descriptionWebView.setVisibility(View.VISIBLE);
                        // The detail is wrapped in a page with UTF-8 charset and CSS that caps
                        // image width at the view. Its base URL is null, so relative links inside
                        // the detail have nothing specific to resolve against.
                        activity.descriptionWebView.loadDataWithBaseURL(null, "<html><head><meta charset='utf-8'><style>body{color:#B0B4D0;font-size:13px;line-height:1.7;padding:0;margin:0;background:transparent}img{max-width:100%!important;height:auto}</style></head><body>" + activity.productDetail + "</body></html>", "text/html", "utf-8", null);
                    } else {
                        activity.descriptionView.setVisibility(View.VISIBLE);
                        activity.descriptionWebView.setVisibility(View.GONE);
                        activity.descriptionView.setText(activity.productDetail);
                    }
                    String categoryName = product.optString("category_name", "");
                    if (categoryName != null && !categoryName.isEmpty()) {
                        activity.categoryView.setText("📂 ".concat(categoryName));
                        activity.categoryView.setVisibility(View.VISIBLE);
                    } else {
                        activity.categoryView.setVisibility(View.GONE);
                    }
                    String brand = activity.productBrand;
                    if (brand != null && !brand.isEmpty()) {
                        activity.brandView.setText("🏷 " + activity.productBrand);
                        activity.brandView.setVisibility(View.VISIBLE);
                    } else {
                        activity.brandView.setVisibility(View.GONE);
                    }
                    String origin = activity.productOrigin;
                    if (origin != null && !origin.isEmpty()) {
                        activity.originView.setText(activity.productOrigin);
                        activity.originView.setVisibility(View.VISIBLE);
                    } else {
                        activity.originView.setVisibility(View.GONE);
                    }
                    String installType = activity.productInstallType;
                    // Two known install values get fixed labels, and any other value is shown
                    // after a gear prefix; for example "wall" becomes "⚙️ wall".
                    if (installType == null || installType.isEmpty()) {
                        activity.installTypeView.setVisibility(View.GONE);
                    } else {
                        if (activity.productInstallType.equals("delivery")) {
                            installType = "🚚 送货安装";
                        } else if (activity.productInstallType.equals("self")) {
                            installType = "🔧 自行安装";
                        } else {
                            installType = "⚙️ ".concat(activity.productInstallType);
                        }
                        activity.installTypeView.setText(installType);
                        activity.installTypeView.setVisibility(View.VISIBLE);
                    }
                    // These calls run after basePrice and the text fields have been assigned
                    // above, so whatever they start sees the new product values.
                    ProductDetailActivity.loadProductModels(activity);
                    ProductDetailActivity.loadProductSpecs(activity);
                    // The image list is passed to the gallery as an intent extra before
                    // setupImageGallery() is called. An empty value leaves any existing extra
                    // unchanged.
                    String images = product.optString("images", "");
                    if (!images.isEmpty()) {
                        activity.getIntent().putExtra("product_images", images);
                    }
                    activity.setupImageGallery();
                    // -1 marks a missing key and hides the badge, while 0 is shown. The sales
                    // count below uses the same rule.
                    int stock = product.optInt("stock", -1);
                    if (stock >= 0) {
                        activity.badgeView.setText("库存 " + stock);
                        activity.badgeView.setVisibility(View.VISIBLE);
                    } else {
                        activity.badgeView.setVisibility(View.GONE);
                    }
                    int salesCount = product.optInt("sales_count", -1);
                    if (salesCount >= 0) {
                        activity.ratingView.setText("已售 " + salesCount);
                        activity.ratingView.setVisibility(View.VISIBLE);
                    } else {
                        activity.ratingView.setVisibility(View.GONE);
                    }
                    // Quantity, total price and favorite icon are refreshed last, so they use the
                    // price fields set above.
                    ProductDetailActivity.buildTechSpecs(activity, product);
                    activity.quantityView.setText(String.valueOf(activity.quantity));
                    activity.updateTotalPrice();
                    activity.updateFavoriteIcon();
                    break;
                } catch (Exception e) {
                    AppUtils.logError(e, new StringBuilder("Update detail error: "), "ACME_PRODUCT_DETAIL", e);
                    break;
                }
            }
            // Builds the model selector, two equal-width buttons per row, and preselects the first
            // named model.
            case 27: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                JSONArray models = (JSONArray) this.payload;
                ProductDetailActivity activity = productDetailCallback.activity;
                try {
                    if (models == null || models.length() == 0) {
                        // An empty or null array hides the whole model section without clearing
                        // innerLayout.
                        activity.wrapperLayout.setVisibility(View.GONE);
                    } else {
                        activity.wrapperLayout.setVisibility(View.VISIBLE);
                        activity.innerLayout.removeAllViews();
                        ArrayList modelButtons = new ArrayList();
                        LinearLayout row = null;
                        // Model buttons are laid out two per row
                        for (int i = 0; i < models.length(); i++) {
                            JSONObject model = models.getJSONObject(i);
                            String modelName = model.optString("model_name", "");
                            double modelPrice = model.optDouble("price", 0.0d);
                            // Models without a name are skipped and take no position. For example
                            // names ["A", "", "B", "C"] give rows [A, B] and [C, filler].
                            if (!modelName.isEmpty()) {
                                // pos counts the named models only. A new row starts at every even
                                // pos, so rows pair the named models 0 and 1, 2 and 3, and so on.
                                int pos = modelButtons.size();
                                if (pos % 2 == 0) {
                                    row = new LinearLayout(activity);
                                    row.setOrientation(0);
                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                                    rowParams.setMargins(0, 0, 0, activity.dp(6));
                                    row.setLayoutParams(rowParams);
                                    activity.innerLayout.addView(row);
                                }
                                Button button = new Button(activity);
                                button.setText(modelName);
                                button.setTextSize(12.0f);
                                button.setAllCaps(false);
                                button.setGravity(17);
                                button.setPadding(activity.dp(8), 0, activity.dp(8), 0);
                                button.setSingleLine(false);
                                button.setMaxLines(2);
                                button.setClickable(true);
                                button.setFocusable(true);
                                button.setFocusableInTouchMode(true);
                                // Width 0 with weight 1 splits each row into equal halves, and the
                                // inner 3dp margins form a 6dp gap between the pair.
                                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, activity.dp(44), 1.0f);
                                if (pos % 2 == 0) {
                                    buttonParams.setMargins(0, 0, activity.dp(3), 0);
                                } else {
                                    buttonParams.setMargins(activity.dp(3), 0, 0, 0);
                                }
                                button.setLayoutParams(buttonParams);
                                // The first named model starts selected. It sets selectedVariant and
                                // selectedModelPrice and shows its price, falling back to
                                // basePrice when the model price is 0 or missing.
                                if (pos == 0) {
                                    button.setBackgroundResource(R.drawable.tab_selected);
                                    button.setTextColor(-1);
                                    activity.selectedVariant = modelName;
                                    activity.selectedModelPrice = modelPrice;
                                    activity.updatePriceDisplay(modelPrice > 0.0d ? modelPrice : activity.basePrice);
                                } else {
                                    button.setBackgroundResource(R.drawable.tab_unselected);
                                    button.setTextColor(-7433550);
                                }
                                button.setOnTouchListener(new ScrollTouchListener(1));
                                // The listener gets the shared modelButtons list, which keeps
                                // filling as the loop continues, so by click time it holds every
                                // button; pos identifies this button within it.
                                button.setOnClickListener(new PriceOptionClickListener(activity, modelName, modelPrice, modelButtons, pos));
                                if (row != null) {
                                    row.addView(button);
                                }
                                modelButtons.add(button);
                            }
                        }
                        // Pad an odd last row so its single button keeps half width
                        if (modelButtons.size() % 2 != 0 && row != null) {
                            View filler = new View(activity);
                            filler.setLayoutParams(new LinearLayout.LayoutParams(0, activity.dp(44), 1.0f));
                            row.addView(filler);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logError(e, new StringBuilder("buildModelsFromApi error: "), "ACME_PRODUCT_DETAIL", e);
                    activity.wrapperLayout.setVisibility(View.GONE);
                }
                break;
            }
            // Builds the spec section. A value with a comma becomes an option group and any other
            // value an info chip; for example "Red,Blue" gives a group and "Steel" a chip. Specs
            // without a name are skipped.
            case 28: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                JSONArray specs = (JSONArray) this.payload;
                ProductDetailActivity activity = productDetailCallback.activity;
                try {
                    // An empty or null array hides the anchor container without clearing earlier
                    // spec views.
                    if (specs == null || specs.length() == 0) {
                        activity.anchorContainer.setVisibility(View.GONE);
                    } else {
                        activity.anchorContainer.setVisibility(View.VISIBLE);
                        activity.detailsContainer.removeAllViews();
                        for (int i = 0; i < specs.length(); i++) {
                            JSONObject spec = specs.getJSONObject(i);
                            String specName = spec.optString("spec_name", "");
                            String specValue = spec.optString("spec_value", "");
                            if (!specName.isEmpty()) {
                                if (specValue.contains(",")) {
                                    activity.addOptionGroup(specName, specValue);
                                } else {
                                    activity.addInfoChip(specName, specValue);
                                }
                            }
                        }
                        // A 4dp spacer is appended after the last spec.
                        View spacer = new Space(activity);
                        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, activity.dp(4)));
                        activity.detailsContainer.addView(spacer);
                        break;
                    }
                } catch (Exception e) {
                    AppUtils.logError(e, new StringBuilder("buildSpecsFromApi error: "), "ACME_PRODUCT_DETAIL", e);
                    activity.anchorContainer.setVisibility(View.GONE);
                    break;
                }
                break;
            }
            // Any kind outside 0 to 28 builds the region spinner. The placeholder entry takes
            // position 0, so spinner position n corresponds to regions[n - 1]. Regions with code
            // "CN" get an emoji prefix.
            default: {
                ProductDetailCallback productDetailCallback = (ProductDetailCallback) this.owner;
                JSONArray regions = (JSONArray) this.payload;
                ProductDetailActivity activity = productDetailCallback.activity;
                try {
                    ArrayList regionNames = new ArrayList();
                    regionNames.add("请选择地区");
                    for (int i = 0; i < regions.length(); i++) {
                        JSONObject region = regions.getJSONObject(i);
                        regionNames.add(("CN".equals(region.optString("region_code", "")) ? "🆓 " : "") + region.optString("region", ""));
                    }
                    ArrayAdapter regionAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, regionNames);
                    regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.specSpinner.setAdapter(regionAdapter);
                    // The selection listener is attached only after the adapter is set, so it sees
                    // the full placeholder-first list.
                    activity.specSpinner.setOnItemSelectedListener(new SpinnerSelectListener(0, activity));
                    break;
                } catch (Exception e) {
                    // On an exception the spinner keeps its previous adapter and only the message
                    // is logged.
                    Log.e("ACME_PRODUCT_DETAIL", "buildRegionSpinner error: " + e.getMessage());
                    break;
                }
            }
        }
    }
}
