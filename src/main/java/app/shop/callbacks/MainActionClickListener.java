/*
 * Carries out the actions of a menu dialog, chosen by mode, and every mode dismisses that dialog.
 * Mode 0 logs out, 1 opens a registration form, and 2 starts WeChat sign-in. Modes 3 to 6 open the
 * order list, and any other value opens an address editor wired to AddressSaveListener and
 * DialogDismissListener. Failed paths hand follow-up work to MainActivityTask after 500 ms.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public final class MainActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public final Dialog dialog;

    public final int mode;
    public MainActionClickListener(MainActivity activity, Dialog dialog,int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        switch (mode){
            case 0:
                // Each profile key is overwritten with an empty value and the live loggedIn flag
                // is cleared, so stored and in-memory state both say logged out. The empty user_id
                // is what later makes the address editor refuse to open.
                activity.prefs.edit()
                        .putBoolean("logged_in", false)
                        .putString("user_id", "")
                        .putString("phone", "")
                        .putString("name", "")
                        .putString("address", "")
                        .apply();
                activity.loggedIn = false;

                dialog.dismiss();
                Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();

                // Restores the home screen's banner, hot-search title, search field and product
                // grid. The profile button gets full alpha while favorites and orders are dimmed
                // to 0.6, and products are reloaded with an empty query.
                activity.findViewById(R.id.banner).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.searchHotTitle).setVisibility(View.VISIBLE);
                activity.searchInput.setVisibility(View.VISIBLE);
                activity.productGrid.setVisibility(View.VISIBLE);
                activity.profileButton.setAlpha(1.0f);
                activity.favoriteButton.setAlpha(0.6f);
                activity.orderButton.setAlpha(0.6f);
                activity.loadProducts("");
                // Posted on the content view with a 500 ms delay, the task runs on the UI thread
                // only after this handler and the dismiss have returned.
                activity.findViewById(android.R.id.content).postDelayed(new MainActivityTask(activity,0), 500);
                break;
            case 1:
                dialog.dismiss();
                // emailMode is read once here, so the register form keeps the login type that was
                // active when it opened.
                boolean emailMode = activity.emailMode;
                try {
                    Dialog regDialog = new Dialog(activity);
                    regDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    regDialog.setContentView(R.layout.dialog_register);
                    regDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    regDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    regDialog.setCancelable(true);

                    // The register layout also carries login controls. Hiding the login link,
                    // WeChat button, tabs and hint and showing the name row turns it into a
                    // sign-up form.
                    regDialog.findViewById(R.id.reg_login_link).setVisibility(View.GONE);
                    regDialog.findViewById(R.id.reg_wechat_login).setVisibility(View.GONE);
                    regDialog.findViewById(R.id.reg_login_tabs).setVisibility(View.GONE);
                    regDialog.findViewById(R.id.reg_login_hint).setVisibility(View.GONE);
                    ((LinearLayout) regDialog.findViewById(R.id.reg_name_row)).setVisibility(View.VISIBLE);

                    final EditText nameInput = regDialog.findViewById(R.id.reg_name_input);
                    final EditText accountInput = regDialog.findViewById(R.id.reg_account_input);
                    final EditText codeInput = regDialog.findViewById(R.id.reg_code_input);
                    final TextView sendCodeButton = regDialog.findViewById(R.id.reg_send_code);
                    final TextView registerButton = regDialog.findViewById(R.id.reg_submit);
                    final TextView accountLabel = regDialog.findViewById(R.id.reg_account_label);

                    ((TextView) regDialog.findViewById(R.id.reg_title)).setText("注册");
                    accountLabel.setText(emailMode ? "邮箱地址" : "手机号");
                    accountInput.setHint(emailMode ? "输入邮箱" : "输入手机号");
                    registerButton.setText("注 册");

                    // Both listeners get the same account field and emailMode, so the code is
                    // requested for the same account that registration submits.
                    sendCodeButton.setOnClickListener(new CodeSendClickListener(activity, accountInput, emailMode, sendCodeButton));
                    registerButton.setOnClickListener(new RegisterClickListener(activity, accountInput, codeInput, emailMode, registerButton, nameInput, regDialog));
                    regDialog.show();
                } catch (Exception e) {
                    android.util.Log.e("ACME", "showRegisterDialog error: " + e.getMessage(), e);
                }
                break;
            case 2:
                dialog.dismiss();
                // Creates the helper with this activity if nothing has set it yet, so getInstance
                // below returns a helper.
                if (WeChatLoginHelper.instance == null) WeChatLoginHelper.instance = new WeChatLoginHelper(activity);
                IWXAPI api = WeChatLoginHelper.getInstance().api;
                // Without an API object or an installed WeChat app, a toast is shown and the home
                // views are made visible again.
                if (api == null || !api.isWXAppInstalled()) {
                    Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
                    activity.findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.searchHotTitle).setVisibility(View.VISIBLE);
                    activity.searchInput.setVisibility(View.VISIBLE);
                    activity.productGrid.setVisibility(View.VISIBLE);
                } else {
                    boolean sent = false;
                    IWXAPI loginApi = WeChatLoginHelper.getInstance().api;
                    if (loginApi == null) {
                        Log.e("WeChatLoginHelper", "WXAPI not initialized");
                    } else if (loginApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // Appending the current time gives each request a distinct state value.
                        req.state = "acme_login_" + System.currentTimeMillis();
                        sent = loginApi.sendReq(req);
                        Log.d("WeChatLoginHelper", "WeChat sendReq result: " + sent);
                    } else {
                        Log.e("WeChatLoginHelper", "WeChat not installed");
                    }
                    // When sendReq returns false, a long toast points at the signature setup and
                    // MainActivityTask mode 1 runs after 500 ms on the main looper.
                    if (!sent) {
                        Toast.makeText(activity, "微信登录发起失败，请检查微信签名配置", Toast.LENGTH_LONG).show();
                        new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(activity,1), 500);
                    }
                }
                break;
            case 3:
                dialog.dismiss();
                // Modes 3 to 5 differ only in the default_tab extra: pending, shipped or
                // completed. Mode 6 sends none.
                Intent pendingIntent = new Intent(activity, OrderListActivity.class);
                pendingIntent.putExtra("default_tab", "pending");
                activity.startActivity(pendingIntent);
                break;
            case 4:
                dialog.dismiss();
                Intent shippedIntent = new Intent(activity, OrderListActivity.class);
                shippedIntent.putExtra("default_tab", "shipped");
                activity.startActivity(shippedIntent);
                break;
            case 5:
                dialog.dismiss();
                Intent completedIntent = new Intent(activity, OrderListActivity.class);
                completedIntent.putExtra("default_tab", "completed");
                activity.startActivity(completedIntent);
                break;
            case 6:
                dialog.dismiss();
                Intent allIntent = new Intent(activity, OrderListActivity.class);
                activity.startActivity(allIntent);
                break;
            default:
                dialog.dismiss();
                try {
                    // An empty user_id means nobody is logged in. The break then leaves the switch
                    // after just a toast.
                    final String userId = activity.prefs.getString("user_id", "");
                    if (userId.isEmpty()) {
                        Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    final Dialog addressDialog = new Dialog(activity);
                    addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addressDialog.setContentView(R.layout.dialog_address_form);
                    addressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    addressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addressDialog.setCancelable(true);

                    // The address is edited in the field with id receiverName. It is prefilled
                    // with the stored address, with the cursor placed after its last character.
                    final EditText addressInput = addressDialog.findViewById(R.id.receiverName);
                    final TextView confirmBtn = addressDialog.findViewById(R.id.confirmButton);
                    final TextView closeBtn = addressDialog.findViewById(R.id.closeButton);

                    final String currentAddress = activity.prefs.getString("address", "");
                    addressInput.setText(currentAddress);
                    addressInput.setSelection(currentAddress.length());

                    // Confirm hands the field, user id and this dialog to AddressSaveListener.
                    // Close uses DialogDismissListener, which dismisses in every mode.
                    confirmBtn.setOnClickListener(new AddressSaveListener(activity,addressInput, userId, addressDialog ));
                    closeBtn.setOnClickListener(new DialogDismissListener(addressDialog,1));
                    addressDialog.show();
                } catch (Exception e) {
                    android.util.Log.e("ACME", "showAddressListDialog error: " + e.getMessage(), e);
                }
                break;
        }
    }
}
