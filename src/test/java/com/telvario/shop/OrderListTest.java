package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.post;
import static com.telvario.shop.ShopTestSupport.texts;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's orders by status tab; delete one or many, pay one or many, open one. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    static final String SHIPPED = "SO202406011030001";
    static final String COMPLETED = "SO202404121500002";
    String pending;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
        pending = createPendingOrder();
    }

    /** The test's setup: a pending order of 5999 placed through the backend's order endpoint. */
    static String createPendingOrder() throws Exception {
        return createPendingOrder("[中国大陆/快递] 上海市浦东新区世纪大道1号");
    }

    static String createPendingOrder(String address) throws Exception {
        return post("/api/orders", new JSONObject().put("user_id", 1).put("address", address)
                .put("items", new JSONArray().put(new JSONObject().put("product_id", 2).put("quantity", 1))))
                .getString("order_no");
    }

    /** Opens the order list as the user centre's item with that id does, and waits for the orders. */
    static OrderListActivity openFromUserCenter(int itemId) {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(itemId).performClick();
        return show(shadowOf(center).getNextStartedActivity());
    }

    static OrderListActivity show(Intent intent) {
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        waitFor(() -> !list.orders.isEmpty());
        return list;
    }

    static View row(OrderListActivity list, String orderNo) {
        for (int i = 0; i < list.orderContainer.getChildCount(); i++) {
            if (texts(list.orderContainer.getChildAt(i)).contains("订单号: " + orderNo)) {
                return list.orderContainer.getChildAt(i);
            }
        }
        return null;
    }

    static View in(OrderListActivity list, String orderNo, int id) {
        return row(list, orderNo).findViewById(id);
    }

    static String shown(OrderListActivity list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.orderContainer.getChildCount(); i++) {
            out.append(((TextView) list.orderContainer.getChildAt(i).findViewById(R.id.order_no)).getText()).append(';');
        }
        return out.toString();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle(0);
    }

    @Test
    public void ordersByTabDeleteOneAndPayOneFromTheList() {
        // The user centre's "待付款" item opens the list on the pending tab.
        OrderListActivity list = openFromUserCenter(R.id.shippingItem);
        assertEquals("订单号: " + pending + ";", shown(list));
        assertTrue(texts(row(list, pending)).containsAll(java.util.Arrays.asList("待支付", "¥5999.00", "立式空调 3匹")));

        list.tabBar.getChildAt(2).performClick();
        assertEquals("订单号: " + SHIPPED + ";", shown(list));
        assertEquals(View.GONE, in(list, SHIPPED, R.id.order_pay).getVisibility());
        list.tabBar.getChildAt(3).performClick();
        assertEquals("订单号: " + COMPLETED + ";", shown(list));

        // Delete the completed one after confirming.
        in(list, COMPLETED, R.id.order_delete).performClick();
        confirm();
        waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()) && list.orders.size() == 2);
        assertEquals("", shown(list));
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        list.tabBar.getChildAt(0).performClick();
        assertEquals(2, list.orderContainer.getChildCount());

        // Pay the pending one: the payment screen gets its number and amount.
        in(list, pending, R.id.order_pay).performClick();
        Intent payIntent = shadowOf(list).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        assertEquals("订单号: " + pending, payment.orderNoText.getText().toString());
        assertEquals("¥5999.0", payment.amountText.getText().toString());
        waitFor(() -> "请用支付宝扫码支付".equals(payment.statusText.getText().toString()));
    }

    @Test
    public void editModeSelectsAllPaysThePendingOnesAndDeletesMany() throws Exception {
        String second = createPendingOrder();
        OrderListActivity list = openFromUserCenter(R.id.btnLogout);
        assertEquals(4, list.orderContainer.getChildCount());
        list.editButton.performClick();
        assertEquals(View.VISIBLE, list.batchBar.getVisibility());
        assertEquals(View.VISIBLE, in(list, SHIPPED, R.id.order_check).getVisibility());
        // Leaving edit mode and coming back keeps every row selectable.
        list.editButton.performClick();
        list.editButton.performClick();

        // Select all: only the pending orders count toward the batch payment, paid as one sum.
        ((CheckBox) list.findViewById(R.id.selectAll)).setChecked(true);
        assertTrue(((CheckBox) in(list, COMPLETED, R.id.order_check)).isChecked());
        assertEquals("批量付款(2) ¥11998.00", list.batchPayButton.getText().toString());
        list.batchPayButton.performClick();
        Intent payIntent = shadowOf(list).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        assertEquals("订单号: " + second + "," + pending, payment.orderNoText.getText().toString());
        assertEquals("¥11998.00", payment.amountText.getText().toString());
        waitFor(() -> "请用支付宝扫码支付".equals(payment.statusText.getText().toString()));

        // Unticking the pending rows leaves the other two for the batch delete.
        ((CheckBox) in(list, pending, R.id.order_check)).setChecked(false);
        ((CheckBox) in(list, second, R.id.order_check)).setChecked(false);
        assertEquals("批量付款", list.batchPayButton.getText().toString());
        list.findViewById(R.id.batchDeleteButton).performClick();
        confirm();
        assertTrue(ShadowToast.showedToast("已删除 2 个订单"));
        // Each deletion reloads the list, and so does the batch after half a second.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        ShopTestSupport.idle(600);
        waitFor(() -> list.orders.size() == 2);
        assertEquals("订单号: " + second + ";订单号: " + pending + ";", shown(list));

        // Leaving edit mode hides the check boxes and the batch bar.
        list.editButton.performClick();
        assertEquals(View.GONE, list.batchBar.getVisibility());
        assertEquals(View.GONE, in(list, pending, R.id.order_check).getVisibility());
    }

    @Test
    public void batchActionsWithNothingSelectedSayWhatIsMissing() throws Exception {
        // The home screen's user dialog, as a WeChat sign-in hands back to it, opens the completed tab.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.newIntent(new Intent(home.get(), MainActivity.class).putExtra("open_user_center", true));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.uc_coupons) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.uc_coupons).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("completed", intent.getStringExtra("default_tab"));
        OrderListActivity list = show(intent);
        assertEquals("订单号: " + COMPLETED + ";", shown(list));
        list.editButton.performClick();
        list.findViewById(R.id.batchDeleteButton).performClick();
        assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
        // A selected order that is not pending is not paid.
        ((CheckBox) in(list, COMPLETED, R.id.order_check)).setChecked(true);
        list.batchPayButton.performClick();
        assertEquals("请选择待付款订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // An order already gone from the server: the app reports the server's refusal.
        post("/api/order/delete", new JSONObject().put("order_no", COMPLETED));
        in(list, COMPLETED, R.id.order_delete).performClick();
        confirm();
        waitFor(() -> "删除失败: 订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
