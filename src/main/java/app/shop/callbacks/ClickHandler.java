/*
 * Click listener whose kind picks the action: kind 0 checks a phone or email field on MainActivity
 * and requests a verification code, any other kind switches OrderListActivity to the tab given by
 * the clicked view and its string payload.
 */
package app.shop.callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.fonts.ActivityHolder;

import app.shop.AppUtils;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity activity;
    public final Object payload;
    public final TextView view;

    public ClickHandler(AppCompatActivity activity, Object payload, TextView view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        TextView textView = view;
        Object payload = this.payload;
        AppCompatActivity activity = this.activity;
        switch (kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) activity;
                String value = AppUtils.textOf((EditText) payload);
                // An empty field only shows a toast whose hint follows emailMode; nothing is sent.
                if (value.isEmpty()) {
                    Toast.makeText(mainActivity, mainActivity.emailMode ? "请输入邮箱" : "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled and relabelled before the request, so further taps
                    // cannot send again while it is pending.
                    textView.setEnabled(false);
                    textView.setText("\u53D1\u9001\u4E2D...");
                    ApiClient.getInstance().sendCode(value,
                        new ActivityHolder(mainActivity, textView, 3, false));
                }
                break;
            }
            default: {
                ((OrderListActivity) activity).selectTab(textView, (String) payload);
                break;
            }
        }
    }
}
