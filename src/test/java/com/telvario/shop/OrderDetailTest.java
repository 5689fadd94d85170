/*
 * Drives the order detail screen end to end against the test backend, reaching it the way a user
 * does: through the user centre's full order list and a tap on the order's row. Before each test,
 * setUp logs in the seed user and places a fresh pending order, and `choose` works the
 * single-choice dialogs the detail screen opens. The tests then check a shipped and a completed
 * order's items and tracking timeline, copy an order number, edit, save and pay the pending order,
 * check its required fields and a server refusal, and delete it after confirming. The backend
 * keeps what one screen saved, so opening the same order again shows the saved values.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** An order's page; its items and tracking; editing, saving and paying a pending one; deleting; copying. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    /**
     * Number of the pending order placed for the current test; setUp replaces it before every
     * test, so a test that edits or deletes it leaves the others a fresh one.
     */
    String pending;

    @Before
    public void setUp() throws Exception {
        // The backend comes first because both the login and the order placement below go through
        // it.
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
        pending = OrderListTest.createPendingOrder();
    }

    /** Opens the order from the user centre's full order list, as a tap on its row does. */
    static OrderDetailActivity open(String orderNo) {
        // The user centre item with id btnLogout is the one these tests use to reach the list
        // holding all of the user's orders.
        OrderListActivity list = OrderListTest.openFromUserCenter(R.id.btnLogout);
        OrderListTest.row(list, orderNo).performClick();
        // The intent the row's click started, so the detail screen gets exactly the extras the
        // list passes.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
    }

    /** Picks an item of the latest single-choice dialog, then its positive button. */
    static void choose(String item) {
        // The cast needs the latest dialog to be an androidx AlertDialog, which gives access to
        // both its list and its buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Matches on each adapter item's toString; if no item matches, nothing is clicked and the
        // positive button applies whatever was already selected.
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button applies the choice, idle(0) is called so the caller's
        // assertions see the updated rows.
        ShopTestSupport.idle(0);
    }

    @Test
    public void shippedOrderShowsItsItemsAndTrackingAndAPendingOneIsEditedThenPaid() {
        OrderDetailActivity shipped = open(OrderListTest.SHIPPED);
        assertEquals("已发货", shipped.statusView.getText().toString());
        assertTrue(texts(shipped.itemsContainer).containsAll(Arrays.asList("壁挂式空调 1.5匹",
                "规格: KFR-35GW 1.5匹 | 颜色:白色", "数量: 1", "¥2599")));
        // The editable contact section stays hidden on a shipped order; the pending order further
        // down shows it.
        assertEquals(View.GONE, shipped.contactSection.getVisibility());
        // The timeline arrives after the page opens, so the test waits for its three steps before
        // reading them.
        waitFor(() -> shipped.timelineContainer.getChildCount() == 3);
        assertTrue(texts(shipped.timelineContainer).containsAll(Arrays.asList("商家已发货，快件已揽收【佛山】", "2024-06-01 18:00:00", "快件已到达北京转运中心")));
        assertTrue(shipped.trackingStatusView.getText().toString().startsWith("🚚 顺丰速运 · 运输中"));
        waitFor(() -> "010-12345678".equals(shipped.postcodeView.getText().toString()));

        // Without steps, each line of the carrier's trace is a step.
        OrderDetailActivity completed = open(OrderListTest.COMPLETED);
        // With no steps in the carrier's answer, the three children come from the trace lines, and
        // one of them carries the latest-entry label.
        waitFor(() -> completed.timelineContainer.getChildCount() == 3);
        assertTrue(texts(completed.timelineContainer).containsAll(Arrays.asList("最新", "2024-04-15 11:40:00 已签收，本人签收")));

        // Tapping the order number copies it.
        shipped.orderNoView.performClick();
        // The toast is asserted straight after the click, so the copy and its toast happen without
        // waiting for any request.
        assertEquals("✅ 订单号已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) shipped.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(OrderListTest.SHIPPED, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The pending order: change the receiver, the region and the method, then save and pay.
        OrderDetailActivity detail = open(pending);
        assertEquals(View.VISIBLE, detail.contactSection.getVisibility());
        assertEquals("中国大陆", detail.regionValueView.getText().toString());
        assertEquals("免运费", detail.shippingFeeView.getText().toString());
        // Example traced through the save: receiver and landline are changed here and read back
        // after reopening at the end of the test.
        detail.receiverNameInput.setText("李四");
        detail.postcodeInput.setText("021-5555");
        detail.findViewById(R.id.rl_shipping_method_row).performClick();
        // The chooser opened from rl_shipping_method_row lists regions; picking one also sets the
        // method to that region's default, as the next assertion shows.
        choose("香港");
        assertEquals("香港", detail.regionValueView.getText().toString());
        assertEquals("空运", detail.shippingMethodValueView.getText().toString());
        detail.findViewById(R.id.rl_region_row).performClick();
        // The chooser opened from rl_region_row lists methods; changing it keeps the region just
        // chosen.
        choose("陆运");
        assertEquals("陆运", detail.shippingMethodValueView.getText().toString());
        detail.saveAndPayButton.performClick();
        waitFor(detail::isFinishing);
        Intent payIntent = shadowOf(detail).getNextStartedActivity();
        // The new region and method give a fee of 30, passed to the payment screen as a string.
        assertEquals("30", payIntent.getStringExtra("shipping_fee"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        // 5999 for the order plus the 30 fee makes 6029, shown with two decimals.
        assertEquals("¥6029.00", payment.amountText.getText().toString());

        // Opened again, the order shows the new fee, total, receiver and address.
        OrderDetailActivity again = open(pending);
        // The detail page prints amounts with one decimal, unlike the payment screen's two.
        assertEquals("¥30.0", again.shippingFeeView.getText().toString());
        assertEquals("¥6029.0", again.totalAmountView.getText().toString());
        assertEquals("李四", again.receiverNameView.getText().toString());
        // The saved address carries the region and method as a bracketed tag in front of the
        // street address.
        assertEquals("[香港/陆运] 上海市浦东新区世纪大道1号", again.addressView.getText().toString());
        waitFor(() -> "021-5555".equals(again.postcodeView.getText().toString()));
    }

    @Test
    public void anAddressTagWithARegionAndNoMethodOpensThePendingOrder() throws Exception {
        // A tag with a region but an empty method after the slash.
        OrderDetailActivity detail = open(OrderListTest.createPendingOrder("[香港/] 上海市浦东新区世纪大道1号"));
        waitFor(() -> detail.contactSection.getVisibility() == View.VISIBLE);
        assertEquals("香港", detail.regionValueView.getText().toString());
        // The empty method in the tag leaves the method value empty rather than falling back to a
        // default.
        assertEquals("", detail.shippingMethodValueView.getText().toString());
        // The input shows the address without its tag.
        assertEquals("上海市浦东新区世纪大道1号", detail.addressInput.getText().toString());
    }

    @Test
    public void savingNeedsTheReceiverPhoneAndAddressAndReportsARefusal() throws Exception {
        OrderDetailActivity detail = open(pending);
        // A single space is refused as a name, so the name is trimmed before the check.
        detail.receiverNameInput.setText(" ");
        detail.saveAndPayButton.performClick();
        assertEquals("请填写收件人姓名", ShadowToast.getTextOfLatestToast());
        detail.receiverNameInput.setText("张三");
        detail.receiverPhoneInput.setText("");
        detail.saveAndPayButton.performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        detail.receiverPhoneInput.setText("13800138000");
        detail.addressInput.setText("");
        detail.saveAndPayButton.performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        // Each of these three refusals happens before any request, so the button never gets
        // disabled.
        assertTrue(detail.saveAndPayButton.isEnabled());

        // The order went away meanwhile: the server refuses and the button comes back.
        ShopTestSupport.post("/api/order/delete", new org.json.JSONObject().put("order_no", pending));
        detail.addressInput.setText("上海市");
        detail.saveAndPayButton.performClick();
        // The button is disabled while the save request runs and enabled again once the refusal
        // arrives.
        assertFalse(detail.saveAndPayButton.isEnabled());
        waitFor(() -> detail.saveAndPayButton.isEnabled());
        assertEquals("保存失败: 订单不存在", ShadowToast.getTextOfLatestToast());
        // The refusal starts no payment screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void deletingAfterConfirmingLeavesTheOrderOutOfTheList() {
        OrderDetailActivity detail = open(pending);
        detail.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShopTestSupport.idle(0);
        assertFalse(detail.isFinishing());

        detail.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the order and then finishes the screen, which the test waits for.
        waitFor(detail::isFinishing);
        assertEquals("✅ 订单已删除", ShadowToast.getTextOfLatestToast());
        OrderListActivity list = OrderListTest.openFromUserCenter(R.id.btnLogout);
        assertNull(OrderListTest.row(list, pending));
        // Only the two seed orders, shipped and completed, remain after the pending one is gone.
        assertEquals(2, list.orders.size());
    }
}
