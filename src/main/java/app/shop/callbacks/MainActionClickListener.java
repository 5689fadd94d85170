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
        MainActivity activity1 = activity;

        Dialog dialog1 = dialog;

        switch (mode){
            case 0:
                activity1.prefs.edit()
                        .putBoolean("logged_in", false)
                        .putString("user_id", "")
                        .putString("phone", "")
                        .putString("name", "")
                        .putString("address", "")
                        .apply();
                activity1.loggedIn = false;

                dialog1.dismiss();
                Toast.makeText(activity1, "已退出登录", Toast.LENGTH_SHORT).show();

                activity1.findViewById(R.id.banner).setVisibility(View.VISIBLE);
                activity1.findViewById(R.id.searchHotTitle).setVisibility(View.VISIBLE);
                activity1.searchInput.setVisibility(View.VISIBLE);
                activity1.productGrid.setVisibility(View.VISIBLE);
                activity1.profileButton.setAlpha(1.0f);
                activity1.favoriteButton.setAlpha(0.6f);
                activity1.orderButton.setAlpha(0.6f);
                activity1.loadProducts("");
                activity1.findViewById(android.R.id.content).postDelayed(new MainActivityTask(activity1,0), 500);
                break;
            case 1:
                dialog1.dismiss();
                boolean emailMode = activity1.emailMode;
                try {
                    Dialog regDialog = new Dialog(activity1);
                    regDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    regDialog.setContentView(R.layout.dialog_register);
                    regDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    regDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    regDialog.setCancelable(true);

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

                    sendCodeButton.setOnClickListener(new CodeSendClickListener(activity1, accountInput, emailMode, sendCodeButton));
                    registerButton.setOnClickListener(new RegisterClickListener(activity1, accountInput, codeInput, emailMode, registerButton, nameInput, regDialog));
                    regDialog.show();
                } catch (Exception e) {
                    android.util.Log.e("ACME", "showRegisterDialog error: " + e.getMessage(), e);
                }
                break;
            case 2:
                dialog1.dismiss();
                if (WeChatLoginHelper.instance == null) WeChatLoginHelper.instance = new WeChatLoginHelper(activity1);
                IWXAPI api = WeChatLoginHelper.getInstance().api;
                if (api == null || !api.isWXAppInstalled()) {
                    Toast.makeText(activity1, "请先安装微信", Toast.LENGTH_SHORT).show();
                    activity1.findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    activity1.findViewById(R.id.searchHotTitle).setVisibility(View.VISIBLE);
                    activity1.searchInput.setVisibility(View.VISIBLE);
                    activity1.productGrid.setVisibility(View.VISIBLE);
                } else {
                    boolean sent = false;
                    IWXAPI loginApi = WeChatLoginHelper.getInstance().api;
                    if (loginApi == null) {
                        Log.e("WeChatLoginHelper", "WXAPI not initialized");
                    } else if (loginApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "acme_login_" + System.currentTimeMillis();
                        sent = loginApi.sendReq(req);
                        Log.d("WeChatLoginHelper", "WeChat sendReq result: " + sent);
                    } else {
                        Log.e("WeChatLoginHelper", "WeChat not installed");
                    }
                    if (!sent) {
                        Toast.makeText(activity1, "微信登录发起失败，请检查微信签名配置", Toast.LENGTH_LONG).show();
                        new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(activity1,1), 500);
                    }
                }
                break;
            case 3:
                dialog1.dismiss();
                Intent pendingIntent = new Intent(activity1, OrderListActivity.class);
                pendingIntent.putExtra("default_tab", "pending");
                activity1.startActivity(pendingIntent);
                break;
            case 4:
                dialog1.dismiss();
                Intent shippedIntent = new Intent(activity1, OrderListActivity.class);
                shippedIntent.putExtra("default_tab", "shipped");
                activity1.startActivity(shippedIntent);
                break;
            case 5:
                dialog1.dismiss();
                Intent completedIntent = new Intent(activity1, OrderListActivity.class);
                completedIntent.putExtra("default_tab", "completed");
                activity1.startActivity(completedIntent);
                break;
            case 6:
                dialog1.dismiss();
                Intent allIntent = new Intent(activity1, OrderListActivity.class);
                activity1.startActivity(allIntent);
                break;
            default:
                dialog1.dismiss();
                try {
                    final String userId = activity1.prefs.getString("user_id", "");
                    if (userId.isEmpty()) {
                        Toast.makeText(activity1, "请先登录", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    final Dialog d = new Dialog(activity1);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(R.layout.dialog_address_form);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    d.setCancelable(true);

                    final EditText addressInput = d.findViewById(R.id.receiverName);
                    final TextView confirmBtn = d.findViewById(R.id.confirmButton);
                    final TextView closeBtn = d.findViewById(R.id.closeButton);

                    final String currentAddress = activity1.prefs.getString("address", "");
                    addressInput.setText(currentAddress);
                    addressInput.setSelection(currentAddress.length());

                    confirmBtn.setOnClickListener(new AddressSaveListener(activity1,addressInput, userId, d ));
                    closeBtn.setOnClickListener(new DialogDismissListener(d,1));
                    d.show();
                } catch (Exception e) {
                    android.util.Log.e("ACME", "showAddressListDialog error: " + e.getMessage(), e);
                }
                break;
        }
    }
}
