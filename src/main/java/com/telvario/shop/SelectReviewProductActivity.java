/*
 * Lists the products the signed-in user can review. It reads the phone from the shared preferences
 * file, binds an ItemAdapter of kind 2 to the list and requests the reviewable products from the
 * server by that phone. The array response goes to a TaggedWrapper with tag 6, and item taps go to
 * ProductItemClickListener.
 */
package com.telvario.shop;

import app.shop.TaggedWrapper;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.ItemAdapter;
import app.shop.callbacks.ProductItemClickListener;

import app.ui.BackClickListener;

import okhttp3.Request;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class SelectReviewProductActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public ListView productListView;
    public ItemAdapter productAdapter;
    public final ArrayList products = new ArrayList();
    public String userPhone = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_review_product);

        // The "user_phone" key is tried first, with "phone" as the fallback.
        userPhone = getSharedPreferences("telvario_prefs", MODE_PRIVATE).getString("user_phone", "");
        if (userPhone.isEmpty()) {
            userPhone = getSharedPreferences("telvario_prefs", MODE_PRIVATE).getString("phone", "");
        }

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener(4, this));

        productListView = findViewById(R.id.productListView);
        productAdapter = new ItemAdapter(this, 2);
        productListView.setAdapter(productAdapter);

        // Adapter and click listener are attached before the login check, so the list is set up
        // even when no request is made.
        productListView.setOnItemClickListener(new ProductItemClickListener(this, 1));

        // Without a phone only a toast shows; the activity stays open with an empty list.
        if (userPhone.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiClient apiClient = ApiClient.getInstance();
        TaggedWrapper callback = new TaggedWrapper(6, this);
        Request.Builder requestBuilder = new Request.Builder();
        // The phone is appended to the URL as a query parameter.
        requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/user/reviewable?phone=" + userPhone);
        requestBuilder.get();
        apiClient.executeArrayRequest(requestBuilder.build(), callback);
    }
}
