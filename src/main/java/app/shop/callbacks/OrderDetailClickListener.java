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

                String[] shippings = new String[] { "中国大陆", "台湾", "香港", "马来西亚", "新加坡", "全球通" };
                int[] selectedShippings = { 0 };
                for (int i = 0; i < shippings.length; i++) {
                    if (shippings[i].equals(activity.defaultRegion)) {
                        selectedShippings[0] = i;
                        break;
                    }
                }

                DialogBuilder shippingsDial = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams params_Shippings = (DialogParams) shippingsDial.data;
                params_Shippings.title = "选择配送区域";

                int toSelect_3 = selectedShippings[0];
                SelectionListener listener_3_1 = new SelectionListener(selectedShippings, 0);

                params_Shippings.items = shippings;
                params_Shippings.itemsListener = listener_3_1;
                params_Shippings.checkedItem = toSelect_3;
                params_Shippings.singleChoice = true;

                ChoiceDialogListener listener_3_2 = new ChoiceDialogListener(activity, shippings, selectedShippings, 1);

                params_Shippings.positiveText = "确定";
                params_Shippings.positiveListener = listener_3_2;
                params_Shippings.negativeText = "取消";

                shippingsDial.buildDialog().show();
                break;
            case 3:
                String[] methods = OrderDetailActivity.getCarrierOptions(activity.defaultRegion).toArray(new String[0]);

                int[] selectedMethod = { 0 };
                for (int i = 0; i < methods.length; i++) {
                    if (methods[i].equals(activity.defaultShippingMethod)) {
                        selectedMethod[0] = i;
                        break;
                    }
                }

                DialogBuilder dialog4 = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams params4 = (DialogParams) dialog4.data;
                params4.title = "选择配送方式";

                int toSelect_4 = selectedMethod[0];
                SelectionListener listener4_1 = new SelectionListener(selectedMethod, 1);

                params4.items = methods;
                params4.itemsListener = listener4_1;
                params4.checkedItem = toSelect_4;
                params4.singleChoice = true;

                ChoiceDialogListener listener4_2 = new ChoiceDialogListener(activity, methods, selectedMethod, 0);

                params4.positiveText = "确定";
                params4.positiveListener = listener4_2;
                params4.negativeText = "取消";

                dialog4.buildDialog().show();
                break;
            case 4:
                int deleteIndex = OrderDetailActivity.DEFAULT_INDEX;

                DialogBuilder dialog5 = new DialogBuilder(activity, R.style.PickerDialogTheme);
                DialogParams params5 = (DialogParams) dialog5.data;
                params5.title = "确认删除";
                params5.message = "确定要删除这个订单吗？删除后数据不可恢复。";

                ConfirmDialogListener confirmListener = new ConfirmDialogListener(activity, 0);

                params5.positiveText = "确定删除";
                params5.positiveListener = confirmListener;
                params5.negativeText = "取消";

                dialog5.buildDialog().show();
                break;
            default:
                String newName = AppUtils.textOf(activity.receiverNameInput);
                String newPhone = AppUtils.textOf(activity.receiverPhoneInput);
                String newAddress = AppUtils.textOf(activity.addressInput);
                if (newName.isEmpty()) {
                    Toast.makeText(activity, "请填写收件人姓名", Toast.LENGTH_SHORT).show();
                } else if (newPhone.isEmpty()) {
                    Toast.makeText(activity, "请填写联系电话", Toast.LENGTH_SHORT).show();
                } else if (newAddress.isEmpty()) {
                    Toast.makeText(activity, "请填写收货地址", Toast.LENGTH_SHORT).show();
                } else {
                    String newAddressTag = "[" + activity.defaultRegion + "/" + activity.defaultShippingMethod + "] ";
                    String fullFormattedAddress = newAddressTag + newAddress;

                    int newShippingFee = 0;
                    String region = activity.defaultRegion;
                    String method = activity.defaultShippingMethod;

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

                    double currentShippingFee = 0.0;
                    try {
                        currentShippingFee = Double.parseDouble(activity.shippingFee != null ? activity.shippingFee : "0")
                                - (activity.totalAmount != null && !activity.totalAmount.isEmpty() ? Double.parseDouble(activity.totalAmount) : 0.0);
                        currentShippingFee = Math.max(0, currentShippingFee);
                    } catch (Exception ignored) {}

                    double newTotalAmountValue = currentShippingFee + newShippingFee;
                    String newTotalAmount = String.format("%.2f", newTotalAmountValue);

                    activity.addressEditButton.setEnabled(false);
                    activity.addressEditButton.setText("⏳ 保存中...");

                    try {
                        JSONObject updateBody = new JSONObject();
                        updateBody.put("order_no", activity.orderNo);
                        updateBody.put("user_name", newName);
                        updateBody.put("user_phone", newPhone);
                        updateBody.put("address", fullFormattedAddress);
                        updateBody.put("landline", activity.postcodeInput.getText().toString().trim());
                        updateBody.put("shipping_region", activity.defaultRegion);
                        updateBody.put("shipping_method", activity.defaultShippingMethod);
                        updateBody.put("shipping_method_name", newShippingFee <= 0 ? "免运费" : "¥" + newShippingFee);
                        updateBody.put("total_amount", newTotalAmount);
                        updateBody.put("shipping_fee", newShippingFee);

                        ApiClient api = ApiClient.getInstance();
                        ResultCallback callback = new ImageHelperCallback(activity, newShippingFee, newTotalAmount, fullFormattedAddress);
                        Request.Builder request = new Request.Builder();
                        request.url(ApiClient.BASE_URL + "/api/order/update");
                        request.method("POST", RequestBody.create(updateBody.toString(), ApiClient.JSON_MEDIA_TYPE));
                        api.executeObjectRequest(request.build(), callback);
                    } catch (Exception e) {
                        activity.addressEditButton.setEnabled(true);
                        activity.addressEditButton.setText("✅ 保存修改并去付款");
                        Toast.makeText(activity, "保存异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
