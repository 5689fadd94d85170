/*
 * Builds the checkout screen for one product. onCreate binds the views, fills product and price
 * text from Intent extras and pre-fills contact fields from the shared preferences file. It then
 * asks ApiClient for the user profile and for coupons usable against the order total. The fields
 * total and discount are shared state: updateTotalDisplay subtracts discount from total to show
 * the payable amount, so loadIntentData must set total before that runs. region and shippingMethod
 * hold the current picks, and setupShippingOptions rebuilds the option list from region. Clicks
 * and network results go to listener and callback objects that are handed this activity.
 */
package com.telvario.shop;

import app.shop.AppUtils;

import app.shop.callbacks.ApiClient;
import app.shop.callbacks.CouponSelectListener;
import app.shop.callbacks.DialogClickListener;
import app.shop.callbacks.PayCallback;
import app.shop.callbacks.PayClickListener;
import app.shop.callbacks.PayTarget;
import app.shop.callbacks.ShippingPickerClickListener;
import app.shop.callbacks.TextArrayAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    public ImageView productImageView;
    public TextView productNameView, specView, quantityView, weightView;
    public TextView priceView, totalView;
    public EditText nameInput, phoneInput, landlineInput, addressInput;
    public EditText remarkInput, memoInput;
    public RelativeLayout regionLayout, shippingLayout;
    public TextView regionValueView, shippingText;
    public TextView submitView;

    // Coupon UI
    public LinearLayout couponLayout, couponOptionsLayout;
    public TextView couponText, discountText, discountAmountText;
    /**
     * Null means no coupon is chosen, and updateCouponDisplay then shows its "not selected" state.
     */
    public JSONObject selectedCoupon = null;
    /**
     * Subtracted from total in updateTotalDisplay; at zero the payable amount equals total.
     */
    public double discount = 0.0;
    public JSONArray couponArray;

    /**
     * Prices stay as the strings received in the Intent and are parsed only when a number is
     * needed.
     */
    public String productId, productName, productSpec, price, total, shippingFee = "0", productImage;
    public int quantity;
    /**
     * The default region is the first entry of the regions array given to the picker in onCreate,
     * and "快递" is the first option setupShippingOptions offers for it, so the first check keeps
     * this method.
     */
    public String region = "中国大陆";
    public String shippingMethod = "快递";
    

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the error is logged, a toast is shown and the activity
        // finishes before any view lookup, because every later step writes to views.
        try { setContentView(R.layout.activity_pay); } catch (Exception e) { AppUtils.logError(e, new StringBuilder("setContentView error: "), "SHOP", e); Toast.makeText(this,"布局加载失败",Toast.LENGTH_SHORT).show(); finish(); return; }

        // The order matters: bindViews fills the view fields the others write to, and
        // loadIntentData sets total before updateTotalDisplay and loadAvailableCoupons parse it.
        // An exception in any step is logged and skips the steps after it.
        try {
            bindViews();
            loadIntentData();
            loadUserInfo();
            final String[] regions = {"中国大陆", "台湾", "香港", "马来西亚", "新加坡", "全球通"};
            // The region list goes to the picker listener with tag 0; handling a pick is up to
            // ShippingPickerClickListener.
            regionLayout.setOnClickListener(new ShippingPickerClickListener(this, regions, 0));
            setupShippingOptions();
            updateTotalDisplay();
            loadAvailableCoupons();
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("onCreate error: "), "SHOP", e);
        }
    }

    public void onTopBarBack(View v) { finish(); }

    /**
     * findViewById returns null for an id missing from the layout; the later setText calls would
     * then throw inside the callers' try blocks.
     */
    public final void bindViews() {
        productImageView = findViewById(R.id.payProductImage);
        productNameView = findViewById(R.id.payProductName);
        specView = findViewById(R.id.paySpec);
        quantityView = findViewById(R.id.payQuantity);
        weightView = findViewById(R.id.payWeight);
        priceView = findViewById(R.id.payPrice);
        totalView = findViewById(R.id.payTotalPrice);
        nameInput = findViewById(R.id.payName);
        phoneInput = findViewById(R.id.payPhone);
        landlineInput = findViewById(R.id.payLandline);
        addressInput = findViewById(R.id.payAddress);
        remarkInput = findViewById(R.id.payRemark);
        memoInput = findViewById(R.id.payMemo);
        regionLayout = findViewById(R.id.payRegionLayout);
        shippingLayout = findViewById(R.id.payShippingLayout);
        regionValueView = findViewById(R.id.payTotalLabel);
        shippingText = findViewById(R.id.payShippingText);
        couponLayout = findViewById(R.id.couponLayout);
        couponText = findViewById(R.id.payCouponText);
        discountText = findViewById(R.id.payDiscountText);
        discountAmountText = findViewById(R.id.payDiscountAmountText);
        couponOptionsLayout = findViewById(R.id.couponOptionsLayout);
        submitView = findViewById(R.id.paySubmit);
    }

    public final void loadIntentData() {
        try {
            Intent intent = getIntent();
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            productSpec = intent.getStringExtra("spec");
            // quantity defaults to 1 when the extra is absent.
            quantity = intent.getIntExtra("quantity", 1);
            price = intent.getStringExtra("price");
            total = intent.getStringExtra("total");
            shippingFee = intent.getStringExtra("shipping_fee");
            // A missing or empty shipping fee is normalised to "0" so later code never sees null
            // here.
            if (shippingFee == null || shippingFee.isEmpty()) shippingFee = "0";
            productImage = intent.getStringExtra("product_image");

            productNameView.setText(productName != null ? productName : "");
            // When the spec is missing a fixed "220V" label is shown; the weight text is fixed and
            // does not come from the Intent.
            specView.setText("规格: " + (productSpec != null ? productSpec : "220V"));
            quantityView.setText("数量: x" + quantity);
            weightView.setText("5.0kg");
            priceView.setText("¥" + (price != null ? price : "0"));
            // This raw total string is replaced by the two-decimal payable amount once
            // updateTotalDisplay runs.
            totalView.setText("¥" + (total != null ? total : "0"));

            if (productImage != null && !productImage.isEmpty()) {
                // Values that start with "http" (https included) are used as they are, and others
                // are joined with a slash, e.g. "img/a.png" becomes BASE_URL_ALT + "/img/a.png".
                String url = productImage.startsWith("http") ? productImage : ApiClient.BASE_URL_ALT + "/" + productImage;
                RequestCreator request = Picasso.get().load(url);
                // The logo drawable shows while the image loads and stays if the load fails.
                request.placeholder(R.drawable.logo);
                request.error(R.drawable.logo);
                request.into(productImageView);
            }

            // Submit handling is wired here, after the display fields are filled.
            submitView.setOnClickListener(new PayClickListener(this, 0));
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadIntentData error: "), "SHOP", e);
        }
    }

    public final void loadUserInfo() {
        try {
            // Missing keys come back as "", so each isEmpty check below means "not stored".
            SharedPreferences prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
            String userId = prefs.getString("user_id", "");
            String phone = prefs.getString("phone", "");
            String savedName = prefs.getString("name", "");
            String savedAddress = prefs.getString("address", "");
            String savedLandline = prefs.getString("landline", "");

            // Pre-fill from local cache first
            if (!savedName.isEmpty()) nameInput.setText(savedName);
            if (!phone.isEmpty()) phoneInput.setText(phone);
            if (!savedLandline.isEmpty()) landlineInput.setText(savedLandline);
            // With no stored address the field is cleared so the hint can show, since a hint
            // appears only over empty text.
            if (!savedAddress.isEmpty()) {
                addressInput.setText(savedAddress);
            } else {
                // No address saved → show placeholder
                addressInput.setText("");
                addressInput.setHint("省/市/区 详细地址");
            }

            // Fetch profile from server
            if (!userId.isEmpty()) {
                ApiClient apiClient = ApiClient.getInstance();
                apiClient.getUserInfo(userId, new PayCallback(this, 0));
            }
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadUserInfo error: "), "SHOP", e);
        }
    }

    public final void setupShippingOptions() {
        String[] options;
        // Each region maps to two options, and the default branch covers 马来西亚, 新加坡, 全球通 and any
        // other value.
        switch (region) {
            case "中国大陆":
                options = new String[]{"快递", "国内物流"};
                break;
            case "香港":
                options = new String[]{"空运", "陆运"};
                break;
            case "台湾":
                options = new String[]{"空运", "海运"};
                break;
            default:
                options = new String[]{"国际快递", "国际物流"};
                break;
        }
        // Check if current method is in the new list
        boolean found = false;
        for (String option : options) {
            if (option.equals(shippingMethod)) { found = true; break; }
        }
        // Example: region 香港 with method 快递 finds no match, so the method becomes 空运 and the label
        // is updated. If the method is still offered, the label is left untouched.
        if (!found) {
            shippingMethod = options[0];
            shippingText.setText(shippingMethod);
        }
        // A new listener replaces the old one on each call, so the picker always offers the
        // options for the current region.
        shippingLayout.setOnClickListener(new ShippingPickerClickListener(this, options, 1));
    }

    public final void onRegionChanged() {
        switch (region) {
            case "台湾": "空运".equals(shippingMethod); break;
            case "香港": "空运".equals(shippingMethod); break;
            case "新加坡":
            case "马来西亚": "国际快递".equals(shippingMethod); break;
            case "中国大陆": "快递".equals(shippingMethod); break;
            default: "国际快递".equals(shippingMethod); break;
        }
        // The payable total is recomputed after the region changes.
        updateTotalDisplay();
    }

    public final void showOptionDialog(String title, String[] options, PayTarget target) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        // DialogClickListener receives the target, tag 3 and the same options array the adapter
        // shows, so a tapped position maps back to its option string.
        dialogBuilder.setAdapter(new TextArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, options, 0),
                new DialogClickListener(target, 3, options));
        AlertDialog dialog = dialogBuilder.create();
        // The window background is set on the created dialog before it is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF131838));
        dialog.show();
        // Style the title TextView
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            TextView titleView = dialog.findViewById(titleId);
            if (titleView != null) { titleView.setTextColor(0xFFFFFFFF); }
        }
    }

    public static final int DEFAULT_CODE = 0;


    public final void loadAvailableCoupons() {
        try {
            SharedPreferences prefs = getSharedPreferences("telvario_prefs", MODE_PRIVATE);
            String userId = prefs.getString("user_id", "");
            // Coupons are requested only for a stored user_id.
            if (userId.isEmpty()) return;
            double amount = 0;
            // A null or unparsable total sends an amount of 0, e.g. "99.50" sends 99.5 and "abc"
            // sends 0.
            try { amount = Double.parseDouble(total != null ? total : "0"); } catch (Exception e) {}
            // PayCallback tag 1 receives the coupon response.
            ApiClient.getInstance().getAvailableCoupons(userId, amount, new PayCallback(this, 1));
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("loadAvailableCoupons error: "), "SHOP", e);
        }
    }

    /**
     * Appends one clickable TextView per coupon to couponOptionsLayout. CouponSelectListener gets
     * the coupon, its discount and the view itself. The padding and margin values are pixels, and
     * the text size is in sp.
     */
    public final void addCouponOption(JSONObject coupon, String label, double couponDiscount) {
        try {
            TextView optionView = new TextView(this);
            optionView.setText(label);
            optionView.setTextSize(14);
            optionView.setPadding(12, 10, 12, 10);
            optionView.setBackgroundResource(R.drawable.bg_badge_outline);
            optionView.setTextColor(0xFF8E92B2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 6);
            optionView.setLayoutParams(layoutParams);
            optionView.setOnClickListener(new CouponSelectListener(this, coupon, couponDiscount, optionView));
            couponOptionsLayout.addView(optionView);
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("addCouponOption error: "), "SHOP", e);
        }
    }

    /**
     * With no coupon, both discount views are hidden and the method returns early.
     */
    public final void updateCouponDisplay() {
        if (selectedCoupon == null) {
            couponText.setText("未选择优惠券");
            couponText.setTextColor(0xFF8E92B2);
            discountText.setVisibility(View.GONE);
            discountAmountText.setVisibility(View.GONE);
            return;
        }
        try {
            String title = selectedCoupon.optString("title", "优惠券");
            // Title and discount are read with defaults, so a coupon object without them still
            // displays.
            double couponDiscount = selectedCoupon.optDouble("discount", 0);
            couponText.setText("✓ " + title);
            couponText.setTextColor(0xFF4CAF50);
            // "%.0f" rounds to a whole number, e.g. 15.6 shows as "16". This only changes the
            // label; the payable amount comes from the discount field.
            discountText.setText("已优惠 -¥" + String.format("%.0f", couponDiscount));
            discountText.setVisibility(View.VISIBLE);
            discountAmountText.setVisibility(View.VISIBLE);
        } catch (Exception e) {}
    }

    public final void updateTotalDisplay() {
        try {
            // Example: total "88.5" with discount 10 shows "¥78.50". With total "100" and discount
            // 120 the result is clamped to 0 and shows "¥0.00". A null total counts as 0.
            double payable = (total != null ? Double.parseDouble(total) : 0) - discount;
            if (payable < 0) payable = 0;
            totalView.setText(String.format("¥%.2f", payable));
        } catch (Exception e) {
            AppUtils.logError(e, new StringBuilder("updateTotalDisplay error: "), "SHOP", e);
        }
    }
}
