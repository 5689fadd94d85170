/*
 * Follows buy-now from a product page into PayActivity with the seed user logged in, then submits
 * the form and checks both the PaymentActivity intent and the order as the backend stored it. The
 * helpers are package-level statics. openPayFromProductPage walks home, product page, spec choice
 * and buy button. pick answers a picker's list dialog, and submit waits for the payment screen.
 * server and serverOrder read JSON straight from the backend at the shop.base_url system property.
 * The tests cover the form filling from the user's profile, coupon choice and totals, region and
 * shipping, validation, and a coupon refused once another order has spent it.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Buy now from the product page: the order form, its pickers and coupons, and submitting the order. */
@RunWith(RobolectricTestRunner.class)
public class BuyNowTest {

    /**
     * The backend and login come before any activity is built, because the order form fills its
     * receiver and coupons from the logged-in user.
     */
    @Before
    public void setUp() {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
    }

    /** Home grid → product page → a region → buy now: the order form the product page opens. */
    static PayActivity openPayFromProductPage(String productId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home products so openProductPage can find the product.
        waitFor(() -> !main.products.isEmpty());
        ProductDetailActivity detail = ShopTestSupport.openProductPage(main, productId);
        // The spec spinner needs more than one entry before index 1 can be chosen.
        waitFor(() -> detail.specSpinner.getAdapter() != null && detail.specSpinner.getAdapter().getCount() > 1);
        // Lets in-flight requests finish so no late response lands after the selection below.
        ShopTestSupport.waitForQuietNetwork();
        detail.specSpinner.setSelection(1);
        ShopTestSupport.idle(100);
        // shareButton is the control that starts PayActivity here, as the next assertion checks;
        // the intent it started is used to build the form.
        detail.shareButton.performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), buy.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, buy).setup().get();
    }

    static void pick(View picker, String option) {
        // Clicking the picker opens a list dialog; each item is compared with equals, so the items
        // must equal the option strings, and the first match is clicked.
        picker.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (option.equals(dialog.getListView().getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Submits the form and waits for the payment screen it opens. */
    static Intent submit(PayActivity pay) {
        pay.submitView.performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it once the wait ends.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent payment = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // A successful submit closes the form as well as opening payment.
        assertTrue(pay.isFinishing());
        return payment;
    }

    static JSONObject server(String pathAndQuery) {
        // Any failure, whether network, read or JSON parse, becomes an AssertionError, so callers
        // need not declare checked exceptions.
        try (InputStream in = new URL(System.getProperty("shop.base_url") + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject serverOrder(String orderNo) {
        // Reads one order by its number as the backend stored it.
        return server("/api/order/detail?order_no=" + orderNo);
    }

    @Test
    public void twoProductsBoughtWithAndWithoutCouponReachPayment() throws Exception {
        // The wall unit (model price 2299): the form fills from the user, the user's coupon is applied.
        PayActivity pay = openPayFromProductPage("1");
        // Waits for both the coupon box and the landline, which arrive separately, before reading
        // the form.
        waitFor(() -> pay.couponLayout.getVisibility() == View.VISIBLE);
        waitFor(() -> pay.landlineInput.getText().length() > 0);
        assertEquals(ShopTestSupport.USER_NAME, pay.nameInput.getText().toString());
        assertEquals(ShopTestSupport.USER_PHONE, pay.phoneInput.getText().toString());
        assertEquals("010-12345678", pay.landlineInput.getText().toString());
        assertEquals("北京市朝阳区建国路88号", pay.addressInput.getText().toString());
        assertEquals("✓ 新人专享券", pay.couponText.getText().toString());
        assertTrue(texts(pay.couponOptionsLayout).contains("新人专享券 减¥20 (满¥199)"));
        // Model price 2299 less the applied 20 coupon gives 2279.00.
        assertEquals("¥2279.00", pay.totalView.getText().toString());

        pick(pay.regionLayout, "香港");
        assertEquals("香港", pay.regionValueView.getText().toString());
        // Choosing this region switches the default shipping method, which the next pick then
        // overrides.
        assertEquals("空运", pay.shippingText.getText().toString());
        pick(pay.shippingLayout, "陆运");
        assertEquals("陆运", pay.shippingText.getText().toString());

        Intent first = submit(pay);
        assertEquals("2279.00", first.getStringExtra("total_amount"));
        String firstNo = first.getStringExtra("order_no");
        JSONObject order = serverOrder(firstNo);
        // The stored address carries a "[region/shipping] " prefix before the street address.
        assertEquals("[香港/陆运] 北京市朝阳区建国路88号", order.getString("address"));
        assertEquals(20, order.getDouble("coupon_discount"), 0.001);
        assertEquals(2279, order.getDouble("total_amount"), 0.001);

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, first).setup().get();
        assertEquals("订单号: " + firstNo, payment.orderNoText.getText().toString());
        assertEquals("¥2279.00", payment.amountText.getText().toString());

        // The desk fan (49.90) is under every coupon's minimum: no coupon box, the full amount.
        PayActivity second = openPayFromProductPage("4");
        waitFor(() -> second.landlineInput.getText().length() > 0);
        // The idle gives a late coupon answer time to show the box; at 49.90 the product is under
        // every minimum, so the box stays hidden.
        ShopTestSupport.idle(500);
        assertEquals(View.GONE, second.couponLayout.getVisibility());
        assertEquals("¥49.90", second.totalView.getText().toString());
        // The changed receiver name is what the profile check further down looks for.
        second.nameInput.setText("李四");
        Intent next = submit(second);
        String secondNo = next.getStringExtra("order_no");
        // Each submit gets its own order number.
        assertNotEquals(firstNo, secondNo);
        assertEquals("49.90", next.getStringExtra("total_amount"));
        assertEquals(0, serverOrder(secondNo).getDouble("coupon_discount"), 0.001);
        assertEquals("[中国大陆/快递] 北京市朝阳区建国路88号", serverOrder(secondNo).getString("address"));
        assertEquals("李四", serverOrder(secondNo).getString("user_name"));
        // The receiver's details also went to the profile.
        waitFor(() -> "李四".equals(server("/api/user/info?user_id=1").optJSONObject("data").optString("name")));
        PaymentActivity payment2 = Robolectric.buildActivity(PaymentActivity.class, next).setup().get();
        assertEquals("订单号: " + secondNo, payment2.orderNoText.getText().toString());
        assertEquals("¥49.90", payment2.amountText.getText().toString());
    }

    @Test
    public void submitNeedsNameAndElevenDigitPhone() {
        PayActivity pay = openPayFromProductPage("3");
        waitFor(() -> pay.landlineInput.getText().length() > 0);
        // An empty name is refused before the phone is checked.
        pay.nameInput.setText("");
        pay.submitView.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        pay.nameInput.setText("李四");
        // Ten digits triggers the eleven-digit rule.
        pay.phoneInput.setText("1380013800");
        pay.submitView.performClick();
        assertEquals("手机号必须为11位", ShadowToast.getTextOfLatestToast());
        // The idle shows that no delayed navigation follows the refusal, and the button stays
        // usable.
        ShopTestSupport.idle(500);
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(pay.submitView.isEnabled());
        // The stored profile name is unchanged, so a refused submit saves nothing.
        assertEquals(ShopTestSupport.USER_NAME, ShopTestSupport.prefs().getString("name", ""));
    }

    @Test
    public void couponChoiceSetsTotalAndASpentCouponIsRefused() {
        // The fan (299) takes the 20 off coupon by itself; the options and "不使用" change the total.
        PayActivity pay = openPayFromProductPage("3");
        waitFor(() -> pay.couponLayout.getVisibility() == View.VISIBLE);
        // 299 less the 20 coupon gives 279.00.
        assertEquals("¥279.00", pay.totalView.getText().toString());
        // Option 0 is the no-coupon choice and restores the full price.
        pay.couponOptionsLayout.getChildAt(0).performClick();
        assertEquals("未选择优惠券", pay.couponText.getText().toString());
        assertEquals("¥299.00", pay.totalView.getText().toString());
        pay.couponOptionsLayout.getChildAt(1).performClick();
        assertEquals("已优惠 -¥20", pay.discountText.getText().toString());
        assertEquals("¥279.00", pay.totalView.getText().toString());
        // Tapping the discount amount clears the discount and its label.
        pay.discountAmountText.performClick();
        assertEquals(View.GONE, pay.discountText.getVisibility());
        assertEquals("¥299.00", pay.totalView.getText().toString());
        // The coupon is chosen again so that submitting this form spends it.
        pay.couponOptionsLayout.getChildAt(1).performClick();

        // A second form offers the same coupon; once the first order spends it, the server refuses it.
        PayActivity other = openPayFromProductPage("1");
        waitFor(() -> other.couponLayout.getVisibility() == View.VISIBLE);
        // Its receiver comes from the user's profile, which may answer after the coupons.
        ShopTestSupport.waitForQuietNetwork();
        assertEquals("279.00", submit(pay).getStringExtra("total_amount"));
        // The server refuses the spent coupon; the form stays open with its button enabled and its
        // original label, and starts nothing.
        other.submitView.performClick();
        waitFor(() -> "提交失败: 优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(other.submitView.isEnabled());
        assertEquals("提交订单", other.submitView.getText().toString());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
