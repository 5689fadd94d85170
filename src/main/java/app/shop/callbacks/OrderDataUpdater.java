/*
 * Carries one loaded order and, when run, writes it into the activity's fields and input views. It
 * splits a leading [region/method] tag off the address into the activity's region and method.
 * Those activity fields are what the order page's pickers and save handler read afterwards.
 */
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
    public final String totalAmount;
    public final String shippingFee;
    public final String address;
    public final String recipient;
    public final String phone;
    public final String itemsJson;

    public OrderDataUpdater( OrderDetailActivity activity, String totalAmount, String shippingFee,
                      String shippingMethodName, String address, String recipient, String phone,
                      String itemsJson, String createdAt) {
        this.activity = activity;
        this.totalAmount = totalAmount;
        this.shippingFee = shippingFee;
        this.address = address;
        this.recipient = recipient;
        this.phone = phone;
        this.itemsJson = itemsJson;
    }

    @Override
    public final void run() {
        int index = OrderDetailActivity.DEFAULT_INDEX;
        OrderDetailActivity activity = this.activity;
        // Null inputs become defaults, so the string calls below, such as startsWith on address,
        // never see null.
        activity.totalAmount = totalAmount == null ? "0" : totalAmount;
        activity.shippingFee = shippingFee != null ? shippingFee : "0";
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
            // activity.address keeps the tag and only the input view shows the stripped text. The
            // save handler rebuilds the tag from region and method.
            String cleanAddress = activity.address.substring(bracketEnd + 1).trim();
            activity.addressInput.setText(cleanAddress);
        } else {
            // An address without a tag resets region and method to these defaults; the region
            // matches the first entry of the region picker.
            activity.defaultRegion = "中国大陆";
            activity.defaultShippingMethod = "快递";
        }

        activity.regionValueView.setText(activity.defaultRegion);
        activity.shippingMethodValueView.setText(activity.defaultShippingMethod);
        activity.contactSection.setVisibility(View.VISIBLE);
    }
}
