/*
 * Copies profile values loaded by PayCallback mode 0 into the PayActivity inputs; it touches
 * views, so it is posted with runOnUiThread.
 */
package app.shop.callbacks;

import com.telvario.shop.PayActivity;

/** Fills the PayActivity user info fields loaded from the server, on the UI thread */
public final class UserInfoFiller implements Runnable {
    public final PayCallback owner;
    public final String name, phone, landline, address;

    public UserInfoFiller(PayCallback owner, String name, String phone, String landline, String address) {
        this.owner = owner; this.name = name; this.phone = phone;
        this.landline = landline; this.address = address;
    }

    @Override
    public void run() {
        PayActivity activity = owner.activity;
        // Empty values are skipped, so inputs that already hold text keep it.
        if (!name.isEmpty()) activity.nameInput.setText(name);
        if (!phone.isEmpty()) activity.phoneInput.setText(phone);
        if (!landline.isEmpty()) activity.landlineInput.setText(landline);
        if (!address.isEmpty()) activity.addressInput.setText(address);
    }
}
