/*
 * Exercises the product detail screen against the test backend, each test starting from the home
 * grid so the page gets the same intent a tap on a cell sends. Helpers open a product and wait
 * until its spinner, selected variant and anchor bar are ready, gather every text on screen, pick
 * a shipping region by spinner position and read the resulting fee label, and build touch
 * sequences with explicit timings for taps, swipes and drags. The tests cover variants and prices,
 * coupons and reviews, quantity limits, favourites kept in shared preferences, add-to-cart and
 * buy-now, the gallery and full-screen image, sharing, the customer service bubble and the video.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import backend.BackendServer;

/** The product page, opened from the home grid, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
    /**
     * Kept for its baseUrl, which the share, customer service and video URLs are built from.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = ShopTestSupport.backend();
    }

    /** Opens the home screen, taps the product's cell in the grid and starts the page the tap asks for. */
    private ProductDetailActivity open(int productId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid must hold products before a cell can be tapped.
        waitFor(() -> !main.products.isEmpty());
        ProductDetailActivity page = ShopTestSupport.openProductPage(main, String.valueOf(productId));
        // The page fills these after loading, so tests wait for all three before touching it.
        waitFor(() -> page.specSpinner.getAdapter() != null && !page.selectedVariant.isEmpty()
                && page.anchorContainer.getVisibility() == View.VISIBLE);
        return page;
    }

    private static List<String> screen(ProductDetailActivity page) {
        // android.R.id.content is the root of the activity's layout, so this collects every text
        // the page shows.
        return texts(page.findViewById(android.R.id.content));
    }

    private static String fee(ProductDetailActivity page, int region) {
        // Position 0 is no region (empty label), 1 is the free-shipping region and 2 a region with
        // a fee, as the tests below show.
        page.specSpinner.setSelection(region);
        // Lets the spinner's selection callback run before the label is read.
        ShopTestSupport.idle(50);
        return page.shippingLabel.getText().toString();
    }

    private static View withText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws when no view shows the text, which fails the test.
        return found.get(0);
    }

    /** A finger on the view: one event per x, down, moves, up, 20 ms apart; then posted clicks run. */
    private static void touch(View view, float... xs) {
        // Every event shares the down time t, and the i-th one is stamped t + 20·i ms, so a
        // three-point drag spans 40 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is the down, the last the up and any in between are moves; with two xs
            // there is no move at all.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 5, 0));
        }
        // A click is posted on ACTION_UP, so the looper runs before the caller checks its effect.
        ShopTestSupport.idle(10);
    }

    private static void tap(View view) {
        // Down and up at the same point read as a tap, not a swipe or drag.
        touch(view, 5, 5);
    }

    private static void click(ProductDetailActivity page, int id) {
        page.findViewById(id).performClick();
    }

    @Test
    public void twoProductsFromTheHomeGridShowTheirOwnPageAndBuy() throws Exception {
        ShopTestSupport.logInSeedUser();
        // A rating of 4 is what the page later draws as four filled stars out of five.
        ShopTestSupport.post("/api/orders/review", new JSONObject().put("order_no", "SO202406011030001")
                .put("product_id", 1).put("rating", 4).put("text", "制冷很快"));

        ProductDetailActivity page = open(1);
        waitFor(() -> page.extraContainer.getVisibility() == View.VISIBLE
                && page.findViewById(R.id.reviewsContainer).getVisibility() == View.VISIBLE);
        List<String> shown = screen(page);
        assertEquals("壁挂式空调 1.5匹", page.nameView.getText().toString());
        assertEquals("¥2299", page.priceView.getText().toString());
        for (String s : new String[]{"KFR-26GW 1匹", "KFR-35GW 1.5匹", "白色", "香槟金", "能效: 一级能效",
                "850×290×200mm", "1100W", "🚚 送货安装", "满199减20", "制冷很快", "★★★★☆"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertFalse(shown.contains("风很柔，晚上几乎听不到声音。") || shown.contains("满2000减200"));
        assertEquals(View.VISIBLE, page.descriptionWebView.getVisibility());
        assertEquals("🆓 中国大陆", page.specSpinner.getAdapter().getItem(1));
        assertTrue(page.<android.widget.TextView>findViewById(R.id.txtFile).getText().toString().startsWith("预计送达："));
        assertEquals("包邮", fee(page, 1));
        assertEquals("+运费 ¥302.0", fee(page, 2));

        // The first row of innerLayout holds the models; its second cell is the 1.5 model priced
        // 2599.
        LinearLayout models = (LinearLayout) page.innerLayout.getChildAt(0);
        tap(models.getChildAt(1));
        assertEquals("¥2599", page.priceView.getText().toString());
        tap(withText(page.detailsContainer, "香槟金"));
        // On this page product_back_kefu_text raises the quantity and customer_service_button
        // lowers it: 1 + 2 − 1 = 2.
        click(page, R.id.product_back_kefu_text);
        click(page, R.id.product_back_kefu_text);
        click(page, R.id.customer_service_button);
        assertEquals("2", page.quantityView.getText().toString());

        page.favoriteIcon.performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // The favourites preference holds the product id.
        assertEquals("1", ShopTestSupport.prefs().getString("favorites", ""));

        click(page, R.id.btn_add_to_cart);
        waitFor(() -> "✅ 已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = ShopTestSupport.get("/api/cart?user_id=1").getJSONArray("data").getJSONObject(0);
        // The cart row's spec joins the chosen model and colour, with quantity 2 at the model's
        // unit price.
        assertEquals("KFR-35GW 1.5匹 | 颜色:香槟金", row.getString("spec"));
        assertEquals(2, row.getInt("quantity"));
        assertEquals(2599.0, row.getDouble("price"), 0.001);

        // btn_share starts the buy-now page here, while btn_buy_now opens the share chooser
        // further down.
        click(page, R.id.btn_share);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("KFR-35GW 1.5匹 | 颜色:香槟金", pay.getStringExtra("spec"));
        assertEquals(2, pay.getIntExtra("quantity", 0));
        // 2 × 2599 = 5198, plus the 302 fee, gives 5500.00.
        assertEquals("5500.00", pay.getStringExtra("total"));
        assertEquals("302.0", pay.getStringExtra("shipping_fee"));

        ProductDetailActivity other = open(3);
        waitFor(() -> other.findViewById(R.id.reviewsContainer).getVisibility() == View.VISIBLE);
        shown = screen(other);
        assertEquals("静音落地扇", other.nameView.getText().toString());
        assertEquals("¥299", other.priceView.getText().toString());
        for (String s : new String[]{"标准款", "遥控款", "白色", "灰色", "45W", "🔧 自行安装",
                "风很柔，晚上几乎听不到声音。", "商家回复: 感谢支持，欢迎再次光临！"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        assertFalse(shown.contains("制冷很快"));
        assertEquals("+运费 ¥78.0", fee(other, 2));
        assertEquals("包邮", fee(other, 1));
    }

    @Test
    public void anUnnamedModelIsSkippedAndAFractionalModelPriceReachesBuyNow() {
        // The floor unit's first model has no name: its one named model fills the first row and starts selected.
        ProductDetailActivity floor = open(2);
        // Only the named model gets a cell, so the row has one child.
        assertEquals(1, floor.innerLayout.getChildCount());
        assertEquals("KFR-72LW 3匹", texts(floor.innerLayout).get(0));
        assertEquals("¥5999", floor.priceView.getText().toString());

        // The fan's remote model costs 349.5: the page, the unit price and the total to pay agree.
        ProductDetailActivity fan = open(3);
        // The second cell of the fan's model row is the remote model at 349.5.
        tap(((LinearLayout) fan.innerLayout.getChildAt(0)).getChildAt(1));
        assertEquals("¥349.5", fan.priceView.getText().toString());
        assertEquals("包邮", fee(fan, 1));
        click(fan, R.id.btn_share);
        Intent pay = shadowOf(fan).getNextStartedActivity();
        assertEquals("349.5", pay.getStringExtra("price"));
        // One unit at 349.5 with free shipping, shown with two decimals.
        assertEquals("349.50", pay.getStringExtra("total"));
    }

    @Test
    public void buyNowRefusesUntilARegionIsChosen() {
        ProductDetailActivity page = open(3);
        // No region is chosen when the page opens, so buy-now is refused.
        click(page, R.id.btn_share);
        assertEquals("请先选择收货地区", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        assertEquals("+运费 ¥78.0", fee(page, 2));
        // Going back to position 0 clears the fee label, and buy-now is refused again.
        assertEquals("", fee(page, 0));
        // Resetting the toasts makes the next assertion see a new toast, not the earlier one.
        ShadowToast.reset();
        click(page, R.id.btn_share);
        assertEquals("请先选择收货地区", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void guestCanNeitherAddToCartNorReviewAndSeesNoCouponBadges() throws Exception {
        ProductDetailActivity page = open(1);
        click(page, R.id.btn_add_to_cart);
        assertEquals("请先登录再添加到购物车", ShadowToast.getTextOfLatestToast());
        click(page, R.id.product_review_header);
        assertEquals("请先登录再评价", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A guest sees no coupon badges.
        assertEquals(View.GONE, page.extraContainer.getVisibility());
        assertEquals(0, ShopTestSupport.get("/api/cart?user_id=1").getJSONArray("data").length());
    }

    @Test
    public void quantityStaysBetweenOneAnd99AndTheFavouriteTogglesBack() {
        ProductDetailActivity page = open(3);
        click(page, R.id.customer_service_button);
        assertEquals("1", page.quantityView.getText().toString());
        // 120 presses, but the quantity stops at 99, just as a decrement at 1 stays at 1 above.
        for (int i = 0; i < 120; i++) {
            click(page, R.id.product_back_kefu_text);
        }
        assertEquals("99", page.quantityView.getText().toString());
        // 99 × 299 = 29601.00.
        assertEquals("¥29601.00", page.priceView.getText().toString());

        page.favoriteIcon.performClick();
        // getCreatedFromResId tells which drawable resource the icon shows.
        assertEquals(R.drawable.ic_favorite_filled, shadowOf(page.favoriteIcon.getDrawable()).getCreatedFromResId());
        page.favoriteIcon.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // The "?" default tells a missing key apart from the empty value left after removing the
        // only favourite.
        assertEquals("", ShopTestSupport.prefs().getString("favorites", "?"));
        assertEquals(R.drawable.ic_favorite_outline, shadowOf(page.favoriteIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addToCartRefusedByTheServerShowsWhyAndCanBeRetried() {
        ShopTestSupport.logInSeedUser();
        // Logged in, but with a user id the server refuses for adding to the cart.
        ShopTestSupport.prefs().edit().putString("user_id", "99").apply();
        ProductDetailActivity page = open(3);
        click(page, R.id.btn_add_to_cart);
        // The button is disabled while the request runs and enabled again once the refusal
        // arrives.
        assertFalse(page.addToCartButton.isEnabled());
        waitFor(() -> page.addToCartButton.isEnabled());
        assertEquals("添加失败: 请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryThumbnailsSwipeAndFullScreenImage() {
        ProductDetailActivity page = open(1);
        assertEquals(2, page.thumbnailStrip.getChildCount());
        assertEquals("1/2", page.pageIndicator.getText().toString());
        waitFor(() -> page.mainImageView.getDrawable() != null);
        page.thumbnailStrip.getChildAt(1).performClick();
        assertEquals("2/2", page.pageIndicator.getText().toString());
        assertEquals(1, page.currentImageIndex);
        // The selected thumbnail is fully opaque and the others are at half alpha.
        assertEquals(1.0f, page.thumbnailStrip.getChildAt(1).getAlpha(), 0.0f);
        assertEquals(0.5f, page.thumbnailStrip.getChildAt(0).getAlpha(), 0.0f);

        // A leftward swipe from the second image goes back to the first, and a rightward one
        // returns; neither opens the dialog.
        touch(page.mainImageView, 600, 350, 100);
        assertEquals(0, page.currentImageIndex);
        touch(page.mainImageView, 100, 350, 600);
        assertEquals(1, page.currentImageIndex);
        assertNull(ShadowDialog.getLatestDialog());

        tap(page.mainImageView);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ImageView big = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> big.getDrawable() != null);
        // Clicking the full-screen image dismisses its dialog.
        big.performClick();
        assertFalse(full.isShowing());
    }

    @Test
    public void shareCustomerServiceAndVideo() throws Exception {
        ProductDetailActivity page = open(1);
        // btn_buy_now wraps an ACTION_SEND with the product name and page URL in a chooser.
        click(page, R.id.btn_buy_now);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "壁挂式空调 1.5匹\n" + server.baseUrl() + "/product.html?id=1"));

        View bubble = page.customerServiceButton;
        float x = bubble.getX();
        // Dragging from x = 50 to 20 moves the bubble 30 px left without opening the service
        // dialog.
        touch(bubble, 50, 20, 20);
        assertEquals(x - 30, bubble.getX(), 0.01);
        assertNull(ShadowDialog.getLatestDialog());
        tap(bubble);
        Dialog service = ShadowDialog.getLatestDialog();
        WebView web = service.findViewById(R.id.cs_webview);
        // The service page gets the product name, URL-encoded, as its q parameter.
        assertEquals(server.baseUrl() + "/?q=" + URLEncoder.encode("壁挂式空调 1.5匹", "UTF-8"),
                shadowOf(web).getLastLoadedUrl());
        service.findViewById(R.id.cs_close).performClick();
        assertFalse(service.isShowing());

        assertEquals(View.VISIBLE, page.videoPlayButton.getVisibility());
        page.videoPlayButton.performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(server.baseUrl() + "/uploads/product1.mp4", video.getDataString());
        File cached = new File(page.getCacheDir(), "videos/product1.mp4");
        // The video is also saved to the cache after the view intent starts, so the test waits for
        // the file.
        waitFor(() -> cached.length() > 0);
    }
}
