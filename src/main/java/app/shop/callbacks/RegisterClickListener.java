/*
 * Handles a click on the register dialog's submit button. It reads the account and code, disables
 * the button, derives a display name when none was typed, then builds a JSON body and posts it to
 * /api/user/register through ApiClient. The outcome goes to a RegisterCallback that holds the
 * dialog and button, and a failure while building the request is passed to that callback's onError
 * as well.
 */
package app.shop.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;

import org.json.JSONObject;

import app.shop.AppUtils;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Submits the registration form of the register dialog.
 */
public final class RegisterClickListener implements View.OnClickListener {
   public final MainActivity activity;
   public final EditText accountInput;
   public final EditText codeInput;
   public final EditText nameInput;
   public final boolean isEmail;
   public final Dialog dialog;
   public final TextView submitButton;

   public RegisterClickListener(MainActivity activity, EditText accountInput, EditText codeInput, boolean isEmail, TextView submitButton, EditText nameInput, Dialog dialog) {
      this.activity = activity;
      this.accountInput = accountInput;
      this.codeInput = codeInput;
      this.isEmail = isEmail;
      this.submitButton = submitButton;
      this.nameInput = nameInput;
      this.dialog = dialog;
   }

   public final void onClick(View v) {
      String account = AppUtils.textOf(this.accountInput);
      String code = AppUtils.textOf(this.codeInput);
      // Both account and code are required; otherwise only a toast is shown and the button stays
      // enabled.
      if (!account.isEmpty() && !code.isEmpty()) {
         this.submitButton.setEnabled(false);
         this.submitButton.setText("注册中...");
         String name = AppUtils.textOf(this.nameInput);
         if (name.isEmpty()) {
            if (this.isEmail) {
               // For e-mail the name is the text before the first char 64. At index 5 the first
               // five characters are kept; at index 0, or when the char is absent, the whole
               // account is used.
               name = account.substring(0, account.indexOf(64) > 0 ? account.indexOf(64) : account.length());
            } else if (account.length() >= 11) {
               // Accounts of 11 or more characters are masked, for example 12345678901 becomes
               // 123****8901; shorter ones are used unmasked.
               name = account.substring(0, 3) + "****" + account.substring(7);
            } else {
               name = account;
            }
         }

         ApiClient apiClient = ApiClient.getInstance();
         RegisterCallback callback = new RegisterCallback(this.activity, this.isEmail, account, name, this.dialog, this.submitButton);
         try {
            JSONObject body = new JSONObject();
            // The body key depends on whether the account contains @, not on isEmail.
            if (account.contains("@")) {
               body.put("email", account);
            } else {
               body.put("phone", account);
            }
            body.put("code", code);
            body.put("name", name);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/user/register");
            requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
            apiClient.executeObjectRequest(requestBuilder.build(), callback);
         } catch (Exception e) {
            callback.onError(e.getMessage());
         }
      } else {
         Toast.makeText(this.activity, "请填写" + (this.isEmail ? "邮箱" : "手机号") + "和验证码", Toast.LENGTH_SHORT).show();
      }
   }
}
