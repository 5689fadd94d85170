/*
 * Shows the payment page for an existing order. The order number and amount come from Intent
 * extras, and a JSON POST to the app-pay endpoint asks the server to start payment, with the
 * answer going to PaymentCallback. A DispatchRunnable is posted at once to a main-thread Handler.
 * Buttons route to PaymentClickListener by tag, and showResult swaps the loading layout for the
 * result layout. onDestroy removes pending posts of that task once the activity ends.
 */
package com.telvario.shop;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.DispatchRunnable;
import app.shop.callbacks.PaymentCallback;
import app.shop.callbacks.PaymentClickListener;


import okhttp3.Request;
import okhttp3.RequestBody;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    public TextView orderNoText, amountText, statusText;
    public ImageView qrImage;
    public Button payButton, doneButton;
    public LinearLayout loadingLayout, resultLayout;
    public TextView orderNoResultText, totalResultText;

    public String orderNo, totalAmount;
    public Handler handler;
    public DispatchRunnable pollTask;
    public boolean paymentDone = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        orderNo = getIntent().getStringExtra("order_no");
        totalAmount = getIntent().getStringExtra("total_amount");

        String subject = getIntent().getStringExtra("subject");
        if (subject == null || subject.isEmpty()) subject = "商城商品";

        // Both extras are required, and the activity finishes before any view or handler is set
        // up; only subject has a default.
        if (orderNo == null || totalAmount == null) {
            Toast.makeText(this, "订单信息不完整", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Bound to the main looper so posted tasks run on the UI thread, where views may be
        // touched.
        handler = new Handler(Looper.getMainLooper());

        // Bind views
        loadingLayout = findViewById(R.id.loadingLayout);
        resultLayout = findViewById(R.id.resultLayout);
        qrImage = findViewById(R.id.qrImage);
        amountText = findViewById(R.id.amountText);
        orderNoText = findViewById(R.id.orderNoText);
        statusText = findViewById(R.id.statusText);
        payButton = findViewById(R.id.payButton);
        orderNoResultText = findViewById(R.id.orderNoResultText);
        totalResultText = findViewById(R.id.totalResultText);
        doneButton = findViewById(R.id.doneButton);

        orderNoText.setText("订单号: " + orderNo);
        amountText.setText("¥" + totalAmount);

        payButton.setOnClickListener(new PaymentClickListener(this, 0));
        doneButton.setOnClickListener(new PaymentClickListener(this, 1));

        statusText.setText("正在生成支付二维码...");

        ApiClient apiClient = ApiClient.getInstance();
        PaymentCallback callback = new PaymentCallback(this, 0);
        try {
            JSONObject body = new JSONObject();
            body.put("order_no", orderNo);
            body.put("total_amount", totalAmount);
            body.put("subject", subject);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/alipay/app-pay");
            requestBuilder.method("POST", RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE));
            apiClient.executeObjectRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            // Errors while building the request go to the same callback's onError with a prefix,
            // so failures take one path.
            callback.onError("参数错误: " + e.getMessage());
        }

        // Posted with no delay, right after the request has been handed to ApiClient.
        pollTask = new DispatchRunnable(0, this);
        handler.post(pollTask);
    }

    public static final int DEFAULT_CODE = 0;


    /**
     * loadingLayout and resultLayout are used without null checks, so they must be bound. The two
     * result texts are checked, and a missing amount shows "0.00".
     */
    public static void showResult(PaymentActivity activity) {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.resultLayout.setVisibility(View.VISIBLE);
        if (activity.orderNoResultText != null) activity.orderNoResultText.setText("订单号: " + activity.orderNo);
        if (activity.totalResultText != null) activity.totalResultText.setText("¥" + (activity.totalAmount != null ? activity.totalAmount : "0.00"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // pollTask stays null when onCreate returned early; it is set only after handler exists,
        // so handler is never null here.
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
    }
}
