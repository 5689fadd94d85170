/*
 * Handles the login dialog's controls. Modes 0 and 1 set the activity's shared emailMode flag and
 * restyle the inputs through applyLoginMode. Any other mode checks the account and code and posts
 * them as JSON to the login endpoint, with the result or any build error going to a
 * DispatchHandler.
 */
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
    public final EditText accountInput;
    public final TextView codeInput;
    public final TextView actionButton;
    /**
     * Declared loosely because it holds a TextView tab in modes 0 and 1 and the Dialog in submit
     * mode, and each branch casts it back to what its constructor stored.
     */
    public final KeyEvent.Callback dialog;
    // 0: switch to phone login, 1: switch to email login, otherwise: submit the login
    public final int mode;


    /**
     * Tab-switching constructor, so mode should be 0 or 1. inputLabel becomes actionButton,
     * phoneTab codeInput and emailTab dialog, and these are what applyLoginMode receives.
     */
    public LoginClickListener(MainActivity activity,EditText accountInput,TextView inputLabel,TextView modeHint,TextView phoneTab,TextView emailTab,int mode) {
        this.mode = mode;
        this.activity = activity;
        this.accountInput = accountInput;
        this.actionButton = inputLabel;
        this.codeInput = phoneTab;
        this.dialog = emailTab;
    }

    /**
     * Always submit mode, so codeInput must be an EditText and dialog a Dialog for the casts in
     * the default branch.
     */
    public LoginClickListener(MainActivity activity,EditText accountInput,EditText codeInput,TextView loginButton,Dialog dialog) {
        mode = 2;
        this.activity = activity;
        this.accountInput = accountInput;
        this.codeInput = codeInput;
        this.actionButton = loginButton;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The flag lives on the activity, where the submit branch later reads it to word
                // its toast.
                activity.emailMode = false;
                activity.applyLoginMode(accountInput, actionButton, codeInput, (TextView) dialog);
                accountInput.getText().clear();
                accountInput.setHint("输入手机号");
                break;
            case 1:
                activity.emailMode = true;
                activity.applyLoginMode(accountInput, actionButton, codeInput, (TextView) dialog);
                accountInput.getText().clear();
                accountInput.setHint("输入邮箱地址");
                break;
            default:
                String account = AppUtils.textOf(accountInput);
                String code = AppUtils.textOf((EditText) codeInput);
                if (account.isEmpty() || code.isEmpty()) {
                    Toast.makeText(activity, "请填写" + (activity.emailMode ? "邮箱" : "手机号") + "和验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // A disabled button ignores further clicks, so a second tap cannot start
                    // another login while this one runs.
                    actionButton.setEnabled(false);
                    actionButton.setText("登录中...");
                    ApiClient apiClient = ApiClient.getInstance();
                    DispatchHandler callback = new DispatchHandler(activity, account, (Dialog) dialog, actionButton);
                    try {
                        JSONObject body = new JSONObject();
                        body.put("phone", account);
                        body.put("code", code);
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(ApiClient.BASE_URL + "/api/login");
                        requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
                        apiClient.executeObjectRequest(requestBuilder.build(), callback);
                    } catch (Exception e) {
                        // JSONObject.put can throw, and such failures reach the same callback as
                        // request errors, prefixed with a parameter-error message.
                        callback.onError("参数错误: " + e.getMessage());
                    }
                }
                break;
        }
    }
}
