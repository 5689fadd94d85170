package app.shop.callbacks;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.RequestBody;
import app.shop.AppUtils;

import com.telvario.shop.MainActivity;

import org.json.JSONObject;

public final class LoginClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText phoneInput;
    public final TextView codeInput;
    public final TextView actionButton;
    public final KeyEvent.Callback dialog;
    // 0: switch to phone login, 1: switch to email login, otherwise: submit the login
    public final int mode;


    public LoginClickListener(MainActivity activity,EditText phoneInput,TextView actionButton,TextView modeLabel,TextView phoneLabel,TextView dialog,int mode) {
        this.mode = mode;
        this.activity = activity;
        this.phoneInput = phoneInput;
        this.actionButton = actionButton;
        this.codeInput = phoneLabel;
        this.dialog = dialog;
    }

    public LoginClickListener(MainActivity activity,EditText phoneInput,EditText emailInput,TextView modeToggle,Dialog loginDialog) {
        mode = 2;
        this.activity = activity;
        this.phoneInput = phoneInput;
        this.codeInput = emailInput;
        this.actionButton = modeToggle;
        this.dialog = loginDialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.emailMode = false;
                activity.applyLoginMode(phoneInput, actionButton, codeInput, (TextView) dialog);
                phoneInput.getText().clear();
                phoneInput.setHint("输入手机号");
                break;
            case 1:
                activity.emailMode = true;
                activity.applyLoginMode(phoneInput, actionButton, codeInput, (TextView) dialog);
                phoneInput.getText().clear();
                phoneInput.setHint("输入邮箱地址");
                break;
            default:
                int startIndex = MainActivity.ZERO;
                String phone = AppUtils.textOf(phoneInput);
                String code = AppUtils.textOf((EditText) codeInput);
                if (phone.isEmpty() || code.isEmpty()) {
                    Toast.makeText(activity, "请填写" + (activity.emailMode ? "邮箱" : "手机号") + "和验证码", Toast.LENGTH_SHORT).show();
                } else {
                    actionButton.setEnabled(false);
                    actionButton.setText("登录中...");
                    ApiClient apiClient = ApiClient.getInstance();
                    DispatchHandler callback = new DispatchHandler(activity, phone, (Dialog) dialog, actionButton);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("phone", phone);
                        body.put("code", code);
                        Request.Builder builder = new Request.Builder();
                        builder.url(ApiClient.BASE_URL + "/api/login");
                        builder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
                        apiClient.executeObjectRequest(builder.build(), callback);
                    } catch (Exception e) {
                        callback.onError("参数错误: " + e.getMessage());
                    }
                }
                break;
        }
    }
}
