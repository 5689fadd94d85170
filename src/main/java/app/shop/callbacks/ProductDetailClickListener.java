/*
 * Handles every clickable control on the product detail screen, with action choosing the control
 * and activity supplying its state. The actions are: close; play the product video; open review
 * selection; toggle a favorite; share; change quantity; add to cart; go to payment; view the
 * current image full-screen; and, by default, open customer service. Login is read as a non-empty
 * "user_id" in the "telvario_prefs" preferences, and favorites live in the same preferences.
 * Add-to-cart hands its reply to ProductDetailCallback. Most failures end in a Toast or a log
 * entry rather than an exception.
 */
package app.shop.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.telvario.shop.PayActivity;
import com.telvario.shop.ProductDetailActivity;
import com.telvario.shop.R;
import com.telvario.shop.SelectReviewProductActivity;

import java.net.URLEncoder;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Click handler for the product detail screen; {@code action} selects which control was clicked.
 */
public final class ProductDetailClickListener implements View.OnClickListener {
    /**
     * Values 0–9 select a specific control. Any other value opens the customer service dialog.
     */
    public final int action;
    public final ProductDetailActivity activity;

    public ProductDetailClickListener(ProductDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ProductDetailActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                // A null or empty video URL only shows a toast, and no player is tried.
                if (activity.videoUrl == null || activity.videoUrl.isEmpty()) {
                    Toast.makeText(activity, "暂无视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                String resolvedUrl = ProductDetailActivity.resolveUrl(activity.videoUrl);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(resolvedUrl), "video/*");
                    intent.addFlags(268435456);
                    activity.startActivity(intent);
                    // The MediaLoader thread starts only when startActivity did not throw. If no
                    // player app is found, control jumps to the in-dialog fallback instead.
                    new Thread(new MediaLoader(activity, resolvedUrl, 3)).start();
                } catch (Exception e) {
                    // No external player could be started: play inside a dialog instead.
                    Log.e("SHOP_PRODUCT_DETAIL", "System player failed: " + e.getMessage());
                    try {
                        VideoView fullScreenVideoView = new VideoView(activity);
                        fullScreenVideoView.setKeepScreenOn(true);
                        MediaController mediaController = new MediaController(activity);
                        mediaController.setAnchorView(fullScreenVideoView);
                        fullScreenVideoView.setMediaController(mediaController);
                        AlertDialog videoDialog = new AlertDialog.Builder(activity).setTitle("▶ " + (activity.productName != null ? activity.productName : "产品视频")).setView(fullScreenVideoView).setNegativeButton("关闭", new ConfirmDialogListener(fullScreenVideoView, 1)).setCancelable(true).create();
                        if (videoDialog.getWindow() != null) {
                            // -16777216 is opaque black. The dialog then spans the full width (-1,
                            // MATCH_PARENT) and wraps its content in height (-2, WRAP_CONTENT).
                            videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
                            WindowManager.LayoutParams windowParams = videoDialog.getWindow().getAttributes();
                            windowParams.width = -1;
                            windowParams.height = -2;
                            videoDialog.getWindow().setAttributes(windowParams);
                        }
                        // Listeners are attached before setVideoURI so the prepare and error
                        // callbacks of this load reach them. The error listener gets the dialog.
                        fullScreenVideoView.setOnPreparedListener(new VideoPreparedListener(activity, fullScreenVideoView, resolvedUrl));
                        fullScreenVideoView.setOnErrorListener(new VideoErrorListener(activity, videoDialog));
                        fullScreenVideoView.setVideoURI(Uri.parse(resolvedUrl));
                        videoDialog.show();
                        fullScreenVideoView.requestFocus();
                    } catch (Exception e2) {
                        Log.e("SHOP_PRODUCT_DETAIL", "VideoView fallback failed: " + e2.getMessage());
                        // If both the external player and the dialog fail, the user sees only a
                        // long toast.
                        Toast.makeText(activity, "无法播放视频", Toast.LENGTH_LONG).show();
                    }
                }
                return;
            case 2:
                // A missing "user_id" key reads as "" and so counts as not logged in.
                if (activity.getSharedPreferences("telvario_prefs", 0).getString("user_id", "").isEmpty()) {
                    Toast.makeText(activity, "请先登录再评价", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    activity.startActivity(new Intent(activity, SelectReviewProductActivity.class));
                    return;
                }
            case 3:
                // Favorites are stored as a comma separated list of product ids.
                SharedPreferences prefs = activity.getSharedPreferences("telvario_prefs", 0);
                String favorites = prefs.getString("favorites", "");
                // Empty pieces are skipped and duplicates collapse, so "12,,7,12" gives {12, 7}.
                // Because a HashSet is joined back, the saved order may differ from the order
                // read.
                HashSet favoriteIds = new HashSet();
                if (!favorites.isEmpty()) {
                    for (String entry : favorites.split(",")) {
                        if (!entry.isEmpty()) {
                            favoriteIds.add(entry);
                        }
                    }
                }
                // Membership decides the toggle: present ids are removed, absent ones added. Each
                // toggle rewrites the whole list.
                if (favoriteIds.contains(activity.productId)) {
                    favoriteIds.remove(activity.productId);
                    Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show();
                } else {
                    favoriteIds.add(activity.productId);
                    Toast.makeText(activity, "已收藏", Toast.LENGTH_SHORT).show();
                }
                prefs.edit().putString("favorites", TextUtils.join(",", favoriteIds)).apply();
                // The icon is refreshed after the new list has been handed to apply().
                activity.updateFavoriteIcon();
                return;
            case 4:
                if (activity.productId == null || activity.productId.isEmpty()) {
                    Toast.makeText(activity, "商品信息不完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                String shareTitle = (activity.productName == null || activity.productName.isEmpty()) ? "示例电器" : activity.productName;
                String shareUrl = ApiClient.BASE_URL + "/product.html?id=" + activity.productId;
                String shareText = shareTitle + "\n" + shareUrl + " 示例换气 品质保证";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.putExtra("android.intent.extra.SUBJECT", shareTitle + " - 示例");
                activity.startActivity(Intent.createChooser(shareIntent, "分享"));
                return;
            case 5:
                int quantity = activity.quantity;
                // Quantity is kept within 1..99. Minus does nothing at 1 and plus does nothing at
                // 99. Each real change recomputes the total price.
                if (quantity <= 1) {
                    return;
                }
                activity.quantity = quantity - 1;
                activity.updateTotalPrice();
                return;
            case 6:
                int count = activity.quantity;
                if (count >= 99) {
                    return;
                }
                activity.quantity = count + 1;
                activity.updateTotalPrice();
                return;
            case 7:
                if (activity.productId == null || activity.productId.isEmpty()) {
                    Toast.makeText(activity, "商品信息不完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                String userId = activity.getSharedPreferences("telvario_prefs", 0).getString("user_id", "");
                if (userId.isEmpty()) {
                    Toast.makeText(activity, "请先登录再添加到购物车", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled so repeated taps cannot send the same cart request again.
                // The catch below re-enables it when building or sending the request throws.
                activity.addToCartButton.setEnabled(false);
                try {
                    String imageUrl = activity.productImage != null ? activity.productImage : "";
                    JSONObject body = new JSONObject();
                    body.put("user_id", userId);
                    // A non-numeric product id makes parseInt throw, and a non-numeric price makes
                    // parseDouble throw. Either lands in the catch, which shows "添加失败" with the
                    // exception message. A null price counts as 0.
                    body.put("product_id", Integer.parseInt(activity.productId));
                    body.put("product_name", activity.nameView.getText().toString());
                    body.put("product_image", imageUrl);
                    body.put("spec", activity.buildSpecSummary());
                    body.put("price", Double.parseDouble(activity.productPrice != null ? activity.productPrice : "0"));
                    body.put("quantity", activity.quantity);
                    ApiClient.getInstance().postJson("/api/cart/add", body, new ProductDetailCallback(activity, 1));
                    return;
                } catch (Exception e) {
                    activity.addToCartButton.setEnabled(true);
                    Toast.makeText(activity, "添加失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 8:
                if (activity.productId == null || activity.productId.isEmpty()) {
                    Toast.makeText(activity, "商品信息不完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (activity.regionCode.isEmpty()) {
                    Toast.makeText(activity, "请先选择收货地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A positive selected model price wins. Otherwise the listed price is parsed, with
                // null or empty counting as 0. Because of the negated comparison, NaN also falls
                // back.
                double unitPrice = activity.selectedModelPrice;
                if (!(unitPrice > 0.0d)) {
                    unitPrice = Double.parseDouble((activity.productPrice == null || activity.productPrice.isEmpty()) ? "0" : activity.productPrice);
                }
                // The total is quantity × unit price + shipping, sent as text with two decimals.
                // For example, 2 × 199.5 + 10 gives "409.00". The "price" extra carries the listed
                // price string, not the chosen unit price.
                double total = (activity.quantity * unitPrice) + activity.shippingFee;
                Intent payIntent = new Intent(activity, (Class<?>) PayActivity.class);
                payIntent.putExtra("product_id", activity.productId);
                payIntent.putExtra("product_name", activity.productName);
                payIntent.putExtra("spec", activity.buildSpecSummary());
                payIntent.putExtra("quantity", activity.quantity);
                payIntent.putExtra("price", activity.productPrice);
                payIntent.putExtra("total", String.format("%.2f", Double.valueOf(total)));
                String productImage = activity.productImage != null ? activity.productImage : "";
                payIntent.putExtra("product_image", productImage);
                payIntent.putExtra("shipping_fee", String.valueOf(activity.shippingFee));
                payIntent.putExtra("region", activity.regionCode);
                activity.startActivity(payIntent);
                return;
            case 9:
                // With no images, the tap does nothing. Otherwise the image at currentImageIndex
                // is shown, so that index must lie within imageUrls.
                if (activity.imageUrls == null || activity.imageUrls.length == 0) {
                    return;
                }
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView imageView = new ImageView(activity);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RequestCreator imageRequest = Picasso.get().load(activity.imageUrls[activity.currentImageIndex]);
                // Picasso shows the same placeholder while the image loads and if it fails.
                imageRequest.placeholder(R.drawable.image_placeholder);
                imageRequest.error(R.drawable.image_placeholder);
                imageRequest.into(imageView);
                // The full-screen image carries a DialogDismissListener bound to this dialog, and
                // the dialog can also be cancelled with back.
                imageView.setOnClickListener(new DialogDismissListener(dialog, 2));
                dialog.setContentView(imageView);
                dialog.setCancelable(true);
                dialog.show();
                return;
            default:
                try {
                    Dialog serviceDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                    // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before
                    // setContentView, because Android rejects window features once content is set.
                    serviceDialog.requestWindowFeature(1);
                    serviceDialog.setContentView(R.layout.dialog_customer_service);
                    if (serviceDialog.getWindow() != null) {
                        serviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0A0E27")));
                        serviceDialog.getWindow().setLayout(-1, -1);
                    }
                    ImageButton closeButton = serviceDialog.findViewById(R.id.cs_close);
                    if (closeButton != null) {
                        closeButton.setOnClickListener(new DialogDismissListener(serviceDialog, 3));
                    }
                    WebView webView = serviceDialog.findViewById(R.id.cs_webview);
                    if (webView != null) {
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setBuiltInZoomControls(false);
                        settings.setDisplayZoomControls(false);
                        // The query is the product name, or "示例" when the name is missing,
                        // URL-encoded as UTF-8 and appended to SERVICE_URL.
                        String url = ApiClient.SERVICE_URL + "/?q=" + URLEncoder.encode((activity.productName == null || activity.productName.isEmpty()) ? "示例" : activity.productName, "UTF-8");
                        // The client is set before loadUrl so that UrlOverrideClient handles
                        // navigations from the first page on.
                        webView.setWebViewClient(new UrlOverrideClient());
                        webView.loadUrl(url);
                    }
                    serviceDialog.show();
                    return;
                } catch (Exception e) {
                    // Any failure while building the dialog is only logged. The dialog is not
                    // shown and the user gets no message.
                    Log.e("SHOP_PRODUCT_DETAIL", "showCustomerServiceDialog error: ".concat(String.valueOf(e.getMessage())), e);
                    return;
                }
        }
    }
}
