/*
 * Tests the cart reached from the home screen's favoriteButton, with the seed user logged in and
 * all five products loaded. Cart lines are added through each product's page, so the cart's
 * contents come from the backend. openCart waits both for loading to end and for the expected row
 * count before a test reads rows. The tests cover quantity changes, removing a line, ticking and
 * checking out into PaymentActivity, the empty cart after an order, checkout with nothing ticked,
 * minus at one, and the logged-out guard.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, opened from the home screen's cart button (btnFavorite). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Built fresh in setUp and shared by the helpers and tests.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All five products must load so openProductPage can find any id.
        waitFor(() -> main.products.size() == 5);
    }

    /** Opens a product's page from the home grid, waits until its models and specs give the spec, and adds it to the cart. */
    private void addFromPage(String productId, String spec) {
        ProductDetailActivity page = ShopTestSupport.openProductPage(main, productId);
        // The page builds its spec summary from data that arrives separately, so adding before it
        // matches could put a different spec in the cart.
        waitFor(() -> spec.equals(page.buildSpecSummary()));
        page.addToCartButton.performClick();
        waitFor(() -> "✅ 已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast stops the next add's wait from passing on this one's message.
        ShadowToast.reset();
    }

    private CartActivity openCart(int rows) {
        main.favoriteButton.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        // Rows appear only after loading, so both conditions are needed; pass 0 to wait for an
        // empty cart.
        waitFor(() -> cart.loadingView.getVisibility() == View.GONE && cart.listView.getChildCount() == rows);
        return cart;
    }

    private static String rowText(CartActivity cart, int row, int id) {
        // Row is the list's child position, so it only reaches rows that are laid out.
        return ((TextView) cart.listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void productsAddedFromTheirPagesListChangeAndCheckOutToPayment() {
        addFromPage("1", "KFR-26GW 1匹 | 颜色:白色");
        addFromPage("3", "标准款 | 颜色:白色");
        CartActivity cart = openCart(2);
        assertEquals(View.VISIBLE, cart.checkoutBar.getVisibility());
        assertEquals(View.GONE, cart.emptyView.getVisibility());
        assertEquals("壁挂式空调 1.5匹", rowText(cart, 0, R.id.product_name));
        assertEquals("KFR-26GW 1匹 | 颜色:白色", rowText(cart, 0, R.id.product_spec));
        // The row price shows one decimal, while the totals below show two.
        assertEquals("¥2299.0", rowText(cart, 0, R.id.product_price));
        assertEquals("静音落地扇", rowText(cart, 1, R.id.product_name));
        assertEquals("标准款 | 颜色:白色", rowText(cart, 1, R.id.product_spec));
        assertEquals("1", rowText(cart, 1, R.id.quantity));

        // + on the fan, then the reload shows 2; remove the air conditioner, the reload shows one row.
        cart.listView.getChildAt(1).findViewById(R.id.plus).performClick();
        // Waits on the reloaded data, then idles so the row view is redrawn before its text is
        // read.
        waitFor(() -> cart.items.size() == 2 && cart.items.get(1).optInt("quantity") == 2);
        ShopTestSupport.idle(100);
        assertEquals("2", rowText(cart, 1, R.id.quantity));
        // Tapping product_item removes that line, as the wait for one remaining item shows.
        cart.listView.getChildAt(0).findViewById(R.id.product_item).performClick();
        waitFor(() -> cart.items.size() == 1 && cart.listView.getChildCount() == 1);
        assertEquals("静音落地扇", rowText(cart, 0, R.id.product_name));
        assertEquals("2", rowText(cart, 0, R.id.quantity));

        // − brings it back to 1.
        cart.listView.getChildAt(0).findViewById(R.id.minus).performClick();
        // Minus from 2 brings the quantity to 1.
        waitFor(() -> cart.items.size() == 1 && cart.items.get(0).optInt("quantity") == 1);

        // Tick the row: the summary counts it; checkout opens the payment screen with the new order.
        ShopTestSupport.idle(100);
        CheckBox tick = cart.listView.getChildAt(0).findViewById(R.id.checkbox);
        tick.performClick();
        // Only ticked rows count: one fan at quantity 1 gives 299.00 and a count of 1.
        assertEquals("合计: ¥299.00", cart.totalText.getText().toString());
        assertEquals("结算(1)", cart.checkoutButton.getText().toString());
        cart.checkoutButton.performClick();
        // Checkout closes the cart once the order is made, then the payment intent is read.
        waitFor(cart::isFinishing);
        Intent pay = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("299.00", pay.getStringExtra("total_amount"));
        String orderNo = pay.getStringExtra("order_no");
        // Order numbers start with "SO".
        assertTrue(orderNo.startsWith("SO"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        assertEquals("订单号: " + orderNo, payment.orderNoText.getText().toString());
        assertEquals("¥299.00", payment.amountText.getText().toString());

        // The ordered line has left the cart: it opens empty.
        CartActivity again = openCart(0);
        assertEquals(View.VISIBLE, again.emptyView.getVisibility());
        assertEquals(View.GONE, again.listView.getVisibility());
        assertEquals(View.GONE, again.checkoutBar.getVisibility());
    }

    @Test
    public void checkoutWithNothingTickedAndMinusAtOneChangeNothing() {
        addFromPage("4", "颜色:粉色");
        CartActivity cart = openCart(1);
        // Minus at quantity 1 is expected to leave the quantity unchanged.
        cart.listView.getChildAt(0).findViewById(R.id.minus).performClick();
        // Checkout with no row ticked shows a toast and leaves the count and total at zero.
        cart.checkoutButton.performClick();
        assertEquals("请选择至少一件商品", ShadowToast.getTextOfLatestToast());
        assertEquals("结算(0)", cart.checkoutButton.getText().toString());
        assertEquals("合计: ¥0.00", cart.totalText.getText().toString());
        // The idle lets any late reload land before the quantity is checked.
        ShopTestSupport.idle(500);
        assertEquals("1", rowText(cart, 0, R.id.quantity));
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
        assertTrue(!cart.isFinishing());
    }

    @Test
    public void loggedOutCartButtonAsksForLogInInstead() {
        // The new MainActivity is built after logged_in is set to false in prefs.
        ShopTestSupport.prefs().edit().putBoolean("logged_in", false).apply();
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        out.favoriteButton.performClick();
        // Instead of opening the cart, the button shows a toast and a login dialog with a
        // phone-login button.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(out).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnLoginPhone) != null);
    }
}
