/*
 * Shows the current user's reviews. With no stored user_id it closes at once; otherwise it GETs
 * the review list by user_id and passes the array response to a TaggedWrapper with tag 7.
 */
package com.telvario.shop;

import app.shop.TaggedWrapper;

import app.shop.callbacks.ApiClient;

import app.ui.BackClickListener;

import okhttp3.Request;

import android.app.Activity;
import android.os.Bundle;

public class UserReviewsActivity extends Activity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reviews);
        // The back listener is attached before the user check, which may finish the activity right
        // away.
        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener(5,this));
        String userId = getSharedPreferences("telvario_prefs", MODE_PRIVATE).getString("user_id", "");
        if (userId.isEmpty()) { finish(); return; }
        ApiClient apiClient = ApiClient.getInstance();
        TaggedWrapper callback = new TaggedWrapper(7, this);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/user/reviews?user_id=" + userId);
        requestBuilder.get();
        apiClient.executeArrayRequest(requestBuilder.build(), callback);
    }
}
