package app.shop.callbacks;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.MainActivity;
import com.telvario.shop.OrderListActivity;
import com.telvario.shop.SelectReviewProductActivity;
import com.telvario.shop.WriteReviewActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import app.fonts.ActivityHolder;

/**
 * Runnable for error feedback and image loading; kind selects the action.
 */
public final class UiActionTask implements Runnable {
   public final Object host;
   public final Object data;
   public final Object view;
   public final int kind;

   public UiActionTask(Object host, Object data, Object view, int kind) {
      this.kind = kind;
      this.host = host;
      this.data = data;
      this.view = view;
   }

   public final void run() {
      switch (kind) {
         case 0: // sending the verification code failed
            CodeSendCallback callback0 = (CodeSendCallback) host;
            Toast.makeText((MainActivity) callback0.activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView button0 = (TextView) view;
            button0.setEnabled(true);
            button0.setText("获取验证码");
            break;
         case 1: // registration failed
            Toast.makeText(((RegisterCallback) host).activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView button1 = (TextView) this.view;
            button1.setEnabled(true);
            button1.setText("注 册");
            break;
         case 2: // claiming a coupon failed
            ImageHelperCallback callback2 = (ImageHelperCallback) host;
            TextView button2 = (TextView) view;
            button2.setText("+ 领取");
            button2.setTextColor(-38091);
            button2.setEnabled(true);
            Toast.makeText((MainActivity) callback2.owner, "❌ " + (String) data, Toast.LENGTH_SHORT).show();
            break;
         case 3: // sending the verification code failed
            Toast.makeText((MainActivity) ((ActivityHolder) host).activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView button3 = (TextView) view;
            button3.setEnabled(true);
            button3.setText("获取验证码");
            break;
         case 4: // login failed
            DispatchHandler c11 = (DispatchHandler) host;
            android.widget.TextView btn11 = (android.widget.TextView) view;
            Toast.makeText((MainActivity) c11.readyAsyncCalls, (String) data, Toast.LENGTH_SHORT).show();
            btn11.setEnabled(true);
            btn11.setText("登录");
            break;
         case 5: // OrderListActivity image (host=activity, data=url, view=ImageView)
            Activity activity13 = (OrderListActivity) this.host;
            String url13 = (String) this.data;
            ImageView iv13 = (ImageView) this.view;
            try {
               HttpURLConnection conn13 = (HttpURLConnection) new URL(url13).openConnection();
               conn13.setConnectTimeout(5000);
               conn13.setReadTimeout(5000);
               conn13.connect();
               if (conn13.getResponseCode() == 200) {
                  android.graphics.Bitmap bmp13 = BitmapFactory.decodeStream(conn13.getInputStream());
                  if (bmp13 != null) {
                     activity13.runOnUiThread(new ImageSetRunnable(iv13, bmp13));
                  }
               }
               conn13.disconnect();
            } catch (Exception e) {
            }
            break;
         case 6: // SelectReviewProductActivity image (host=ItemAdapter, data=url, view=ImageView)
            String url5 = (String) data;
            ImageView iv5 = (ImageView) view;
            ItemAdapter adapter5 = (ItemAdapter) host;
         
            try {
               HttpURLConnection conn5 = (HttpURLConnection) new URL(url5).openConnection();
               conn5.setConnectTimeout(3000);
               conn5.setReadTimeout(3000);
               java.io.InputStream is5 = conn5.getInputStream();
               android.graphics.Bitmap bmp5 = BitmapFactory.decodeStream(is5);
               is5.close();
               ((SelectReviewProductActivity) adapter5.activity).runOnUiThread(new ImageSetRunnable(bmp5, iv5, 1));
            } catch (Exception e) {
        
            }
         
            break;
         case 7: // WriteReviewActivity image (host=activity, data=url, view=ImageView)
            String url14 = (String) this.data;
            ImageView iv14 = (ImageView) this.view;
            Activity activity14 = (WriteReviewActivity) this.host;
            try {
               java.net.URLConnection conn14 = (HttpURLConnection) new URL(url14).openConnection();
               conn14.setConnectTimeout(5000);
               conn14.setReadTimeout(5000);
               java.io.InputStream is14 = conn14.getInputStream();
               android.graphics.Bitmap bmp14 = BitmapFactory.decodeStream(is14);
               activity14.runOnUiThread(new ImageSetRunnable(bmp14, iv14, 2));
               is14.close();
            } catch (Exception e) {
            }
            break;
      }
   }

   public UiActionTask(ImageHelperCallback couponCallback, android.widget.TextView claimButton, String error) {
      kind = 2;
      host = couponCallback;
      view = claimButton;
      data = error;
   }
}
