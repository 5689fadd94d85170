/*
 * Sends a verification code for the text of one input field on MainActivity, with the
 * email-or-phone choice fixed at construction rather than read from the activity.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.shop.AppUtils;

import com.telvario.shop.MainActivity;

public final class CodeSendClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final boolean isEmail;
    public final TextView sendButton;

    public CodeSendClickListener(MainActivity activity, EditText input, boolean isEmail, TextView sendButton) {
        this.activity = activity;
        this.input = input;
        this.isEmail = isEmail;
        this.sendButton = sendButton;
    }

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        String value = AppUtils.textOf(input);
        boolean empty = value.isEmpty();
        boolean isEmail = this.isEmail;
        if (empty) {
            Toast.makeText(activity, isEmail ? "请输入邮箱" : "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView button = this.sendButton;
        // Disabling and relabelling the button first blocks repeat taps while the request is
        // pending; CodeSendCallback receives the same button, and an empty field has already
        // returned with a toast.
        button.setEnabled(false);
        button.setText("\u53D1\u9001\u4E2D...");
        ApiClient.getInstance().sendCode(value, new CodeSendCallback(activity, isEmail, button));
    }
}
