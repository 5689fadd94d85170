/*
 * Shows the user's cart. onCreate reads the user id from prefs, wires the back and checkout
 * buttons, then calls loadCart. loadCart shows the loading view and requests the cart for that id,
 * handing the reply to TaggedWrapper kind 3. updateSummary recomputes the count and total of the
 * checked rows from items and the flag array, and onSelectionChanged funnels selection changes
 * into it.
 */
package com.telvario.shop;

import app.shop.TaggedWrapper;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.CartClickListener;
import app.shop.callbacks.ItemAdapter;

import okhttp3.Request;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartActivity extends Activity {
    public static final int requestCode = 0;
    public static final int DEFAULT_INDEX = 0;

    // One list under both names: UiUpdateTask2 fills items, ItemAdapter reads cartItems.
    public final ArrayList<JSONObject> items = new ArrayList<>();
    public final ArrayList<JSONObject> cartItems = items;

    // One array under three names. UiUpdateTask2 replaces selectedFlags on every load and then
    // calls updateSummary, which points checked and selectedItems at the new array.
    public boolean[] selectedFlags = new boolean[0];
    public boolean[] checked = selectedFlags;
    public boolean[] selectedItems = selectedFlags;

    public SharedPreferences prefs;
    public String userId;
    public View loadingView, contentView, emptyView, checkoutBar;
    public ListView listView;
    public ItemAdapter adapter;
    public TextView totalText, checkoutButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
        // With no stored id the default is empty, so the request is still sent, with an empty
        // user_id.
        userId = prefs.getString("user_id", "");

        loadingView = findViewById(R.id.loadingView);
        contentView = findViewById(R.id.contentView);
        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.listView);
        checkoutBar = findViewById(R.id.checkoutBar);
        totalText = findViewById(R.id.totalText);
        checkoutButton = findViewById(R.id.checkoutButton);

        adapter = new ItemAdapter(this, 0);
        listView.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(new CartClickListener(this, 0));
        checkoutButton.setOnClickListener(new CartClickListener(this, 1));

        loadCart();
    }

    public final void loadCart() {
        loadingView.setVisibility(View.VISIBLE);
        ApiClient apiClient = ApiClient.getInstance();
        TaggedWrapper callback = new TaggedWrapper(3, this);
        Request.Builder requestBuilder = new Request.Builder();
        // For example, user id 7 gives BASE_URL + "/api/cart?user_id=7".
        requestBuilder.url(ApiClient.BASE_URL + "/api/cart?user_id=" + userId);
        requestBuilder.get();
        apiClient.executeArrayRequest(requestBuilder.build(), callback);
    }

    public static void updateSummary(CartActivity activity) {
        activity.checked = activity.selectedItems = activity.selectedFlags;
        int count = 0;
        double total = 0;
        // The loop stops at the shorter of the list and the flag array, so a list longer than the
        // flags cannot index past the array.
        for (int i = 0; i < activity.items.size() && i < activity.checked.length; i++) {
            if (activity.checked[i]) {
                JSONObject item = activity.items.get(i);
                count++;
                // Each checked row adds price times quantity; a missing price counts as 0 and a
                // missing quantity as 1. For example, checked rows at 12.5×2 and 3×1 give 28.00
                // and a count of 2.
                total += item.optDouble("price", 0) * item.optInt("quantity", 1);
            }
        }
        // String.format without a locale uses the device's default, so the decimal separator
        // follows the device settings.
        activity.totalText.setText("合计: ¥" + String.format("%.2f", total));
        activity.checkoutButton.setText("结算(" + count + ")");
    }

    /**
     * Only recomputes the summary; neither the list nor the adapter is touched here.
     */
    public static void onSelectionChanged(CartActivity activity) {
        updateSummary(activity);
    }
}
