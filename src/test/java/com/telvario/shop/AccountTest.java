/*
 * Robolectric tests that drive MainActivity's account flows against the BackendServer from
 * ShopTestSupport. They cover logging in by phone or e-mail with a code the backend issued,
 * registering, the return from WeChat sign-in, the user dialog and logging out. setUp gets the
 * backend and builds a fresh MainActivity before each test. Results appear asynchronously, so the
 * tests poll with waitFor until a toast or pref changes and call idle to let posted UI work run.
 * The private helpers open the login dialog, send a code and read it back from the backend, log
 * in, and derive a wrong code.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.idle;
import static com.telvario.shop.ShopTestSupport.prefs;
import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.shop.callbacks.WeChatLoginHelper;

import com.telvario.shop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Log in by phone or e-mail with the sent code, register, WeChat sign-in's return, the user dialog, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = ShopTestSupport.backend();
        // setup() takes the activity through create, start and resume, so it accepts clicks as
        // soon as a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void weChatReturnShowsUserDialogWithCountsThenLogOutAndLogInByPhone() {
        // The test expects the close button to dismiss the dialog, leave a WeChatLoginHelper
        // instance in place and show the expected toast.
        Dialog login = openLoginDialog();
        login.findViewById(R.id.btnClose).performClick();
        assertFalse(login.isShowing());
        assertNotNull(WeChatLoginHelper.getInstance());
        assertEquals("\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", ShadowToast.getTextOfLatestToast());

        // A cancelled sign-in must finish WXEntryActivity without setting logged_in.
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        assertTrue(cancelled.isFinishing());
        assertFalse(prefs().getBoolean("logged_in", false));

        Dialog user = weChatReturnOpensUserDialog();
        // Only the token's prefix is checked, which ties the login to the WeChat path.
        assertTrue(prefs().getString("token", "").startsWith("wx-token-1-"));
        assertEquals(ShopTestSupport.USER_NAME, text(user, R.id.uc_name));
        assertEquals(ShopTestSupport.USER_PHONE, text(user, R.id.uc_phone));
        // The order counts arrive after the dialog opens, so the test waits for the refund count
        // to become visible before reading them. The pending-pay badge is expected to stay hidden.
        waitFor(() -> user.findViewById(R.id.order_refund).getVisibility() == View.VISIBLE);
        assertEquals("1", text(user, R.id.order_pending_ship));
        assertEquals("1", text(user, R.id.order_refund));
        assertEquals(View.GONE, user.findViewById(R.id.order_pending_pay).getVisibility());

        user.findViewById(R.id.uc_logout).performClick();
        assertFalse(user.isShowing());
        assertEquals("\u5df2\u9000\u51fa\u767b\u5f55", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("logged_in", false));
        // The default "x" shows that user_id was rewritten as an empty string rather than removed.
        assertEquals("", prefs().getString("user_id", "x"));
        // Lets posted work run, after which a login dialog is expected again; assertNotSame shows
        // it is a new dialog, not the first one reshown.
        idle(500);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(login, again);
        assertTrue(again.isShowing());

        // Switching to e-mail and back checks that phone mode's label is restored.
        again.findViewById(R.id.btnLoginEmail).performClick();
        again.findViewById(R.id.btnLoginPhone).performClick();
        assertEquals("\u624b\u673a\u53f7", text(again, R.id.tvPhoneLabel));
        String code = sendCode(again, ShopTestSupport.USER_PHONE, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
        logIn(again, code);
        // The seed user is id 1; the registration test's new account gets id 2.
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals(ShopTestSupport.USER_PHONE, prefs().getString("phone", ""));
        assertEquals(ShopTestSupport.USER_NAME, prefs().getString("name", ""));
        assertTrue(main.loggedIn);
    }

    @Test
    public void registerSendsCodeRefusesEmptyOrWrongCodeThenLogsIn() {
        // Cancel on the login dialog is expected to open the register dialog in phone mode, with
        // the name row shown and the WeChat button hidden.
        openLoginDialog().findViewById(R.id.btnCancel).performClick();
        Dialog reg = ShadowDialog.getLatestDialog();
        assertEquals("\u6ce8\u518c", text(reg, R.id.reg_title));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_name_row).getVisibility());
        assertEquals(View.GONE, reg.findViewById(R.id.reg_wechat_login).getVisibility());
        TextView send = reg.findViewById(R.id.reg_send_code);
        TextView submit = reg.findViewById(R.id.reg_submit);

        // With an empty account the send button must only toast. The next send, with a number,
        // must bring the sent toast and relabel the button.
        send.performClick();
        assertEquals("\u8bf7\u8f93\u5165\u624b\u673a\u53f7", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.reg_account_input)).setText("13900139000");
        send.performClick();
        waitFor(() -> "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u91cd\u65b0\u83b7\u53d6", send.getText().toString());
        // The backend records the last code per account, which is how the test knows the right
        // code.
        String code = backend.lastCode("13900139000");

        submit.performClick();
        assertEquals("\u8bf7\u586b\u5199\u624b\u673a\u53f7\u548c\u9a8c\u8bc1\u7801", ShadowToast.getTextOfLatestToast());
        EditText codeInput = reg.findViewById(R.id.reg_code_input);
        // A wrong code of the right length makes sure the refusal is about the value, not the
        // format.
        codeInput.setText(wrong(code));
        submit.performClick();
        waitFor(() -> "\u9a8c\u8bc1\u7801\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused code the submit button must be enabled again, with its label restored.
        assertTrue(submit.isEnabled());
        assertEquals("\u6ce8 \u518c", submit.getText().toString());

        ((EditText) reg.findViewById(R.id.reg_name_input)).setText("\u674e\u56db");
        codeInput.setText(code);
        submit.performClick();
        waitFor(() -> prefs().getBoolean("logged_in", false));
        assertFalse(reg.isShowing());
        // Lets the success toast posted after the dialog closes run before it is read.
        idle(2000);
        assertEquals("\u6ce8\u518c\u6210\u529f\uff01", ShadowToast.getTextOfLatestToast());
        assertEquals("2", prefs().getString("user_id", ""));
        assertEquals("13900139000", prefs().getString("phone", ""));
        assertEquals("\u674e\u56db", prefs().getString("name", ""));
    }

    @Test
    public void emailLoginRefusesEmptyOrWrongCodeThenLogsIn() {
        Dialog login = openLoginDialog();
        login.findViewById(R.id.btnLoginEmail).performClick();
        assertEquals("\u90ae\u7bb1\u5730\u5740", text(login, R.id.tvPhoneLabel));
        // With an empty e-mail field the send button must only toast.
        login.findViewById(R.id.tvSendCode).performClick();
        assertEquals("\u8bf7\u8f93\u5165\u90ae\u7bb1", ShadowToast.getTextOfLatestToast());
        String code = sendCode(login, "zhangsan@example.com", "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u90ae\u7bb1");

        TextView button = login.findViewById(R.id.btnLogin);
        button.performClick();
        assertEquals("\u8bf7\u586b\u5199\u90ae\u7bb1\u548c\u9a8c\u8bc1\u7801", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.inputCode)).setText(wrong(code));
        button.performClick();
        waitFor(() -> "\u9a8c\u8bc1\u7801\u9519\u8bef".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the login dialog open, with the button enabled and relabelled.
        assertTrue(button.isEnabled());
        assertEquals("\u767b\u5f55", button.getText().toString());
        assertTrue(login.isShowing());

        logIn(login, code);
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("zhangsan@example.com", prefs().getString("email", ""));
        // E-mail login resolves to the seed user, so the phone pref holds that user's phone even
        // though only an e-mail was typed.
        assertEquals(ShopTestSupport.USER_PHONE, prefs().getString("phone", ""));
    }

    @Test
    public void userDialogLinksOpenOrderTabsAddressAndService() {
        Dialog user = weChatReturnOpensUserDialog();
        // Each link is paired by index with the default_tab it must put on the OrderListActivity
        // intent. null means no extra, as for the profile link.
        int[] links = {R.id.uc_all_orders, R.id.uc_unpaid, R.id.uc_coupons, R.id.uc_edit_profile};
        String[] tabs = {null, "pending", "completed", null};
        for (int i = 0; i < links.length; i++) {
            user.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity its own click started.
            assertFalse(user.isShowing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tabs[i], next.getStringExtra("default_tab"));
        }
        // The customer-service link only toasts; the address link has to open a second dialog that
        // holds the receiver form.
        user.findViewById(R.id.uc_customer).performClick();
        assertEquals("\u529f\u80fd\u5f00\u53d1\u4e2d", ShadowToast.getTextOfLatestToast());
        user.findViewById(R.id.uc_address).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        assertNotSame(user, address);
        assertTrue(address.isShowing());
        assertNotNull(address.findViewById(R.id.receiverName));
    }

    /** WeChat hands its sign-in back to WXEntryActivity, which logs the seed user in and reopens the main screen. */
    private Dialog weChatReturnOpensUserDialog() {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The test expects this code to sign in the seed user, id 1.
        resp.code = "zhangsan-wechat";
        wx.onResp(resp);
        // The sign-in finishes asynchronously; a started activity shows WXEntryActivity has
        // handled the reply.
        waitFor(() -> shadowOf(wx).peekNextStartedActivity() != null);
        assertTrue(wx.isFinishing());
        assertEquals("1", prefs().getString("user_id", ""));
        Intent back = shadowOf(wx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Delivering the returned intent to the running MainActivity and then idling is what makes
        // it show the user dialog.
        controller.newIntent(back);
        idle(300);
        Dialog user = ShadowDialog.getLatestDialog();
        assertTrue(user.isShowing());
        return user;
    }

    /** The orders button opens the log-in dialog while nobody is logged in. */
    private Dialog openLoginDialog() {
        main.orderButton.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // A visible code input marks this as the code-login dialog rather than another one.
        assertEquals(View.VISIBLE, login.findViewById(R.id.inputCode).getVisibility());
        return login;
    }

    private String sendCode(Dialog login, String account, String sentToast) {
        ((EditText) login.findViewById(R.id.inputPhone)).setText(account);
        login.findViewById(R.id.tvSendCode).performClick();
        // The caller passes the toast for phone or e-mail mode; polling on it waits for the reply
        // to the send.
        waitFor(() -> sentToast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u91cd\u65b0\u83b7\u53d6", text(login, R.id.tvSendCode));
        String code = backend.lastCode(account);
        assertNotNull(code);
        return code;
    }

    private void logIn(Dialog login, String code) {
        ((EditText) login.findViewById(R.id.inputCode)).setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> prefs().getBoolean("logged_in", false));
        assertFalse(login.isShowing());
        // Lets the welcome toast posted after the dialog closes run before it is read.
        idle(2000);
        assertEquals("\u6b22\u8fce\u767b\u5f55\uff01", ShadowToast.getTextOfLatestToast());
    }

    private static String wrong(String code) {
        // Changes only the first digit, keeping the length. For example, "123456" becomes "923456"
        // and "912345" becomes "012345", so the result always differs from the real code.
        return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
