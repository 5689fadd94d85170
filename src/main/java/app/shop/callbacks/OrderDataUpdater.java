package app.shop.callbacks;

import android.view.View;

import com.telvario.shop.OrderDetailActivity;

/**
 * Runnable dispatched on the UI thread to populate an {@link OrderDetailActivity} with
 * loaded order data. Missing values default to {@code "0"}, empty or {@code "[]"}; the
 * shipping region and method are read from the {@code [region/method]} prefix of the
 * address, and the contact section is made visible.
 */
public final class OrderDataUpdater implements Runnable {
    public final OrderDetailActivity activity;
    public final String price;
    public final String discount;
    public final String address;
    public final String recipient;
    public final String phone;
    public final String itemsJson;

    public OrderDataUpdater( OrderDetailActivity activity, String shipping, String total,
                      String arg3, String address, String recipient, String phone,
                      String itemsJson, String arg8) {
        this.activity = activity;
        this.price = shipping;
        this.discount = total;
        this.address = address;
        this.recipient = recipient;
        this.phone = phone;
        this.itemsJson = itemsJson;
    }

    @Override
    public final void run() {
        int index = OrderDetailActivity.DEFAULT_INDEX;
        OrderDetailActivity activity = this.activity;
        activity.shippingFee = price == null ? "0" : price;
        activity.totalAmount = discount != null ? discount : "0";
        activity.address = address == null ? "" : address;
        activity.receiverName = recipient == null ? "" : recipient;
        activity.receiverPhone = phone == null ? "" : phone;
        activity.itemsJson = itemsJson == null ? "[]" : itemsJson;

        activity.receiverNameInput.setText(activity.receiverName);
        activity.receiverPhoneInput.setText(activity.receiverPhone);
        activity.addressInput.setText(activity.address);

        // Parse shipping region and method from address tag: [region/method]
        if (activity.address.startsWith("[") && activity.address.contains("]")) {
            int bracketEnd = activity.address.indexOf("]");
            String tagContent = activity.address.substring(1, bracketEnd);
            if (tagContent.contains("/")) {
                String[] parts = tagContent.split("/", -1);
                activity.defaultRegion = parts[0].trim();
                activity.defaultShippingMethod = parts[1].trim();
            }
            String cleanAddress = activity.address.substring(bracketEnd + 1).trim();
            activity.addressInput.setText(cleanAddress);
        } else {
            activity.defaultRegion = "中国大陆";
            activity.defaultShippingMethod = "快递";
        }

        activity.shippingMethodValueView.setText(activity.defaultRegion);
        activity.regionValueView.setText(activity.defaultShippingMethod);
        activity.contactSection.setVisibility(View.VISIBLE);
    }
}
