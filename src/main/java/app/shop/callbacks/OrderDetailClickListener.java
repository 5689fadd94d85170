/*
 * Handles the order page's buttons, with action fixed at construction. 0 goes back, 1 queries
 * tracking, 2 and 3 open single-choice pickers for region and method, 4 confirms deletion, and any
 * other value saves the edited contact details. Each picker shares an int[1] between a
 * SelectionListener, which records every tap, and a ChoiceDialogListener, which applies the
 * recorded index when the positive button is pressed. Saving recomputes the shipping fee and total
 * from the current region and method before posting the update.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.Toast;

import app.fonts.DialogBuilder;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.shop.AppUtils;
import app.ui.DialogParams;
import com.telvario.shop.OrderDetailActivity;
import com.telvario.shop.R;

import org.json.JSONObject;

/**
 * Handles clicks on the order detail page: going back, tracking query, shipping region
 * and shipping method pickers, delete confirmation, and saving the edited address.
 */
public final class OrderDetailClickListener implements View.OnClickListener {
    public final int action;
    public final OrderDetailActivity activity;

    public OrderDetailClickListener(OrderDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        OrderDetailActivity activity = this.activity;
        switch (action) {
            case 0:
                int index_0 = OrderDetailActivity.DEFAULT_INDEX;
                activity.returnToOrderList();
                break;
            case 1:
                int index_1 = OrderDetailActivity.DEFAULT_INDEX;
                activity.queryTracking();
                break;
            case 2:
                int index_2 = OrderDetailActivity.DEFAULT_INDEX;

                String[] regions = new String[] { "中国大陆", "台湾", "香港", "马来西亚", "新加坡", "全球通" };
                // A single-element array lets the dialog listeners write the index back. It starts
                // at 0, so a region not in the list preselects the first entry.
                int[] selectedRegion = { 0 };
                for (int i = 0; i < regions.length; i++) {
                    if (regions[i].equals(activity.defaultRegion)) {
                        selectedRegion[0] = i;
                        break;
                    }
                }

                DialogBuilder regionBuilder = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams regionParams = (DialogParams) regionBuilder.data;
                regionParams.title = "选择配送区域";

                int checkedRegion = selectedRegion[0];
                // selectedRegion[0] changes on every tap but is read only by the positive button's
                // listener, so cancelling leaves the activity unchanged.
                SelectionListener regionSelectListener = new SelectionListener(selectedRegion, 0);

                regionParams.items = regions;
                regionParams.itemsListener = regionSelectListener;
                regionParams.checkedItem = checkedRegion;
                regionParams.singleChoice = true;

                // Mode 1 also replaces the shipping method with the first carrier option of the
                // newly chosen region.
                ChoiceDialogListener regionConfirmListener = new ChoiceDialogListener(activity, regions, selectedRegion, 1);

                regionParams.positiveText = "确定";
                regionParams.positiveListener = regionConfirmListener;
                regionParams.negativeText = "取消";

                regionBuilder.buildDialog().show();
                break;
            case 3:
                // The options depend on the current region, so this list is rebuilt on every
                // click. A method that is not in it preselects index 0.
                String[] methods = OrderDetailActivity.getCarrierOptions(activity.defaultRegion).toArray(new String[0]);

                int[] selectedMethod = { 0 };
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].equals(activity.defaultShippingMethod)) {
                        selectedMethod[0] = i;
                        break;
                    }
                }

                DialogBuilder methodBuilder = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams methodParams = (DialogParams) methodBuilder.data;
                methodParams.title = "选择配送方式";

                int checkedMethod = selectedMethod[0];
                SelectionListener methodSelectListener = new SelectionListener(selectedMethod, 1);

                methodParams.items = methods;
                methodParams.itemsListener = methodSelectListener;
                methodParams.checkedItem = checkedMethod;
                methodParams.singleChoice = true;

                ChoiceDialogListener methodConfirmListener = new ChoiceDialogListener(activity, methods, selectedMethod, 0);

                methodParams.positiveText = "确定";
                methodParams.positiveListener = methodConfirmListener;
                methodParams.negativeText = "取消";

                methodBuilder.buildDialog().show();
                break;
            case 4:
                int deleteIndex = OrderDetailActivity.DEFAULT_INDEX;

                DialogBuilder deleteBuilder = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams deleteParams = (DialogParams) deleteBuilder.data;
                deleteParams.title = "确认删除";
                deleteParams.message = "确定要删除这个订单吗？删除后数据不可恢复。";

                // Mode 0 sends the delete request only after the user presses the positive button.
                ConfirmDialogListener confirmListener = new ConfirmDialogListener(activity, 0);

                deleteParams.positiveText = "确定删除";
                deleteParams.positiveListener = confirmListener;
                deleteParams.negativeText = "取消";

                deleteBuilder.buildDialog().show();
                break;
            default:
                String newName = AppUtils.textOf(activity.receiverNameInput);
                String newPhone = AppUtils.textOf(activity.receiverPhoneInput);
                String newAddress = AppUtils.textOf(activity.addressInput);
                // Fields are checked in the order name, phone, address, and only the first empty
                // one gets a toast. No request is sent until all three are filled.
                if (newName.isEmpty()) {
                    Toast.makeText(activity, "请填写收件人姓名", Toast.LENGTH_SHORT).show();
                } else if (newPhone.isEmpty()) {
                    Toast.makeText(activity, "请填写联系电话", Toast.LENGTH_SHORT).show();
                } else if (newAddress.isEmpty()) {
                    Toast.makeText(activity, "请填写收货地址", Toast.LENGTH_SHORT).show();
                } else {
                    // Builds the same [region/method] prefix that OrderDataUpdater parses back
                    // out. For example, region 香港, method 陆运 and address "1 Main Rd" give "[香港/陆运]
                    // 1 Main Rd".
                    String newAddressTag = "[" + activity.defaultRegion + "/" + activity.defaultShippingMethod + "] ";
                    String fullFormattedAddress = newAddressTag + newAddress;

                    int newShippingFee = 0;
                    String region = activity.defaultRegion;
                    String method = activity.defaultShippingMethod;

                    // Fee table: regions containing 中国 cost 0 by 快递 and 15 otherwise. 台湾 costs 25
                    // by 海运, else 40; 香港 costs 30 by 陆运, else 45. 马来西亚 and 新加坡 cost 40 by 国际物流,
                    // else 60, and every other region, including 全球通, costs 50 by 国际物流, else 80.
                    if (region.contains("中国")) {
                        if ("快递".equals(method)) newShippingFee = 0;
                        else newShippingFee = 15;
                    } else if ("台湾".equals(region)) {
                        if ("海运".equals(method)) newShippingFee = 25;
                        else newShippingFee = 40;
                    } else if ("香港".equals(region)) {
                        if ("陆运".equals(method)) newShippingFee = 30;
                        else newShippingFee = 45;
                    } else if ("马来西亚".equals(region) || "新加坡".equals(region)) {
                        if ("国际物流".equals(method)) newShippingFee = 40;
                        else newShippingFee = 60;
                    } else {
                        if ("国际物流".equals(method)) newShippingFee = 50;
                        else newShippingFee = 80;
                    }

                    // The goods amount is the old total minus the old fee, clamped at 0; total
                    // "118.00" and fee "15" give 103.0. If parsing throws, it stays 0 and the new
                    // total is just the new fee.
                    double goodsAmount = 0.0;
                    try {
                        goodsAmount = Double.parseDouble(activity.totalAmount != null ? activity.totalAmount : "0")
                                - (activity.shippingFee != null && !activity.shippingFee.isEmpty() ? Double.parseDouble(activity.shippingFee) : 0.0);
                        goodsAmount = Math.max(0, goodsAmount);
                    } catch (Exception ignored) {}

                    double newTotalAmountValue = goodsAmount + newShippingFee;
                    // Continuing the example, 103.0 plus a fee of 40 formats as "143.00".
                    String newTotalAmount = String.format("%.2f", newTotalAmountValue);

                    // The button stays disabled while the save runs; the catch below re-enables it
                    // if building the request throws.
                    activity.saveAndPayButton.setEnabled(false);
                    activity.saveAndPayButton.setText("⏳ 保存中...");

                    try {
                        JSONObject updateBody = new JSONObject();
                        updateBody.put("order_no", activity.orderNo);
                        updateBody.put("user_name", newName);
                        updateBody.put("user_phone", newPhone);
                        updateBody.put("address", fullFormattedAddress);
                        updateBody.put("landline", activity.postcodeInput.getText().toString().trim());
                        updateBody.put("shipping_region", activity.defaultRegion);
                        updateBody.put("shipping_method", activity.defaultShippingMethod);
                        // This field carries a fee label: "免运费" when the fee is zero, otherwise ¥
                        // plus the fee, e.g. "¥40".
                        updateBody.put("shipping_method_name", newShippingFee <= 0 ? "免运费" : "¥" + newShippingFee);
                        updateBody.put("total_amount", newTotalAmount);
                        updateBody.put("shipping_fee", newShippingFee);

                        ApiClient apiClient = ApiClient.getInstance();
                        // ImageHelperCallback kind 1 receives the new fee, total and tagged
                        // address for its follow-up after a successful save.
                        ResultCallback callback = new ImageHelperCallback(activity, newShippingFee, newTotalAmount, fullFormattedAddress);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(ApiClient.BASE_URL + "/api/order/update");
                        requestBuilder.method("POST", RequestBody.create(updateBody.toString(), ApiClient.JSON_MEDIA_TYPE));
                        apiClient.executeObjectRequest(requestBuilder.build(), callback);
                    } catch (Exception e) {
                        activity.saveAndPayButton.setEnabled(true);
                        activity.saveAndPayButton.setText("✅ 保存修改并去付款");
                        Toast.makeText(activity, "保存异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
