/*
 * Shows the products the user marked as favourite. onCreate splits the comma-joined ids stored in
 * prefs and requests each product by id, handing every reply to TaggedWrapper kind 4. When no
 * usable id is stored it shows the empty view at once. Otherwise the loading view stays visible
 * and the callback has to deal with the replies.
 */
package com.telvario.shop;

import app.shop.TaggedWrapper;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.ItemAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoritesActivity extends Activity {
    // One list under both names: ItemAdapter reads favorites, UiUpdateTask2 and ClickAction use items.
    public final ArrayList<JSONObject> items = new ArrayList<>();
    public final ArrayList<JSONObject> favorites = items;

    public SharedPreferences prefs;
    public View loadingView, emptyView;
    public ListView listView;
    public ItemAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);

        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.listView);

        adapter = new ItemAdapter(this, 1);
        listView.setAdapter(adapter);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Favourites are the comma-joined product ids in prefs; each product is fetched by id.
        boolean any = false;
        for (String id : prefs.getString("favorites", "").split(",")) {
            // Empty pieces come from an empty pref, where split returns one empty string, or from
            // doubled commas. For example, "3,,5," yields requests for 3 and 5 only.
            if (!id.isEmpty()) {
                any = true;
                // Each id gets its own request, so n favourites produce n independent replies that
                // can arrive in any order.
                ApiClient.getInstance().getProduct(id, new TaggedWrapper(4, this));
            }
        }
        if (!any) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
