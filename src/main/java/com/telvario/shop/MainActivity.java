/*
 * Runs a shop home screen: it inflates the main layout, reads a logged-in flag from the
 * "telvario_prefs" shared preferences, binds views and attaches click and text listeners, then
 * starts requests for categories, products, coupons and shipping config through the ApiClient
 * singleton. Each request is handed a MainDataCallback built with a different integer. The product
 * grid's adapter holds the same list instance as the products field, so applySortOrder sorts that
 * list in place and only has to notify the adapter. showLoginDialog opens a login dialog that
 * always starts in phone mode and restyles itself through applyLoginMode. Its fields are public
 * and this instance is passed to every listener it creates.
 */
package com.telvario.shop;

import app.shop.AppUtils;

import text.SearchTextWatcher;

import app.shop.callbacks.ActionClickListener;
import app.shop.callbacks.ApiClient;
import app.shop.callbacks.ClickHandler;
import app.shop.callbacks.ProductItemClickListener;
import app.shop.callbacks.LoginClickListener;
import app.shop.callbacks.MainActionClickListener;
import app.shop.callbacks.MainActivityTask;
import app.shop.callbacks.MainDataCallback;
import app.shop.callbacks.MainMenuClickListener;
import app.shop.callbacks.ProductListAdapter;
import app.shop.callbacks.ProductSortComparator;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Most state is held in public fields, and each listener, adapter, comparator and callback created
 * here receives this activity instance.
 */
public class MainActivity extends AppCompatActivity {
    public static final int ZERO;

    static {
        ZERO = 0;
    }

    /**
     * Inflates global_error_overlay and stores it in loadingOverlay, then adds it over the content
     * filling both dimensions (-1 is MATCH_PARENT). Each call adds a new overlay and overwrites
     * the field, so only the latest one stays reachable. Any failure is logged and swallowed.
     */
    public static void showLoadingOverlay(MainActivity activity) {
        try {
            activity.loadingOverlay = activity.getLayoutInflater().inflate(R.layout.global_error_overlay, null);
            activity.addContentView(activity.loadingOverlay, new ViewGroup.LayoutParams(-1, -1));
            FrameLayout spinner = (FrameLayout) activity.loadingOverlay.findViewById(R.id.spinner);
            if (spinner != null) {
                // Pivots at half the view's own width and height (type 1 is RELATIVE_TO_SELF) so
                // the spinner turns about its centre, one turn per 600 ms, repeating forever (-1)
                // at constant speed.
                RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                rotateAnimation.setDuration(600L);
                rotateAnimation.setRepeatCount(-1);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                spinner.startAnimation(rotateAnimation);
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("showLoadingOverlay error: "), "SHOP", e);
        }
    }

