/*
 * Shows one product's detail screen. onCreate inflates the layout, then bindViews looks up the
 * views and starts a shipping-rates request, and bindIntentData fills the name, price, tags and
 * image gallery from the launching Intent's string extras. Clicks, touches and network results are
 * handled by separate listener and callback objects that receive this activity plus an integer
 * code, and most fields are public so those objects can reach the state held here. The static
 * helpers take the activity as a parameter. bindViews must run before bindIntentData, because the
 * latter writes into the views the former looks up.
 */
package com.telvario.shop;

import app.fonts.ActivityHolder;

import app.shop.callbacks.InterceptLayout;
import app.shop.callbacks.ProductDetailCallback;
import app.shop.callbacks.SwipeListener;
import app.shop.callbacks.ApiClient;
import app.shop.callbacks.ItemClickListener;
import app.shop.callbacks.ProductDetailClickListener;
import app.shop.callbacks.MediaLoader;
import app.shop.callbacks.ScrollTouchListener;
import app.shop.callbacks.SpecOptionClickListener;
import app.shop.callbacks.PriceLabelUpdater;
import app.shop.callbacks.ViewTouchListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.Request;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity {
    private static final String TAG = "SHOP_PRODUCT_DETAIL";

    /**
     * Raw string extras from the launching Intent, any of which may be null. productPrice is later
     * overwritten by updatePriceDisplay, so updateTotalPrice multiplies whichever price was set
     * last.
     */
    public String productId, productName, productPrice, productFeatures,
            productImage, productDetail,
            productBrand, productOrigin, productInstallType;

    public String videoUrl;
    public ImageView videoPlayButton;
    /**
     * Absolute image URLs built by setupImageGallery through resolveUrl. currentImageIndex is the
     * position shown in mainImageView and is set by showImage.
     */
    public String[] imageUrls;
    public int currentImageIndex = 0;

    public TextView priceView, quantityView, buyNowButton, nameView, featuresView;
    public TextView brandView, originView, installTypeView;
    public WebView descriptionWebView;
    public TextView descriptionView;
    public ImageView mainImageView;
    public LinearLayout featuresContainer;
    public LinearLayout extraContainer;

    public TextView categoryView;

    public TextView subtitleView;
    public LinearLayout techSpecsContainer;
    public LinearLayout specRowsContainer;
    /**
     * Set to true by addTechSpecRow whenever it adds a row. buildTechSpecs resets it and then
     * reads it to decide whether the specs section is visible.
     */
    public boolean hasTechSpecs = false;

    public LinearLayout anchorContainer, detailsContainer;
    public LinearLayout wrapperLayout, innerLayout;

    public TextView ratingView;
    public TextView badgeView;
    public LinearLayout thumbnailStrip;
    public TextView pageIndicator;

    /**
     * addOptionGroup compares this against the raw position in the comma list, before blank
     * entries are skipped.
     */
    public static final int DEFAULT_SELECTION_INDEX = 0;
    public JSONArray shippingRates = new JSONArray();

    /**
     * updateShippingFee treats the value "CN" as free shipping; the empty default goes through the
     * weight formula.
     */
    public String regionCode = "";
    public double shippingFee = 0;

    /**
     * Default weight in the same units as the shipping rules' first_weight. updateShippingFee also
     * falls back to 5.0 when this is zero, negative or NaN.
     */
    public double productWeight = 5.0;

    public double selectedModelPrice = 0;

    public double basePrice = 0;

    /**
     * Starts at 1. It is shown in quantityView and is the multiplier in updateTotalPrice.
     */
    public int quantity = 1;
    public TextView cartButton, shareButton;
    /**
     * buildSpecSummary treats an empty value or the literal "标准" as no variant.
     */
    public String selectedVariant = "";
    /**
     * Maps each option group name to its chosen option. addOptionGroup seeds every group with its
     * default choice. Because it is a HashMap, buildSpecSummary lists entries in no fixed order.
     */
    public final java.util.HashMap<String,String> selectedOptions = new java.util.HashMap<>();

    public Spinner specSpinner;
    public TextView shippingLabel;

    public GestureDetector gestureDetector;

    public ImageButton customerServiceButton;
    public FrameLayout.LayoutParams serviceButtonParams;
    public float lastTouchX, lastTouchY;
    public int clickCount;

    public ImageView favoriteIcon;

    /**
     * Layout inflation is guarded separately, so a failure there shows a toast and finishes the
     * activity before any findViewById call can run against a missing layout.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_product_detail);
        } catch (Exception e) {
            Log.e(TAG, "setContentView error: " + e.getMessage(), e);
            Toast.makeText(this, "布局加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // All remaining setup shares one try block. An exception in any step is logged, and the
        // steps after it are skipped, which leaves the screen partly wired.
        try {
            bindViews();
            bindIntentData();

            // The same listener class serves every control here and is told apart only by the
            // integer code passed with it.
            cartButton.setOnClickListener(new ProductDetailClickListener(this, 0));

            buyNowButton.setOnClickListener(new ProductDetailClickListener(this, 4));

            updateFavoriteIcon();

            favoriteIcon.setOnClickListener(new ProductDetailClickListener(this, 3));

            findViewById(R.id.customer_service_button).setOnClickListener(new ProductDetailClickListener(this, 5));

            findViewById(R.id.product_back_kefu_text).setOnClickListener(new ProductDetailClickListener(this, 6));

            addToCartButton.setOnClickListener(new ProductDetailClickListener(this, 7));
            shareButton.setOnClickListener(new ProductDetailClickListener(this, 8));

            gestureDetector = new GestureDetector(this, new SwipeListener(this));
            mainImageView.setOnTouchListener(new ViewTouchListener(0, this));
            mainImageView.setOnClickListener(new ProductDetailClickListener(this, 9));

            // The detail fetch needs a non-empty id. A failure to start it is logged in its own
            // catch, so the coupon, review and delivery steps still run.
            if (productId != null && !productId.isEmpty()) {
                try {
                    ApiClient.getInstance().getProduct(productId,
                            new ProductDetailCallback(this, 3));
                } catch (Exception e) {
                    Log.e(TAG, "fetchProductDetail error: " + e.getMessage(), e);
                }
            }

            loadCoupons();

            loadReviews();

            findViewById(R.id.product_review_header).setOnClickListener(new ProductDetailClickListener(this, 2));

            loadDeliveryInfo();

            addCustomerServiceBubble();

        } catch (Exception e) {
            Log.e(TAG, "onCreate error: " + e.getMessage(), e);
        }
    }

    /**
     * Has the single-View signature that a layout's onClick attribute requires.
     */
    public void onTopBarBack(View v) { finish(); }

    /**
     * Adds a floating 52dp button in the bottom-end corner of the content root, lifted 90dp off
     * the bottom. Sizes are rounded to the nearest pixel: at density 2.75, 52 × 2.75 + 0.5 =
     * 143.5, which gives 143 px.
     */
    public final void addCustomerServiceBubble() {
        try {
            ViewGroup rootView = (FrameLayout) findViewById(android.R.id.content);
            customerServiceButton = new ImageButton(this);

            float density = getResources().getDisplayMetrics().density;
            int size = (int) (52 * density + 0.5f);
            serviceButtonParams = new FrameLayout.LayoutParams(size, size);
            serviceButtonParams.gravity = Gravity.BOTTOM | Gravity.END;
            serviceButtonParams.setMargins(0, 0, (int)(16*density+0.5f), (int)(90*density+0.5f));
            customerServiceButton.setLayoutParams(serviceButtonParams);

            customerServiceButton.setBackgroundResource(R.drawable.bg_surface_card_rounded);
            customerServiceButton.setImageResource(R.drawable.ic_question);
            customerServiceButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            customerServiceButton.setPadding((int)(10*density),(int)(10*density),(int)(10*density),(int)(10*density));
            customerServiceButton.setContentDescription("客服");
            customerServiceButton.setElevation(6 * density);

            customerServiceButton.setOnClickListener(new ProductDetailClickListener(this, 10));

            customerServiceButton.setOnTouchListener(new ViewTouchListener(1, this));

            // The button is attached only when the content root is a FrameLayout, because the
            // gravity-based layout params above only mean something there.
            if (rootView instanceof FrameLayout) {
                rootView.addView(customerServiceButton);
            }
        } catch (Exception e) {
            Log.e(TAG, "addCustomerServiceBubble error: " + e.getMessage(), e);
        }
    }

    /**
     * Each optional extra either fills its view or hides it, so a missing extra leaves no empty
     * label on screen.
     */
    public final void bindIntentData() {
        android.content.Intent intent = getIntent();

        productId = intent.getStringExtra("product_id");
        productName = intent.getStringExtra("product_name");
        productPrice = intent.getStringExtra("product_price");
        productFeatures = intent.getStringExtra("product_features");
        productImage = intent.getStringExtra("product_image");
        productDetail = intent.getStringExtra("product_detail");

        productBrand = intent.getStringExtra("product_brand");
        productOrigin = intent.getStringExtra("product_origin");
        productInstallType = intent.getStringExtra("product_install_type");

        videoUrl = intent.getStringExtra("video_url");

        nameView.setText(productName != null ? productName : "");

        String subtitle = intent.getStringExtra("product_subtitle");
        if (subtitle != null && !subtitle.isEmpty()) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // A missing price shows as ¥0.
        priceView.setText("¥" + (productPrice != null ? productPrice : "0"));

        if (productFeatures != null && !productFeatures.trim().isEmpty()) {
            featuresView.setText(productFeatures);
            featuresContainer.setVisibility(View.VISIBLE);
        } else {
            featuresContainer.setVisibility(View.GONE);
        }

        descriptionView.setText(productDetail != null ? productDetail : "暂无说明");

        String categoryName = intent.getStringExtra("product_category");
        if (categoryName != null && !categoryName.isEmpty()) {
            categoryView.setText("📂 " + categoryName);
            categoryView.setVisibility(View.VISIBLE);
        } else {
            categoryView.setVisibility(View.GONE);
        }

        if (productBrand != null && !productBrand.isEmpty()) {
            brandView.setText("🏷 " + productBrand);
            brandView.setVisibility(View.VISIBLE);
        } else {
            brandView.setVisibility(View.GONE);
        }

        if (productOrigin != null && !productOrigin.isEmpty()) {
            originView.setText(productOrigin);
            originView.setVisibility(View.VISIBLE);
        } else {
            originView.setVisibility(View.GONE);
        }

        if (productInstallType != null && !productInstallType.isEmpty()) {
            // The install type "delivery" and the type "self" map to fixed labels. Any other value
            // is shown as it is, after a generic icon prefix.
            String label = productInstallType.equals("delivery") ? "🚚 送货安装" :
                    productInstallType.equals("self") ? "🔧 自行安装" : "⚙️ " + productInstallType;
            installTypeView.setText(label);
            installTypeView.setVisibility(View.VISIBLE);
        } else {
            installTypeView.setVisibility(View.GONE);
        }

        // Must run after productImage is read, because the gallery falls back to that single image
        // when the product_images extra is absent.
        setupImageGallery();

        boolean hasVideo = videoUrl != null && !videoUrl.isEmpty();
        if (videoPlayButton != null) videoPlayButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);

        quantityView.setText(String.valueOf(quantity));
    }

    /**
     * The id is parsed to an int before the request URL is built. For example, "42" gives
     * /api/reviews?product_id=42. A non-numeric id throws NumberFormatException, which is logged,
     * and then no request is sent.
     */
    public final void loadReviews() {
        String productIdText = productId;
        if (productIdText == null) return;
        try {
            int productIdNumber = Integer.parseInt(productIdText);
            ApiClient apiClient = ApiClient.getInstance();
            ProductDetailCallback callback = new ProductDetailCallback(this, 0);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/reviews?product_id=" + productIdNumber);
            requestBuilder.get();
            apiClient.executeArrayRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            Log.e(TAG, "loadReviews error: " + e.getMessage());
        }
    }

    /**
     * Accepts three input shapes for the product_images extra: a JSON array, a bracketed list that
     * is not valid JSON, and a plain comma list. It then falls back to the single productImage.
     * For example, ["a.jpg","/b.jpg"] becomes BASE_URL/a.jpg and BASE_URL/b.jpg.
     */
    public final void setupImageGallery() {
        String allImages = getIntent().getStringExtra("product_images");
        if (allImages != null && !allImages.isEmpty()) {
            // Only a leading "[" selects the JSON path; a plain list such as "a.jpg, b.jpg" goes
            // straight to the comma split below.
            if (allImages.trim().startsWith("[")) {
                try {
                    JSONArray imageArray = new JSONArray(allImages);
                    imageUrls = new String[imageArray.length()];
                    for (int i = 0; i < imageArray.length(); i++) {
                        String imageUrl = imageArray.getString(i).trim();
                        imageUrls[i] = resolveUrl(imageUrl);
                    }
                } catch (Exception e) {
                    // Not valid JSON: fall back to a comma-separated list, stripping brackets and quotes
                    String[] parts = allImages.split(",");
                    imageUrls = new String[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        String imageUrl = parts[i].trim().replaceAll("[\\[\\]\"]", "");
                        imageUrls[i] = resolveUrl(imageUrl);
                    }
                }
            } else {
                String[] parts = allImages.split(",");
                imageUrls = new String[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    String imageUrl = parts[i].trim();
                    imageUrls[i] = resolveUrl(imageUrl);
                }
            }
        } else if (productImage != null && !productImage.isEmpty() && !productImage.equals("null")) {
            imageUrls = new String[]{resolveUrl(productImage)};
        } else {
            imageUrls = new String[0];
        }

        // With no images, a placeholder is shown and the indicator is hidden. The thumbnail loop
        // is skipped.
        if (imageUrls.length == 0) {
            mainImageView.setImageResource(R.drawable.ic_panel_default);
            pageIndicator.setVisibility(View.GONE);
        } else {
            currentImageIndex = 0;
            showImage(currentImageIndex);

            thumbnailStrip.removeAllViews();
            for (int i = 0; i < imageUrls.length; i++) {
                ImageView thumbnail = new ImageView(this);
                int size = dp(48);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                layoutParams.setMargins(dp(4), 0, dp(4), 0);
                thumbnail.setLayoutParams(layoutParams);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnail.setBackgroundResource(R.drawable.bg_variant_normal);
                thumbnail.setPadding(dp(2), dp(2), dp(2), dp(2));
                // The selected thumbnail is drawn fully opaque and the others at half alpha.
                // onThumbnailSelected keeps to the same convention.
                thumbnail.setAlpha(i == currentImageIndex ? 1.0f : 0.5f);

                // Each thumbnail's listener gets its own index i. Child position in thumbnailStrip
                // therefore equals the index into imageUrls.
                thumbnail.setOnClickListener(new ItemClickListener(this, i, 1));
                RequestCreator request = Picasso.get().load(imageUrls[i]);
                request.placeholder(R.drawable.ic_panel_default);
                request.error(R.drawable.ic_panel_default);
                request.into(thumbnail);
                thumbnailStrip.addView(thumbnail);
            }

            // The counter appears only for two or more images, reading "1/3" for three images at
            // start.
            if (imageUrls.length > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setText((currentImageIndex + 1) + "/" + imageUrls.length);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Out-of-range indexes and the image already shown are ignored. Opacity is updated by child
     * position, which relies on the strip being built in imageUrls order.
     */
    public final void onThumbnailSelected(int index) {
        if (imageUrls == null || index < 0 || index >= imageUrls.length) return;
        if (index == currentImageIndex) return;

        showImage(index);

        for (int i = 0; i < thumbnailStrip.getChildCount(); i++) {
            thumbnailStrip.getChildAt(i).setAlpha(i == index ? 1.0f : 0.5f);
        }

        // The indicator is visible only when there are two or more images, so a single-image
        // gallery never gets a counter text.
        if (pageIndicator.getVisibility() == View.VISIBLE) {
            pageIndicator.setText((index + 1) + "/" + imageUrls.length);
        }
    }

    /**
     * The image is fetched on a new background thread through MediaLoader in mode 0.
     * currentImageIndex changes at once, before the image has arrived.
     */
    public final void showImage(int index) {
        if (imageUrls == null || index < 0 || index >= imageUrls.length) return;
        String url = imageUrls[index];
        new Thread(new MediaLoader(this, url, 0)).start();
        currentImageIndex = index;
    }

    /**
     * Truncates toward zero: 48dp at density 2.75 is 132 px, and 4dp at density 1.5 is 6 px.
     */
    public final int dp(int dpValue) { return (int)(dpValue * getResources().getDisplayMetrics().density); }

    public final void bindViews() {
        cartButton     = findViewById(R.id.btn_cart);
        buyNowButton   = findViewById(R.id.btn_buy_now);
        favoriteIcon = findViewById(R.id.iv_favorite);
        favoriteIcon.setClickable(true);
        favoriteIcon.setFocusable(true);
        mainImageView  = findViewById(R.id.product_main_image);
        nameView       = findViewById(R.id.product_name);
        priceView      = findViewById(R.id.product_price);
        featuresView   = findViewById(R.id.product_features);
        quantityView   = findViewById(R.id.tv_quantity);
        descriptionView = findViewById(R.id.tv_description);
        // The description WebView is optional in the layout. When present, JavaScript is turned
        // off and the background is made fully transparent (color 0).
        descriptionWebView = findViewById(R.id.product_desc_webview);
        if (descriptionWebView != null) {
            android.webkit.WebSettings webSettings = descriptionWebView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setTextSize(android.webkit.WebSettings.TextSize.SMALLEST);
            descriptionWebView.setBackgroundColor(0);
        }
        brandView      = findViewById(R.id.product_brand);
        originView     = findViewById(R.id.product_origin);
        installTypeView = findViewById(R.id.product_install_type);
        subtitleView = findViewById(R.id.product_subtitle);
        categoryView = findViewById(R.id.product_category);
        badgeView = findViewById(R.id.product_badge);
        ratingView = findViewById(R.id.product_rating);
        featuresContainer = findViewById(R.id.product_features_container);
        techSpecsContainer = findViewById(R.id.product_tech_specs_container);
        specRowsContainer = findViewById(R.id.spec_rows_container);
        thumbnailStrip = findViewById(R.id.thumbnail_strip);
        pageIndicator  = findViewById(R.id.tv_page_indicator);
        anchorContainer = findViewById(R.id.chip_container);
        detailsContainer = findViewById(R.id.options_detail_container);

        // Builds a hidden wrapper with a single inner vertical layout. Generated ids let the
        // framework save and restore their state like views from XML.
        wrapperLayout = new LinearLayout(this);
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        wrapperLayout.setVisibility(View.GONE);
        wrapperLayout.setPadding(0, dp(8), 0, dp(8));
        wrapperLayout.setId(View.generateViewId());

        innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setId(View.generateViewId());
        wrapperLayout.addView(innerLayout);

        // Insert the hidden wrapper just before the chip container
        ViewGroup parent = (ViewGroup) anchorContainer.getParent();
        int anchorIndex = parent.indexOfChild(anchorContainer);
        parent.addView(wrapperLayout, anchorIndex);

        shareButton = findViewById(R.id.btn_share);

        specSpinner = findViewById(R.id.spec_spinner);
        shippingLabel = findViewById(R.id.shipping_label);

        // The shipping-rates request starts during view binding, before the intent data is read.
        // Its result is handled by the callback with code 6.
        ApiClient apiClient = ApiClient.getInstance();
        ProductDetailCallback callback = new ProductDetailCallback(this, 6);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiClient.BASE_URL + "/api/shipping_rates");
        requestBuilder.get();
        apiClient.executeArrayRequest(requestBuilder.build(), callback);

        extraContainer = findViewById(R.id.extra_options_container);
        TextView tvContacts = findViewById(R.id.ll_contacts);
        TextView tvHours = findViewById(R.id.ll_hours);
        TextView tvSale = findViewById(R.id.ll_sale);
        videoPlayButton = findViewById(R.id.iv_video_play);
        if (videoPlayButton != null) {
            videoPlayButton.setOnClickListener(new ProductDetailClickListener(this, 1));
        }

        addToCartButton = findViewById(R.id.btn_add_to_cart);
        if (addToCartButton == null) {
            View anchorParent = (findViewById(R.id.btn_share).getParent() instanceof View) ? (View) findViewById(R.id.btn_share).getParent() : null;
            if (anchorParent != null) {
                boolean isLinear = anchorParent instanceof LinearLayout;
            }
        }

        TextView pageTitleView = findViewById(R.id.tv_page_title);
        if (pageTitleView != null) pageTitleView.setText("商品详情");
    }

    public TextView addToCartButton;

    /**
     * Adds a non-interactive 24dp-tall "label: value" chip to detailsContainer, with an 8dp gap to
     * its right.
     */
    public final void addInfoChip(String label, String value) {
        String text = label + ": " + value;
        Button chip = new Button(this);
        chip.setText(text);
        chip.setTextSize(12);
        chip.setMinHeight(0);
        chip.setMinWidth(0);
        chip.setPadding(dp(10), 0, dp(10), 0);
        chip.setBackgroundResource(R.drawable.bg_variant_normal);
        chip.setTextColor(0xFF8E92B2);
        chip.setClickable(false); chip.setFocusable(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dp(24));
        layoutParams.setMargins(0, 0, dp(8), 0);
        chip.setLayoutParams(layoutParams);
        detailsContainer.addView(chip);
    }

    /**
     * Adds a caption and then a row of equal-weight option buttons to detailsContainer, one for
     * each non-blank comma-separated entry in optionsText.
     */
    public final void addOptionGroup(String groupName, String optionsText) {
        TextView groupLabel = new TextView(this);
        groupLabel.setText(groupName);
        groupLabel.setTextColor(0xFF8E92B2);
        groupLabel.setTextSize(13);
        groupLabel.setPadding(0, dp(10), 0, dp(6));
        detailsContainer.addView(groupLabel);

        // InterceptLayout is used for the row, and both the row and its buttons get a
        // ScrollTouchListener.
        InterceptLayout optionsRow = new InterceptLayout(this);
        optionsRow.setOrientation(LinearLayout.HORIZONTAL);
        optionsRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        optionsRow.setClickable(false); optionsRow.setFocusable(false);
        detailsContainer.addView(optionsRow);

        // Blank entries are skipped, but i still counts them. For ",Red,Blue", neither button
        // matches DEFAULT_SELECTION_INDEX, and selectedOptions gets no entry for the group.
        String[] options = optionsText.split(",");
        ArrayList<Button> optionButtons = new ArrayList<>();

        for (int i = 0; i < options.length; i++) {
            final String option = options[i].trim();
            if (option.isEmpty()) continue;

            Button optionButton = new Button(this);
            optionButton.setText(option);
            optionButton.setTextSize(12);
            optionButton.setAllCaps(false);
            // 17 is Gravity.CENTER, which combines the vertical and horizontal centering flags.
            optionButton.setGravity(17);
            optionButton.setPadding(dp(8), 0, dp(8), 0);
            optionButton.setSingleLine(false);
            optionButton.setMaxLines(2);
            optionButton.setClickable(true);
            optionButton.setFocusable(true);
            optionButton.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(44), 1);
            // The right margin is left off only when this is the last raw entry. With weight 1 and
            // WRAP_CONTENT width, the buttons share the row's spare width.
            if (i < options.length - 1) layoutParams.setMargins(0, 0, dp(8), 0);
            optionButton.setLayoutParams(layoutParams);
            optionButton.setMinWidth(dp(60));
            optionButton.setMinimumWidth(dp(60));

            // The first option of each group starts out selected
            if (i == DEFAULT_SELECTION_INDEX) {
                optionButton.setBackgroundResource(R.drawable.bg_variant_selected);
                optionButton.setTextColor(Color.WHITE);
                selectedOptions.put(groupName, option);
            } else {
                optionButton.setBackgroundResource(R.drawable.bg_variant_normal);
                optionButton.setTextColor(0xFF8E92B2);
            }

            optionButton.setOnTouchListener(new app.shop.callbacks.ScrollTouchListener(0));
            // Every listener for the group receives the same optionButtons list, which this loop
            // fills as it creates buttons. Each listener also gets its group, its option text and
            // its raw index.
            optionButton.setOnClickListener(new app.shop.callbacks.SpecOptionClickListener(this, groupName, option, optionButtons, i));

            optionsRow.addView(optionButton);
            optionButtons.add(optionButton);
        }
    }

    /**
     * Clears any earlier rows and reads five fixed keys from spec. The section is shown only if at
     * least one key has a non-blank value, so calling this again with new data fully replaces the
     * old rows.
     */
    public static void buildTechSpecs(ProductDetailActivity activity, JSONObject spec) {
        try {
            activity.specRowsContainer.removeAllViews();
            activity.hasTechSpecs = false;

            activity.addTechSpecRow(spec, "产品尺寸", "size");
            activity.addTechSpecRow(spec, "安装高度", "install_height");
            activity.addTechSpecRow(spec, "电压", "voltage");
            activity.addTechSpecRow(spec, "功率", "power");
            activity.addTechSpecRow(spec, "风量", "airflow");

            if (activity.hasTechSpecs) {
                activity.techSpecsContainer.setVisibility(View.VISIBLE);
            } else {
                activity.techSpecsContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "buildTechSpecs error: " + e.getMessage(), e);
        }
    }

    /**
     * A missing or blank key is skipped, because optString returns the given "" default. Any
     * exception is ignored, so a bad value only drops its own row.
     */
    public final void addTechSpecRow(JSONObject spec, String label, String key) {
        try {
            String val = spec.optString(key, "");
            if (val != null && !val.trim().isEmpty()) {
                // Show '*' as '×' and capitalize a trailing unit w/v after a digit
                String displayValue = val.trim()
                        .replace("*", "×")
                        .replaceAll("(?<=\\d)w$", "W")
                        .replaceAll("(?<=\\d)v$", "V");
                // createSpecRow has already added a divider to specRowsContainer, so each row ends
                // up directly below its divider.
                LinearLayout row = createSpecRow(label, displayValue);
                specRowsContainer.addView(row);
                hasTechSpecs = true;
            }
        } catch (Exception e) {}
    }

    /**
     * Builds a two-column row with a weighted label on the left and an end-aligned value on the
     * right. As a side effect, it appends a 1px divider to specRowsContainer, while the row itself
     * is left for the caller to add.
     */
    public final LinearLayout createSpecRow(String label, String value) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(8), 0, dp(8));

        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(Color.parseColor("#8E92B2"));
        labelView.setTextSize(13);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(Color.parseColor("#E0E2F0"));
        valueView.setTextSize(13);
        valueView.setGravity(Gravity.END);

        row.addView(labelView);
        row.addView(valueView);

        View divider = new View(this);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.topMargin = dp(8);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.parseColor("#1A2040"));
        specRowsContainer.addView(divider);

        return row;
    }

    /**
     * Follows the same pattern as loadReviews: it parses the id, builds a GET for
     * /api/product_models, and passes the result to callback code 4.
     */
    public static void loadProductModels(ProductDetailActivity activity) {
        String productIdText = activity.productId;
        if (productIdText == null) return;
        try {
            int productIdNumber = Integer.parseInt(productIdText);
            ApiClient apiClient = ApiClient.getInstance();
            ProductDetailCallback callback = new ProductDetailCallback(activity, 4);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/product_models?product_id=" + productIdNumber);
            requestBuilder.get();
            apiClient.executeArrayRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            Log.e(TAG, "loadProductModels error: " + e.getMessage());
        }
    }

    /**
     * Only positive prices are applied. stripTrailingZeros with toPlainString turns 199.50 into
     * "199.5" and 200.0 into "200" rather than "2E+2". The text is also stored in productPrice for
     * updateTotalPrice.
     */
    public final void updatePriceDisplay(double modelPrice) {
        try {
            if (priceView == null) return;
            if (modelPrice > 0) {
                String priceText = BigDecimal.valueOf(modelPrice).stripTrailingZeros().toPlainString();
                priceView.setText("¥" + priceText);
                productPrice = priceText;
            }
        } catch (Exception e) {}
    }

    public final void updateFavoriteIcon() {
        if (productId == null) return;
        String favorites = getSharedPreferences("telvario_prefs", MODE_PRIVATE).getString("favorites", "");
        // Wrapping both the list and the id in commas stops partial matches. With favorites
        // "12,345", id 34 is not found, because ",12,345," does not contain ",34,". An empty list
        // gives ",,", which matches nothing.
        boolean isFavorite = ("," + favorites + ",").contains("," + productId + ",");
        favoriteIcon.setImageResource(isFavorite ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_outline);
    }

    /**
     * Multiplies the current unit price by quantity and shows two decimals: "199.5" times 3 gives
     * ¥598.50. A non-numeric productPrice makes parseDouble throw, and this method does not catch
     * it.
     */
    public final void updateTotalPrice() {
        quantityView.setText(String.valueOf(quantity));
        double total = Double.parseDouble(productPrice != null && !productPrice.isEmpty() ? productPrice : "0") * quantity;
        priceView.setText("¥" + String.format("%.2f", total));
    }

    /**
     * Joins the variant and the chosen options, for example "Pro | color:Red; size:L". Either part
     * appears alone when the other is empty. When both are empty, the result is the same literal
     * that marks no variant.
     */
    public final String buildSpecSummary() {
        StringBuilder variantPart = new StringBuilder();
        StringBuilder optionsPart = new StringBuilder();
        if (selectedVariant != null && !selectedVariant.isEmpty() && !selectedVariant.equals("标准")) {
            variantPart.append(selectedVariant);
        }
        if (selectedOptions != null && !selectedOptions.isEmpty()) {
            for (Map.Entry<String, String> entry : selectedOptions.entrySet()) {
                if (optionsPart.length() > 0) {
                    optionsPart.append("; ");
                }
                optionsPart.append(entry.getKey());
                optionsPart.append(":");
                optionsPart.append(entry.getValue());
            }
        }
        if (variantPart.length() > 0 && optionsPart.length() > 0) {
            return variantPart.toString() + " | " + optionsPart.toString();
        }
        if (variantPart.length() > 0) {
            return variantPart.toString();
        }
        if (optionsPart.length() > 0) {
            return optionsPart.toString();
        }
        return "标准";
    }

    /**
     * Any string starting with "http", including https, is returned unchanged. "/img/a.png" and
     * "img/a.png" both become BASE_URL/img/a.png. Null and empty strings come back as they are.
     */
    public static String resolveUrl(String url) {
        if (url == null || url.isEmpty()) return url;
        if (url.startsWith("http")) return url;
        if (url.startsWith("/")) return ApiClient.BASE_URL + url;
        return ApiClient.BASE_URL + "/" + url;
    }

    /**
     * Follows the same pattern as loadProductModels, but requests /api/product_specs and uses
     * callback code 5.
     */
    public static void loadProductSpecs(ProductDetailActivity activity) {
        String productIdText = activity.productId;
        if (productIdText == null) return;
        try {
            int productIdNumber = Integer.parseInt(productIdText);
            ApiClient apiClient = ApiClient.getInstance();
            ProductDetailCallback callback = new ProductDetailCallback(activity, 5);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/product_specs?product_id=" + productIdNumber);
            requestBuilder.get();
            apiClient.executeArrayRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            Log.e(TAG, "loadProductSpecs error: " + e.getMessage());
        }
    }

    /**
     * The fee is written to the activity before the label update is posted to the UI thread. Mode
     * 0 of PriceLabelUpdater follows the free branch and mode 1 the computed one.
     */
    public static void updateShippingFee(ProductDetailActivity activity, JSONObject rules) {
        try {
            // Region CN ships free
            if ("CN".equals(activity.regionCode)) {
                activity.shippingFee = 0.0;
                activity.runOnUiThread(new PriceLabelUpdater(activity, 0));
                return;
            }
            // Missing rule keys default to a first weight of 1 and prices of 0, so an empty rules
            // object yields a fee of 0.
            double firstWeight = rules.optDouble("first_weight", 1.0);
            double firstPrice = rules.optDouble("first_price", 0.0);
            double additionalWeightPrice = rules.optDouble("additional_weight_price", 0.0);
            double weight = activity.productWeight;
            if (!(weight > 0.0)) weight = 5.0;
            // First-weight price plus a surcharge per started unit beyond it, rounded to cents
            double extraUnits = Math.max(0.0, Math.ceil(weight - firstWeight));
            activity.shippingFee = Math.round((extraUnits * additionalWeightPrice + firstPrice) * 100.0) / 100.0;
            activity.runOnUiThread(new PriceLabelUpdater(activity, 1));
        } catch (Exception e) {
            Log.e(TAG, "updateShippingFee error: " + e.getMessage());
        }
    }

    /**
     * Builds a month-and-day window running from three days to seven days after today, because the
     * second add of four days starts from the already-advanced calendar. The text is handed to
     * MediaLoader in mode 1 on the UI thread.
     */
    public final void loadDeliveryInfo() {
        try {
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.CHINA);
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.add(java.util.Calendar.DAY_OF_MONTH, 3);
            String dateStart = dateFormat.format(calendar.getTime());
            calendar.add(java.util.Calendar.DAY_OF_MONTH, 4);
            String dateEnd = dateFormat.format(calendar.getTime());
            final String deliveryText = "预计送达：" + dateStart + " - " + dateEnd;
            runOnUiThread(new MediaLoader(this,deliveryText, 1));
        } catch (Exception e) {
            Log.e(TAG, "loadDeliveryInfo error: " + e.getMessage());
        }
    }

    /**
     * Runs only when a non-empty user_id is stored in the telvario_prefs preferences. The coupon
     * list is passed to an ActivityHolder that holds this activity, the user id, the number 5 and
     * false.
     */
    public final void loadCoupons() {
        try {
            SharedPreferences prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
            String userId = prefs.getString("user_id", "");
            if (userId.isEmpty()) return;
            Log.d(TAG, "loadCouponsForProduct userId=" + userId);
            ApiClient apiClient = ApiClient.getInstance();
            ActivityHolder callback = new ActivityHolder(ProductDetailActivity.this, userId, 5, false);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiClient.BASE_URL + "/api/public/coupons");
            requestBuilder.get();
            apiClient.executeArrayRequest(requestBuilder.build(), callback);
        } catch (Exception e) {
            Log.e(TAG, "loadCouponsForProduct error: " + e.getMessage(), e);
        }
    }
}
