package app.shop.callbacks;

import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;

/**
 * Reports that a verification code was sent, by e-mail or by SMS, and re-enables the button.
 */
public final class CodeSentTask implements Runnable {
   public final TextView button;
   public final boolean isEmail;
   public final CodeSendCallback owner;

   public CodeSentTask(CodeSendCallback owner, boolean isEmail, TextView button) {
      this.owner = owner;
      this.isEmail = isEmail;
      this.button = button;
   }

   @Override
   public final void run() {
      MainActivity activity = this.owner.activity;
      String msg = isEmail ? "验证码已发送到邮箱" : "短信验证码已发送";
      Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
      button.setEnabled(true);
      button.setText("重新获取");
   }
}
