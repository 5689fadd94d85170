/*
 * Exercises the user centre reached from home's orderButton with the seed user logged in: the
 * order-count badges, the nickname dialog, the address editor, the links to other screens and
 * log-out. The dialog helpers read ShadowDialog.getLatestDialog, so each must run right after the
 * tap that opens its dialog. The nickname and address are saved to the shared prefs, which later
 * assertions read back and which a second user centre shows again.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.prefs;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre, from the home screen's btnOrders when logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The reset seed data and the prefs' seed user give known badge counts and names.
     */
    @Before
    public void setUp() {
        ShopTestSupport.backend();
        ShopTestSupport.logInSeedUser();
    }

    private UserCenterActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.orderButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserCenterActivity.class, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an item in the latest dialog's list, which must be an AlertDialog, passing a null
     * view and the index as both position and id.
     */
    private static void pick(int index) {
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, index, index);
    }

    /**
     * The view with id btnAllOrders opens the address editor.
     */
    private static Dialog openAddressEditor(UserCenterActivity uc) {
        uc.findViewById(R.id.btnAllOrders).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each save shows a toast, either a validation message or the success one, so its text tells
     * which check stopped the save.
     */
    private static void save(Dialog editor, String toast) {
        editor.findViewById(R.id.btn_save_bottom).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * btnShippingAddress opens the nickname dialog, whose EditText sits two levels below
     * android.R.id.custom and starts filled with the name from the prefs; idle(0) runs what the
     * positive button posted before the caller checks the toast.
     */
    private static void saveNickname(UserCenterActivity uc, String nickname) {
        uc.findViewById(R.id.btnShippingAddress).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        assertEquals(prefs().getString("name", ""), input.getText().toString());
        input.setText(nickname);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle(0);
    }

    private static void placePendingOrder() throws Exception {
        // Posts one unit of product 2 for the seed user straight to the server, so each call adds
        // one pending order.
        String body = "{\"user_id\":\"1\",\"user_phone\":\"13800138000\",\"items\":[{\"product_id\":2,\"quantity\":1}]}";
        ShopTestSupport.post("/api/orders", new JSONObject(body));
    }

    @Test
    public void badgesCountOrdersAndNewNicknameAndAddressStay() throws Exception {
        placePendingOrder();
        placePendingOrder();
        UserCenterActivity uc = openFromHome();
        // Pending shows 2 from the two orders just placed, while shipped and completed each count
        // one order from the seed.
        waitFor(() -> uc.findViewById(R.id.uc_badge_pending).getVisibility() == View.VISIBLE);
        assertEquals("2", text(uc, R.id.uc_badge_pending));
        assertEquals("1", text(uc, R.id.uc_badge_shipped));
        assertEquals("1", text(uc, R.id.uc_badge_completed));
        assertEquals(ShopTestSupport.USER_NAME, text(uc, R.id.userNameText));
        assertEquals(ShopTestSupport.USER_PHONE, text(uc, R.id.userPhoneText));

        saveNickname(uc, "小张");
        assertEquals("昵称已更新", ShadowToast.getTextOfLatestToast());
        assertEquals("小张", text(uc, R.id.user_name));

        Dialog editor = openAddressEditor(uc);
        editor.findViewById(R.id.tv_province).performClick();
        // Index 18 picks the province that the label then shows after a pin symbol.
        pick(18);
        assertEquals("📍  广东省", text(editor, R.id.tv_province));
        ((EditText) editor.findViewById(R.id.et_detail)).setText("深圳市南山区科技园1号");
        ((EditText) editor.findViewById(R.id.et_mobile)).setText("13900000000");
        // Only the mobile number is set, which is enough phone for this address, and the dialog
        // closes on success.
        save(editor, "地址已保存");
        assertFalse(editor.isShowing());

        uc.findViewById(R.id.btnUserBack).performClick();
        assertTrue(uc.isFinishing());
        UserCenterActivity again = openFromHome();
        // Waiting on a badge makes sure the orders reply has arrived before the header is checked.
        waitFor(() -> text(again, R.id.uc_badge_shipped).equals("1"));
        // The header shows the account's name from the server; the nickname row keeps the new nickname.
        waitFor(() -> text(again, R.id.userNameText).equals(ShopTestSupport.USER_NAME));
        assertEquals("小张", text(again, R.id.user_name));
        Dialog reopened = openAddressEditor(again);
        // The country, which was never picked, shows China, while the province, detail and mobile
        // come back from the saved address.
        assertEquals("🌍  中国", text(reopened, R.id.tv_country));
        assertEquals("📍  广东省", text(reopened, R.id.tv_province));
        assertEquals("深圳市南山区科技园1号", text(reopened, R.id.et_detail));
        assertEquals("13900000000", text(reopened, R.id.et_mobile));
    }

    @Test
    public void editorsAnswerMistakesInTheirOwnWords() {
        UserCenterActivity uc = openFromHome();
        saveNickname(uc, "  ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(ShopTestSupport.USER_NAME, prefs().getString("name", ""));

        Dialog editor = openAddressEditor(uc);
        // The checks stop at the first gap, in order: province, then detail, then a mobile or
        // landline number.
        save(editor, "请选择省份");
        editor.findViewById(R.id.tv_province).performClick();
        pick(0);
        save(editor, "请填写详细地址");
        ((EditText) editor.findViewById(R.id.et_detail)).setText("1 Main St");
        save(editor, "请填写手机号或固定电话");
        // Another country drops the province and blocks its picker.
        editor.findViewById(R.id.tv_country).performClick();
        // Index 4 picks a country other than China, which resets the province label to its prompt
        // and makes the province picker answer with a toast.
        pick(4);
        assertEquals("🌍  美国", text(editor, R.id.tv_country));
        assertEquals("📍  请选择省份", text(editor, R.id.tv_province));
        editor.findViewById(R.id.tv_province).performClick();
        assertEquals("仅中国地区需要选择省份", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_phone)).setText("555-0100");
        save(editor, "地址已保存");
        // The address is stored as one pipe-separated string in which only the country, detail and
        // landline are filled here.
        assertEquals("美国||||1 Main St||||||555-0100||", prefs().getString("address", ""));
        // A reopened editor keeps the province picker disabled for a non-China country.
        assertFalse(openAddressEditor(uc).findViewById(R.id.tv_province).isEnabled());
    }

    @Test
    public void linksOpenOrdersByTabFavouritesReviewsAndLogOut() {
        UserCenterActivity uc = openFromHome();
        // The views pair by index with tabs: btnLogout opens the all tab, shippingItem pending,
        // favoritesItem shipped and couponsItem completed.
        int[] views = {R.id.btnLogout, R.id.shippingItem, R.id.favoritesItem, R.id.couponsItem};
        String[] tabs = {"all", "pending", "shipped", "completed"};
        for (int i = 0; i < views.length; i++) {
            uc.findViewById(views[i]).performClick();
            Intent next = shadowOf(uc).getNextStartedActivity();
            assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
            OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
            assertEquals(tabs[i], list.currentStatus);
        }
        // reviewsItem starts FavoritesActivity, and btnEditProfile starts UserReviewsActivity.
        uc.findViewById(R.id.reviewsItem).performClick();
        assertEquals(FavoritesActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        uc.findViewById(R.id.btnEditProfile).performClick();
        assertEquals(UserReviewsActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());

        // btnResetPassword logs out: it shows a toast, finishes the screen and sets logged_in to
        // false, after which home's orderButton starts nothing.
        uc.findViewById(R.id.btnResetPassword).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(uc.isFinishing());
        assertFalse(prefs().getBoolean("logged_in", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.orderButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
