/*
 * Runs a step chosen by kind. Kind 0 reads the stored user id and, when one exists and the
 * activity has its extra container, asks ApiClient for that user's coupons using a kind-2
 * ProductDetailCallback.
 */
package app.shop.callbacks;

import android.content.Context;
import android.util.Log;

import com.telvario.shop.ProductDetailActivity;

/**
 * Runnable for ProductDetailActivity. Kind 0 loads the signed-in user's coupons; the other kinds do nothing.
 */
public final class ProductDetailTask implements Runnable {
   public final app.fonts.ActivityHolder holder;
   public final int kind;

   public ProductDetailTask(app.fonts.ActivityHolder holder, int kind) {
      this.holder = holder;
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0:
            // The activity sits two holders deep: holder.activity is itself an ActivityHolder, and
            // its activity is the ProductDetailActivity.
            ProductDetailActivity activity = (ProductDetailActivity) ((app.fonts.ActivityHolder) holder.activity).activity;
   
            try {
               // A missing user_id reads as an empty string, so no coupon request is made when no
               // user is stored.
               String userId = activity.getSharedPreferences("telvario_prefs", Context.MODE_PRIVATE).getString("user_id", "");
               if (!userId.isEmpty() && activity.extraContainer != null) {
                  ApiClient.getInstance().getUserCoupons(userId, new ProductDetailCallback(activity, 2));
               }
            } catch (Exception e) {
               Log.e("TELVARIO_PRODUCT_DETAIL", "loadMyCoupons error: " + e.getMessage());
            }
         
            break;
         case 1:
            break;
         default:
            break;
      }
   }
}
