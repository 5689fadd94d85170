/*
 * Saves a shipping address typed into a dialog. Empty input only shows a toast. Otherwise the
 * address is written to the activity's preferences and sent through updateUser with the name and
 * phone already stored there, and an ActivityHolder built from the activity and dialog serves as
 * the callback.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.fonts.ActivityHolder;
import app.shop.AppUtils;

import com.telvario.shop.MainActivity;

public final class AddressSaveListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText addressInput;
    public final String userId;

    public final Dialog dialog;
    public AddressSaveListener(MainActivity activity, EditText addressInput, String userId, Dialog dialog) {
        this.activity = activity;
        this.addressInput = addressInput;
        this.userId = userId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String newAddress = AppUtils.textOf(addressInput);
        if (newAddress.isEmpty()) {
            Toast.makeText(activity, "请输入收货地址", Toast.LENGTH_SHORT).show();
        } else {
            activity.prefs.edit().putString("address", newAddress).apply();
            // Name and phone are read back from preferences, defaulting to empty strings, because
            // updateUser is passed them alongside the new address.
            String currentName = activity.prefs.getString("name", "");
            String currentPhone = activity.prefs.getString("phone", "");
            ApiClient.getInstance().updateUser(userId, currentName, currentPhone, newAddress, "", new ActivityHolder(activity,dialog,2,false));
        }
    }
}
