/*
 * Applies a finished result to an activity's views, with kind deciding how target and payload are
 * cast and what is done. Kinds 0, 1, 4 and 5 reach their activity through TaggedWrapper.value,
 * while kinds 2 and 3 go through a UserCenterCallback's activity. Kind 6 runs another Runnable and
 * then cleans up its target, and any unmatched kind forwards a Typeface to a FontCallback.
 */
package app.shop.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvario.shop.R;
import com.telvario.shop.SelectReviewProductActivity;
import com.telvario.shop.UserCenterActivity;
import com.telvario.shop.UserReviewsActivity;
import com.telvario.shop.WriteReviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shop.TaggedWrapper;
import app.work.CleanupRunnable;
import androidx.core.content.res.ResourcesCompat;

/**
 * Runnable that applies a result to the UI; kind selects the action and the types of target and payload.
 */
public final class UiUpdateTask implements Runnable {
   /**
    * target and payload are untyped, so a value that doesn't match what the kind casts to throws
    * ClassCastException on run.
    */
   public final int kind;
   public final Object target;
   public final Object payload;

   public UiUpdateTask(Object target, int kind, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   public final void run() {
      switch (kind) {
         case 0: // fill the list of products that can be reviewed
            SelectReviewProductActivity selectActivity = (SelectReviewProductActivity) ((TaggedWrapper) target).value;
            // The list is cleared first, so a reload replaces entries rather than appending; array
            // entries that are not JSON objects are skipped by the empty catch.
            selectActivity.products.clear();
         
            for (int i = 0; i < ((org.json.JSONArray) payload).length(); i++) {
               try {
                  selectActivity.products.add(((org.json.JSONArray) payload).getJSONObject(i));
               } catch (Exception e) {
            
               }
            }
         
            selectActivity.productAdapter.notifyDataSetChanged();
            // The empty-list toast comes after the adapter is notified, so the cleared list is
            // also shown on screen.
            if (selectActivity.products.isEmpty()) {
               Toast.makeText(selectActivity, "暂无可以评价的商品", Toast.LENGTH_SHORT).show();
            }
            break;
         case 1: // loading the products failed
            TaggedWrapper wrapper = (TaggedWrapper) target;
            Toast.makeText((SelectReviewProductActivity) wrapper.value, "加载失败: " + (String) payload, Toast.LENGTH_SHORT).show();
            break;
         case 2: { // show the user's name and phone
            JSONObject response = (JSONObject) payload;
            UserCenterCallback callback = (UserCenterCallback) target;
            String name;
            String phone;
            try {
               JSONObject data = response.optJSONObject("data");
               // A missing data object, or any parse error, ends the case without touching the
               // views.
               if (data == null) {
                  break;
               }
               name = data.optString("name", "");
               phone = data.optString("phone", "");
            } catch (Exception e) {
               break;
            }
            UserCenterActivity userCenter = callback.activity;
            try {
               // Empty strings leave the current text in place rather than blanking it.
               if (!name.isEmpty()) {
                  ((TextView) userCenter.findViewById(R.id.userNameText)).setText(name);
               }
               if (!phone.isEmpty()) {
                  ((TextView) userCenter.findViewById(R.id.userPhoneText)).setText(phone);
               }
            } catch (Exception e) {
            }
            break;
         }
         case 3: { // count orders by status
            JSONArray orders = (JSONArray) payload;
            UserCenterActivity userCenter = ((UserCenterCallback) target).activity;
            int pending = 0;
            int shipped = 0;
            int completed = 0;
            try {
               for (int i = 0; i < orders.length(); i++) {
                  String status = orders.getJSONObject(i).optString("status", "");
                  // Statuses other than these three are ignored: for pending, shipped, pending,
                  // cancelled the badges get 2, 1 and 0.
                  switch (status) {
                     case "pending":
                        pending++;
                        break;
                     case "shipped":
                        shipped++;
                        break;
                     case "completed":
                        completed++;
                        break;
                  }
               }
               // An exception while reading the orders skips all three badge updates.
               UserCenterActivity.setBadgeCount(userCenter, R.id.uc_badge_pending, pending);
               UserCenterActivity.setBadgeCount(userCenter, R.id.uc_badge_shipped, shipped);
               UserCenterActivity.setBadgeCount(userCenter, R.id.uc_badge_completed, completed);
            } catch (Exception e) {
            }
            break;
         }
         case 4: // show the user's reviews
            UserReviewsActivity reviewsActivity = (UserReviewsActivity) ((TaggedWrapper) target).value;
         
            try {
               LinearLayout container = reviewsActivity.findViewById(R.id.ur_container);
               TextView empty = reviewsActivity.findViewById(R.id.ur_empty);
               // An empty array shows the empty-state view and hides the container; otherwise the
               // container is rebuilt from scratch.
               if (((org.json.JSONArray) payload).length() == 0) {
                  empty.setVisibility(View.VISIBLE);
                  container.setVisibility(View.GONE);
               } else {
                  empty.setVisibility(View.GONE);
                  container.setVisibility(View.VISIBLE);
                  container.removeAllViews();
               
                  for (int i = 0; i < ((org.json.JSONArray) payload).length(); i++) {
                     org.json.JSONObject review = ((org.json.JSONArray) payload).getJSONObject(i);
                     // Rows are inflated without a parent, so the layout root's own layout
                     // parameters are ignored and addView supplies defaults.
                     View row = reviewsActivity.getLayoutInflater().inflate(R.layout.item_user_review, null);
                     TextView nameView = row.findViewById(R.id.ur_product_name);
                     TextView starsView = row.findViewById(R.id.ur_stars);
                     TextView contentView = row.findViewById(R.id.ur_content);
                     TextView replyView = row.findViewById(R.id.ur_reply);
                     TextView dateView = row.findViewById(R.id.ur_date);
                     TextView statusView = row.findViewById(R.id.ur_status);
                     nameView.setText(review.optString("product_name", "商品"));
                     // A missing rating counts as 5.
                     int rating = review.optInt("rating", 5);
                     StringBuilder stars = new StringBuilder();
                  
                     // Filled stars come first and hollow ones fill up to five: rating 3 gives
                     // ★★★☆☆, while rating 7 gives seven filled stars and no hollow ones.
                     for (int j = 0; j < rating; j++) {
                        stars.append("★");
                     }
                  
                     for (int j = rating; j < 5; j++) {
                        stars.append("☆");
                     }
                  
                     starsView.setText(stars.toString());
                     contentView.setText(review.optString("content", ""));
                     dateView.setText(review.optString("created_at", ""));
                     String reply = review.optString("reply", "");
                     // A non-empty reply shows the reply line and marks the status as replied;
                     // otherwise the reply line is hidden and the status shows awaiting reply,
                     // each with its own colour.
                     if (!reply.isEmpty()) {
                        replyView.setVisibility(View.VISIBLE);
                        replyView.setText("商家回复: " + reply);
                        statusView.setText("已回复");
                        statusView.setTextColor(0xFF66BB6A);
                     } else {
                        replyView.setVisibility(View.GONE);
                        statusView.setText("待回复");
                        statusView.setTextColor(-18432);
                     }

                     container.addView(row);
                  }
               }
            } catch (Exception e) {
               // A parse error stops the loop and leaves the rows added so far on screen.
               Log.e("TELVARIO_REVIEWS", "parse error", e);
            }
         
            break;
         case 5: // submitting the review failed
            WriteReviewActivity writeActivity = (WriteReviewActivity) ((TaggedWrapper) target).value;
            // The submit button is re-enabled with its idle label before the failure toast is
            // shown.
            writeActivity.submitView.setEnabled(true);
            writeActivity.submitView.setText("提交");
            Toast.makeText(writeActivity, "提交失败: " + (String) payload, Toast.LENGTH_SHORT).show();
            break;
         case 6: // payload is the task to run, target is cleaned up afterwards
            Runnable task = (Runnable) payload;
            CleanupRunnable cleanupRunnable = (CleanupRunnable) target;
         
            // The finally block runs cleanup even when the task throws, and the exception still
            // propagates to the caller afterwards.
            try {
               task.run();
            } finally {
               cleanupRunnable.cleanup();
            }
         
            break;
         // Every kind other than 0 to 6 lands here, so target must be a FontCallback and payload a
         // Typeface.
         default: // payload is a Typeface
            ((ResourcesCompat.FontCallback) target).onFontRetrieved((android.graphics.Typeface) payload);
      }
   }
}