    /**
     * Builds a compact white-text button whose clicks go to an ActionClickListener given the
     * action string and 2. Padding and margins are raw pixels, not dp. The layout params are
     * LinearLayout ones, so the button belongs in a LinearLayout.
     */
    public static Button createButton(MainActivity activity, String label, String action) {
        Button button = new Button(activity);
        button.setText(label);
        button.setTextColor(-1);
        button.setBackgroundResource(R.drawable.banner_indicator);
        button.setPadding(24, 8, 24, 8);
        // Clears both the TextView minimums and the View minimums, so the button can shrink to its
        // label plus padding.
        button.setMinWidth(0);
        button.setMinHeight(0);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setTextSize(13.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(4, 0, 4, 0);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new ActionClickListener(activity, action, 2));
        return button;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.setContentView(R.layout.activity_main);
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("setContentView error: "), "SHOP", e);
            // Falls back to a platform layout and returns early, because bindViews would otherwise
            // look up ids the fallback layout does not contain.
            this.setContentView(android.R.layout.simple_list_item_1);
            return;
        }
        try {
            // Mode 0 is MODE_PRIVATE. The flag defaults to false when it was never stored.
            this.prefs = this.getSharedPreferences("telvario_prefs", 0);
            this.loggedIn = this.prefs.getBoolean("logged_in", false);
            // Must run before the next line, because searchInput is only assigned inside
            // bindViews.
            this.bindViews();
            this.searchInput.addTextChangedListener(new SearchTextWatcher(this, 1));
            this.profileButton.setOnClickListener(new MainMenuClickListener(this, 1));
            this.favoriteButton.setOnClickListener(new MainMenuClickListener(this, 2));
            this.orderButton.setOnClickListener(new MainMenuClickListener(this, 3));
            this.loadCategories();
            // Starts with an empty keyword and the initial empty categoryId.
            this.loadProducts("");
            this.findViewById(R.id.btnBack).setOnClickListener(new MainMenuClickListener(this, 8));
            this.findViewById(R.id.tabSearch).setOnClickListener(new MainMenuClickListener(this, 10));
            this.loadCoupons();
            // Unlike the category and coupon loads, this uses executeObjectRequest.
            ApiClient apiClient = ApiClient.getInstance();
            MainDataCallback callback = new MainDataCallback(this, 0);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/shipping/config");
            requestBuilder.get();
            apiClient.executeObjectRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            // One catch covers the whole setup, so an exception in any step skips every step after
            // it.
            AppUtils.logError(e, new StringBuilder("onCreate error: "), "SHOP", e);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this newer intent. The extra is removed so the same
        // intent cannot trigger the task twice, and the task is posted 300 ms later on the content
        // view.
        super.onNewIntent(intent);
        this.setIntent(intent);
        if (intent != null && intent.getBooleanExtra("open_user_center", false)) {
            intent.removeExtra("open_user_center");
            this.findViewById(android.R.id.content).postDelayed(new MainActivityTask(this, 2), 300L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-read on every resume so a login state stored while the activity was paused is picked
        // up.
        this.loggedIn = this.getSharedPreferences("telvario_prefs", 0).getBoolean("logged_in", false);
    }

    /**
     * Every view except the cart button is assumed present, and a missing one throws here. The
     * adapter wraps the products list itself rather than a copy of it.
     */
    public final void bindViews() {
        this.searchInput = (EditText) this.findViewById(R.id.searchInput);
        this.filterLayout = (LinearLayout) this.findViewById(R.id.filterLayout);
        this.productGrid = (GridView) this.findViewById(R.id.productGrid);
        this.profileButton = (TextView) this.findViewById(R.id.btnProfile);
        this.favoriteButton = (TextView) this.findViewById(R.id.btnFavorite);
        this.orderButton = (TextView) this.findViewById(R.id.btnOrders);
        View cartButton = this.findViewById(R.id.btnCart);
        if (cartButton != null) {
            cartButton.setOnClickListener(new MainMenuClickListener(this, 4));
        }
        this.productAdapter = new ProductListAdapter(this, this.products);
        this.productGrid.setAdapter(this.productAdapter);
        this.productGrid.setNumColumns(2);
        this.defaultSortTab = (TextView) this.findViewById(R.id.tabDefault);
        this.priceSortTab = (TextView) this.findViewById(R.id.tabPrice);
        this.salesSortTab = (TextView) this.findViewById(R.id.tabSales);
        this.newestSortTab = (TextView) this.findViewById(R.id.tabNewest);
        this.defaultSortTab.setOnClickListener(new MainMenuClickListener(this, 5));
        this.priceSortTab.setOnClickListener(new MainMenuClickListener(this, 6));
        this.salesSortTab.setOnClickListener(new MainMenuClickListener(this, 7));
        this.newestSortTab.setOnClickListener(new MainMenuClickListener(this, 9));
        // The default tab keeps its text from the layout. applySortOrder rewrites the price tab
        // text whenever the mode changes.
        this.priceSortTab.setText("\u4ef7\u683c");
        this.salesSortTab.setText("\u9500\u91cf");
        this.newestSortTab.setText("\u6700\u65b0");
        this.productGrid.setOnItemClickListener(new ProductItemClickListener(this, 0));
    }

    public final void loadCategories() {
        try {
            ApiClient apiClient = ApiClient.getInstance();
            // Fetches the category list as a JSON array.
            MainDataCallback callback = new MainDataCallback(this, 3);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/categories");
            requestBuilder.get();
            apiClient.executeArrayRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadCategories error: "), "SHOP", e);
        }
    }

    public final void loadCoupons() {
        try {
            SharedPreferences sharedPreferences = this.getSharedPreferences("telvario_prefs", 0);
            // An empty user_id, the default when none is stored, selects the public coupon
            // endpoint. Any other value fetches that user's coupons.
            String userId = sharedPreferences.getString("user_id", "");
            if (!userId.isEmpty()) {
                ApiClient.getInstance().getUserCoupons(userId, new MainDataCallback(this, 1));
            } else {
                ApiClient apiClient = ApiClient.getInstance();
                MainDataCallback callback = new MainDataCallback(this, 2);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(ApiClient.BASE_URL_ALT + "/api/public/coupons");
                requestBuilder.get();
                apiClient.executeArrayRequest(requestBuilder.build(), callback);
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadCoupons exception: "), "SHOP", e);
        }
    }

    public final void loadProducts(String keyword) {
        try {
            // Uses whatever categoryId currently holds together with the given keyword.
            ApiClient.getInstance().getProducts(this.categoryId, keyword, new MainDataCallback(this, 4));
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadProducts error: "), "SHOP", e);
        }
    }

    // Highlights the selected sort tab, then re-sorts and refreshes the product list.
    public final void applySortOrder(String mode) {
        // Stored on this activity, and the activity is what ProductSortComparator receives.
        this.sortMode = mode;
        TextView[] tabs = new TextView[]{this.defaultSortTab, this.priceSortTab, this.salesSortTab, this.newestSortTab};
        // modes[i] names the mode for tabs[i]. For "sales", only index 2 is highlighted and set
        // bold (style 1). A mode that is not in the array leaves all four tabs plain.
        String[] modes = new String[]{"default", "price", "sales", "newest"};
        for (int i = 0; i < tabs.length; ++i) {
            boolean selected = modes[i].equals(mode);
            tabs[i].setTextColor(selected ? -38091 : -7433550);
            tabs[i].setTypeface(null, selected ? 1 : 0);
        }
        // The arrow reflects priceAscending as it stands. This method never toggles that flag.
        if (mode.equals("price")) {
            this.priceSortTab.setText(this.priceAscending ? "\u4ef7\u683c \u2191" : "\u4ef7\u683c \u2193");
        } else {
            this.priceSortTab.setText("\u4ef7\u683c");
        }
        // Sorts the shared list in place, so the adapter sees the new order after
        // notifyDataSetChanged.
        Collections.sort(this.products, new ProductSortComparator(this));
        this.productAdapter.notifyDataSetChanged();
    }

    /**
     * Read by applyLoginMode to choose between email and phone input. showLoginDialog sets it back
     * to false each time it opens.
     */
    public boolean emailMode = false;

    public final void showLoginDialog() {
        try {
            Log.d("SHOP", "showLoginDialog called, emailMode=false");
            Dialog dialog = new Dialog(this);
            // Feature 1 removes the title bar. The transparent background lets the layout's own
            // shape show, the dialog spans the full width at wrap height, and gravity 17 centres
            // it.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.dialog_login);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(-1, -2);
            dialog.getWindow().setGravity(17);
            dialog.setCancelable(true);
            EditText accountInput = dialog.findViewById(R.id.inputPhone);
            EditText codeInput = dialog.findViewById(R.id.inputCode);
            TextView sendCodeButton = dialog.findViewById(R.id.tvSendCode);
            TextView loginButton = dialog.findViewById(R.id.btnLogin);
            TextView inputLabel = dialog.findViewById(R.id.tvPhoneLabel);
            TextView cancelButton = dialog.findViewById(R.id.btnCancel);
            TextView modeHint = dialog.findViewById(R.id.inputHint);
            TextView phoneTab = dialog.findViewById(R.id.btnLoginPhone);
            TextView emailTab = dialog.findViewById(R.id.btnLoginEmail);
            LinearLayout codeRow = dialog.findViewById(R.id.codeRow);
            // The verification-code row starts hidden when the layout has one.
            if (codeRow != null) {
                codeRow.setVisibility(View.GONE);
            }

            // Reset before styling, so the dialog always opens in phone mode whatever mode the
            // previous dialog was left in.
            this.emailMode = false;
            applyLoginMode(accountInput, inputLabel, phoneTab, emailTab);

            // Both tabs get the same views and differ only in the final 0 or 1. The login button
            // uses a separate constructor that also receives the dialog.
            phoneTab.setOnClickListener(new LoginClickListener(this, accountInput, inputLabel, modeHint, phoneTab, emailTab, 0));
            emailTab.setOnClickListener(new LoginClickListener(this, accountInput, inputLabel, modeHint, phoneTab, emailTab, 1));
            sendCodeButton.setOnClickListener(new ClickHandler(this, accountInput, sendCodeButton, 0));
            loginButton.setOnClickListener(new LoginClickListener(this, accountInput, codeInput, loginButton, dialog));

            // Cancel and the optional close button share a listener class with the dialog and
            // differ only in 1 or 2.
            cancelButton.setOnClickListener(new MainActionClickListener(this, dialog, 1));
            FrameLayout closeButton = dialog.findViewById(R.id.btnClose);
            if (closeButton != null) {
                closeButton.setOnClickListener(new MainActionClickListener(this, dialog, 2));
            }

            dialog.show();
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("showLoginDialog error: "), "SHOP", e);
        }
    }

    /**
     * Input type 33 is text class with the email-address variation, capped at 100 chars. Type 3 is
     * the phone class, capped at 11 chars. The active tab gets the filter_tab_active drawable and
     * white text.
     */
    public final void applyLoginMode(EditText accountInput, TextView inputLabel, TextView phoneTab, TextView emailTab) {
        if (this.emailMode) {
            inputLabel.setText("\u90ae\u7bb1\u5730\u5740");
            accountInput.setInputType(33);
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

            emailTab.setBackgroundResource(R.drawable.filter_tab_active);
            emailTab.setTextColor(-1);
            // Clears the drawable, then sets colour 0 (fully transparent), so no background from
            // the active state remains.
            phoneTab.setBackgroundResource(0);
            phoneTab.setBackgroundColor(0);
            phoneTab.setTextColor(-7433550);

        } else {
            inputLabel.setText("\u624b\u673a\u53f7");
            accountInput.setInputType(3);
            accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

            phoneTab.setBackgroundResource(R.drawable.filter_tab_active);
            phoneTab.setTextColor(-1);
            emailTab.setBackgroundResource(0);
            emailTab.setBackgroundColor(0);
            emailTab.setTextColor(-7433550);
        }
    }

    public View loadingOverlay;
    public SharedPreferences prefs;
    public EditText searchInput;
    public LinearLayout filterLayout;
    public GridView productGrid;
    public TextView profileButton;
    public TextView favoriteButton;
    public TextView orderButton;
    public TextView defaultSortTab;
    public TextView priceSortTab;
    public TextView salesSortTab;
    public TextView newestSortTab;

    /**
     * Holds one of the strings used by applySortOrder's modes array.
     */
    public String sortMode = "default";
    public boolean priceAscending = false;
    /**
     * Final and shared with productAdapter, so it must be changed in place and never replaced.
     */
    public final ArrayList products = new ArrayList<>();
    public ProductListAdapter productAdapter;
    public String categoryId = "";
    public boolean loggedIn = false;
    public final HashSet claimedCouponIds = new HashSet<>();
    public final int dpToPx(int dp) {
        // Unit 1 is COMPLEX_UNIT_DIP, and the cast truncates. For example, 5 dp at density 1.5
        // gives 7.5, which returns 7.
        return (int) TypedValue.applyDimension(1, (float) dp, this.getResources().getDisplayMetrics());
    }
}
