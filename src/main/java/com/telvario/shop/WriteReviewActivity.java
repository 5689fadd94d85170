/*
 * Collects a star rating and a comment for one ordered product. Product details come from Intent
 * extras, and the image loads on a background thread through UiActionTask. Each of the five star
 * views gets a ClickAction with its index and the rating captions, and submit goes to
 * WriteReviewClickListener. rating is shared state that showRating reads to colour the stars, so
 * code that sets rating must call showRating afterwards. Without a stored user_id, submit is
 * disabled.
 */
package com.telvario.shop;

import app.shop.callbacks.ClickAction;
import app.shop.callbacks.UiActionTask;
import app.shop.callbacks.ApiClient;
import app.shop.callbacks.WriteReviewClickListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WriteReviewActivity extends AppCompatActivity {

    /**
     * Starts at 5, matching the caption shown at startup; showRating lights every star whose index
     * is below this value.
     */
    public int rating = 5;
    public EditText commentInput;
    public TextView submitView;


    public String productName;
    public String productImage;
    public String orderNo;
    public int productId;


    public final TextView[] starViews = new TextView[5];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_review);

        // product_id defaults to 0 when the extra is absent.
        productId = getIntent().getIntExtra("product_id", 0);
        productName = getIntent().getStringExtra("product_name");
        productImage = getIntent().getStringExtra("product_image");
        orderNo = getIntent().getStringExtra("order_no");

        findViewById(R.id.btnBack).setOnClickListener(new WriteReviewClickListener(this, 0));

        ImageView productImageView = findViewById(R.id.productImage);
        TextView nameText = findViewById(R.id.productName);
        nameText.setText(productName != null ? productName : "");

        if (productImage != null && !productImage.isEmpty()) {
            // Relative paths are appended with no separator, so they need their own leading slash,
            // e.g. "/img/a.png".
            String url = productImage.startsWith("http") ? productImage : ApiClient.BASE_URL_ALT + productImage;
            // A new thread is started for each load, and UiActionTask gets the activity, URL,
            // target view and tag 7.
            new Thread(new UiActionTask(this, url, productImageView, 7)).start();
        }

        starViews[0] = findViewById(R.id.star1);
        starViews[1] = findViewById(R.id.star2);
        starViews[2] = findViewById(R.id.star3);
        starViews[3] = findViewById(R.id.star4);
        starViews[4] = findViewById(R.id.star5);

        String[] ratingTexts = {"非常差", "较差", "一般", "满意", "非常满意"};
        for (int i = 0; i < 5; i++) {
            // Index i ties each star to its position in ratingTexts (0 to 4).
            starViews[i].setOnClickListener(new ClickAction(this, i, ratingTexts, 3));
        }
        // ratingTexts[4] is the caption that matches the starting rating of 5.
        showRating(ratingTexts[4]);

        commentInput = findViewById(R.id.commentInput);
        submitView = findViewById(R.id.submitReview);
        submitView.setOnClickListener(new WriteReviewClickListener(this, 1));

        SharedPreferences prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        // Without a user_id the submit view is disabled and greyed out, while the rest of the
        // screen still works.
        if (userId.isEmpty()) {
            Toast.makeText(this, "请先登录再评价", Toast.LENGTH_SHORT).show();
            submitView.setEnabled(false);
            submitView.setTextColor(0xFF555870);
        }
    }

    public static final int DEFAULT_CODE = 0;


    /**
     * Example: with rating 3, stars 0 to 2 are highlighted and stars 3 and 4 are greyed. The
     * caption text is passed in rather than derived from rating.
     */
    public final void showRating(String text) {
        for (int i = 0; i < 5; i++) {
            starViews[i].setTextColor(i < rating ? 0xFFFFB800 : 0xFF555870);
        }
        ((TextView) findViewById(R.id.ratingText)).setText(text);
    }
}
