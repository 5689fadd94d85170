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
        PayActivity a = owner.activity;
        if (!name.isEmpty()) a.nameInput.setText(name);
        if (!phone.isEmpty()) a.phoneInput.setText(phone);
        if (!landline.isEmpty()) a.landlineInput.setText(landline);
        if (!address.isEmpty()) a.addressInput.setText(address);
    }
}
