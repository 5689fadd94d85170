/*
 * Shows the account page for a logged-in user. It closes with a toast when the logged_in flag is
 * false, fills name and phone from the shared preferences file and wires each menu item to a
 * UserCenterClickListener whose tag selects the action. User info by user_id and orders by phone
 * are requested independently, each only when its stored value exists, and answered by
 * UserCenterCallback tags 0 and 1. setBadgeCount shows or hides a count badge by view id.
 */
package com.telvario.shop;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.UserCenterCallback;
import app.shop.callbacks.UserCenterClickListener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class UserCenterActivity extends Activity {

    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);

        prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
        if (!prefs.getBoolean("logged_in", false)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.btnUserBack).setOnClickListener(new UserCenterClickListener(this, 0));
        TextView nameText = findViewById(R.id.userNameText);
        TextView phoneText = findViewById(R.id.userPhoneText);
        // The name falls back to "用户" here but to "" in the user_name view.
        nameText.setText(prefs.getString("name", "用户"));
        phoneText.setText(prefs.getString("phone", ""));
        ((TextView) findViewById(R.id.user_name)).setText(prefs.getString("name", ""));

        findViewById(R.id.btnLogout).setOnClickListener(new UserCenterClickListener(this, 1));
        findViewById(R.id.shippingItem).setOnClickListener(new UserCenterClickListener(this, 2));
        findViewById(R.id.favoritesItem).setOnClickListener(new UserCenterClickListener(this, 3));
        findViewById(R.id.couponsItem).setOnClickListener(new UserCenterClickListener(this, 4));
        findViewById(R.id.reviewsItem).setOnClickListener(new UserCenterClickListener(this, 5));
        findViewById(R.id.btnAllOrders).setOnClickListener(new UserCenterClickListener(this, 6));
        findViewById(R.id.btnEditProfile).setOnClickListener(new UserCenterClickListener(this, 7));
        findViewById(R.id.btnShippingAddress).setOnClickListener(new UserCenterClickListener(this, 8));
        findViewById(R.id.btnResetPassword).setOnClickListener(new UserCenterClickListener(this, 9));

        // Fetch user info from server
        String userId = prefs.getString("user_id", "");
        // Each request is skipped on its own when its key is missing, so one can run without the
        // other.
        if (!userId.isEmpty()) {
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.getUserInfo(userId, new UserCenterCallback(this, 0));
        }
        // Load order counts
        String phone = prefs.getString("phone", "");
        if (!phone.isEmpty()) {
            ApiClient.getInstance().getOrdersByPhone(phone, new UserCenterCallback(this, 1));
        }
    }

    public static final int DEFAULT_CODE = 0;


    /**
     * resId must name a TextView in this layout. A count above 0 shows the number; zero or a
     * negative count hides the badge.
     */
    public static void setBadgeCount(UserCenterActivity activity, int resId, int count) {
        TextView badgeView = activity.findViewById(resId);
        if (count > 0) {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
