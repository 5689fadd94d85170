/*
 * Tests the payment screen reached by buying the desk fan, against a backend whose paymentsPaid
 * flag decides what the payment status check answers. openPayment walks the buy-now flow until the
 * code and amount are shown. One test lets the periodic poll find the payment; the other presses
 * the check button. Both verify the result panel, and the tests also cover the end of polling and
 * the done button's hand-off to the order page.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The payment screen a buy-now order opens: its code, the status polling and check, done. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Kept so a test can flip paymentsPaid partway through.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
    }

    /** The payment screen as submitting a buy-now order for the desk fan (49.90) opens it. */
    private static PaymentActivity openPayment() {
        PayActivity pay = BuyNowTest.openPayFromProductPage("4");
        // The landline field fills in from a request, and the test waits for it before submitting
        // the form.
        waitFor(() -> pay.landlineInput.getText().length() > 0);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, BuyNowTest.submit(pay)).setup().get();
        waitFor(() -> "请用支付宝扫码支付".equals(payment.statusText.getText().toString()));
        assertTrue(payment.qrImage.getDrawable() instanceof BitmapDrawable);
        assertEquals("¥49.90", payment.amountText.getText().toString());
        return payment;
    }

    @Test
    public void codeShownUnpaidUntilPaidThenDoneOpensOrder() throws InterruptedException {
        PaymentActivity payment = openPayment();
        payment.payButton.performClick();
        // With the backend still unpaid, the check button sets this status and shows a toast.
        waitFor(() -> "还未收到付款".equals(payment.statusText.getText().toString()));
        assertEquals("暂未查到付款记录", ShadowToast.getTextOfLatestToast());
        // Two more polls come due and answer unpaid: they change nothing on the screen.
        ShopTestSupport.idle(6500);
        // Waits until no HTTP call is running, so both polls have answered before the screen is
        // read.
        settle(() -> calls().runningCallsCount() == 0);
        assertEquals("还未收到付款", payment.statusText.getText().toString());
        assertEquals(View.GONE, payment.resultLayout.getVisibility());

        // The next 3 s poll finds the payment on its own.
        backend.paymentsPaid = true;
        waitFor(() -> payment.resultLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, payment.loadingLayout.getVisibility());
        assertEquals("订单号: " + payment.orderNo, payment.orderNoResultText.getText().toString());
        assertEquals("¥49.90", payment.totalResultText.getText().toString());

        payment.doneButton.performClick();
        Intent order = shadowOf(payment).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(payment.orderNo, order.getStringExtra("order_no"));
        assertTrue(payment.isFinishing());
    }

    private static okhttp3.Dispatcher calls() {
        // The dispatcher of the app's shared HTTP client; runningCallsCount counts its
        // asynchronous calls still in flight.
        return app.shop.callbacks.ApiClient.getInstance().httpClient.dispatcher();
    }

    /** Runs the main looper without moving its clock (so no poll comes due) until the condition holds. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            // idle() runs only the tasks already due on the paused clock; the short sleep lets the
            // HTTP threads deliver their answers.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void checkButtonFindsPaymentAndStopsPolling() throws InterruptedException {
        PaymentActivity payment = openPayment();
        // Lets the first poll finish while still unpaid, so the check button's own request is the
        // one that sees the payment.
        settle(() -> calls().runningCallsCount() == 0);
        backend.paymentsPaid = true;
        payment.payButton.performClick();
        settle(() -> payment.resultLayout.getVisibility() == View.VISIBLE);
        assertTrue(payment.paymentDone);
        // Once the payment is found, no poll task is left queued on the handler.
        assertFalse(payment.handler.hasCallbacks(payment.pollTask));
        assertEquals("¥49.90", payment.totalResultText.getText().toString());
    }
}
