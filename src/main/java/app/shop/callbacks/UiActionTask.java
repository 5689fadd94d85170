/*
 * Carries out one of eight UI actions chosen by kind, using host, data and view as untyped slots
 * that each kind casts to its own types. Kinds 0 to 4 handle failed code sends, registration,
 * coupon claims and logins: each shows data as a toast message and re-enables the related button
 * with its idle label. Kinds 5 to 7 download the image at the URL in data and hand the decoded
 * bitmap to an ImageSetRunnable, posted through the owning activity's runOnUiThread.
 */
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
   /**
    * The three slots are typed Object, so values that don't match what a kind casts to throw
    * ClassCastException when run.
    */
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
      // Kinds outside 0 to 7 match no case and do nothing.
      switch (kind) {
         case 0: // sending the verification code failed
            CodeSendCallback codeSendCallback = (CodeSendCallback) host;
            Toast.makeText(codeSendCallback.activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView sendCodeButton = (TextView) view;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
            break;
         case 1: // registration failed
            Toast.makeText(((RegisterCallback) host).activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView registerButton = (TextView) this.view;
            registerButton.setEnabled(true);
            registerButton.setText("注 册");
            break;
         case 2: // claiming a coupon failed
            ImageHelperCallback couponCallback = (ImageHelperCallback) host;
            TextView claimButton = (TextView) view;
            claimButton.setText("+ 领取");
            claimButton.setTextColor(-38091);
            claimButton.setEnabled(true);
            // The claim failure message gets a cross-mark prefix; the button's label, text colour
            // and enabled state are restored first.
            Toast.makeText((MainActivity) couponCallback.owner, "❌ " + (String) data, Toast.LENGTH_SHORT).show();
            break;
         case 3: // sending the verification code failed
            Toast.makeText((MainActivity) ((ActivityHolder) host).activity, (String) data, Toast.LENGTH_SHORT).show();
            TextView loginCodeButton = (TextView) view;
            loginCodeButton.setEnabled(true);
            loginCodeButton.setText("获取验证码");
            break;
         case 4: // login failed
            DispatchHandler loginHandler = (DispatchHandler) host;
            android.widget.TextView loginButton = (android.widget.TextView) view;
            // The toast context comes from the handler's readyAsyncCalls field, cast to
            // MainActivity.
            Toast.makeText((MainActivity) loginHandler.readyAsyncCalls, (String) data, Toast.LENGTH_SHORT).show();
            loginButton.setEnabled(true);
            loginButton.setText("登录");
            break;
         case 5: // OrderListActivity image (host=activity, data=url, view=ImageView)
            // Kinds 5 to 7 block on network I/O, which Android refuses on the main thread, so they
            // must run on a background thread; only the view update goes back through
            // runOnUiThread.
            Activity orderListActivity = (OrderListActivity) this.host;
            String orderImageUrl = (String) this.data;
            ImageView orderImageView = (ImageView) this.view;
            try {
               HttpURLConnection connection = (HttpURLConnection) new URL(orderImageUrl).openConnection();
               connection.setConnectTimeout(5000);
               connection.setReadTimeout(5000);
               connection.connect();
               // Only a 200 response with a decodable bitmap reaches the view; any other code, or
               // a null bitmap, leaves the ImageView unchanged.
               if (connection.getResponseCode() == 200) {
                  android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                  if (bitmap != null) {
                     orderListActivity.runOnUiThread(new ImageSetRunnable(orderImageView, bitmap));
                  }
               }
               connection.disconnect();
            } catch (Exception e) {
            }
            break;
         case 6: // SelectReviewProductActivity image (host=ItemAdapter, data=url, view=ImageView)
            String productImageUrl = (String) data;
            ImageView productImageView = (ImageView) view;
            ItemAdapter adapter = (ItemAdapter) host;
         
            try {
               HttpURLConnection connection = (HttpURLConnection) new URL(productImageUrl).openConnection();
               // This kind uses 3000 ms timeouts. getInputStream throws for error status codes,
               // and the empty catch absorbs that.
               connection.setConnectTimeout(3000);
               connection.setReadTimeout(3000);
               java.io.InputStream input = connection.getInputStream();
               android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(input);
               input.close();
               ((SelectReviewProductActivity) adapter.activity).runOnUiThread(new ImageSetRunnable(bitmap, productImageView, 1));
            } catch (Exception e) {
        
            }
         
            break;
         case 7: // WriteReviewActivity image (host=activity, data=url, view=ImageView)
            String reviewImageUrl = (String) this.data;
            ImageView reviewImageView = (ImageView) this.view;
            Activity writeReviewActivity = (WriteReviewActivity) this.host;
            try {
               // Same flow as kind 6, but with 5000 ms timeouts and ImageSetRunnable kind 2. The
               // stream is closed right after posting, without waiting for the UI update.
               java.net.URLConnection connection = (HttpURLConnection) new URL(reviewImageUrl).openConnection();
               connection.setConnectTimeout(5000);
               connection.setReadTimeout(5000);
               java.io.InputStream input = connection.getInputStream();
               android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(input);
               writeReviewActivity.runOnUiThread(new ImageSetRunnable(bitmap, reviewImageView, 2));
               input.close();
            } catch (Exception e) {
            }
            break;
      }
   }

   /**
    * Shortcut constructor for a coupon-claim failure. It fixes kind at 2 and takes its arguments
    * in a different order from the general constructor.
    */
   public UiActionTask(ImageHelperCallback couponCallback, android.widget.TextView claimButton, String error) {
      kind = 2;
      host = couponCallback;
      view = claimButton;
      data = error;
   }
}
