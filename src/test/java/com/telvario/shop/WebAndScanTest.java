/*
 * Robolectric tests that click through MainActivity and check what the dialogs and BrowserActivity
 * do in response. The cart button opens an address dialog. Its positive button queues an intent,
 * which openFrom reads back and uses to build a BrowserActivity by hand. The browser's page
 * lifecycle is simulated by calling the WebViewClient and WebChromeClient kept by ShadowWebView.
 * The search tab opens a scan dialog whose image arrives later, so that test polls for it.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web-address dialog and its quick links open the in-app browser, which follows pages; the scan dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebAndScanTest {
    /**
     * A new activity is built for each test in setUp; the helpers click its buttons and read the
     * intents it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever it prepares is already in place when the
        // activity's creation code runs.
        ShopTestSupport.backend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void quickLinkAndTypedAddressOpenInBrowserWhichFollowsThePage() {
        // The address dialog: a quick link fills the field, open starts the browser with it.
        AlertDialog dialog = openAddressDialog();
        // With a null text, find returns the first EditText in depth-first order, which is the
        // dialog's address field.
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class, null);
        assertEquals("https://...", field.getHint().toString());
        // Matches a TextView whose whole text equals this literal exactly; clicking that quick
        // link fills the field with its address.
        find(dialog.getWindow().getDecorView(), TextView.class, "\u6dd8\u5b9d").performClick();
        assertEquals("https://www.taobao.com", field.getText().toString());
        // Robolectric does not launch activities itself, so openFrom takes the queued intent and
        // builds the browser from it.
        BrowserActivity browser = openFrom(dialog);
        // The shadow records load calls instead of fetching pages, and it keeps the clients the
        // activity installed.
        ShadowWebView web = shadowOf(browser.webView);
        assertEquals("https://www.taobao.com", web.getLastLoadedUrl());
        assertEquals("https://www.taobao.com", browser.urlInput.getText().toString());

        // The page starts, progresses, and finishes (redirected): the bar and the address follow it.
        WebViewClient client = web.getWebViewClient();
        WebChromeClient chrome = web.getWebChromeClient();
        // The bar is hidden first, so the next check proves that onPageStarted shows it again and
        // resets it to 0.
        browser.progressBar.setVisibility(View.GONE);
        client.onPageStarted(browser.webView, "https://www.taobao.com/", null);
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        assertEquals(0, browser.progressBar.getProgress());
        assertEquals("https://www.taobao.com/", browser.urlInput.getText().toString());
        chrome.onProgressChanged(browser.webView, 60);
        assertEquals(60, browser.progressBar.getProgress());
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        // A finish URL that differs from the started one stands for a redirect: the bar hides, and
        // both urlInput and currentUrl take the final URL.
        client.onPageFinished(browser.webView, "https://m.taobao.com/");
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        assertEquals("https://m.taobao.com/", browser.urlInput.getText().toString());
        assertEquals("https://m.taobao.com/", browser.currentUrl);
        // Passes a null request. Returning false leaves navigation to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, (WebResourceRequest) null));

        // A second address typed into the bar without a scheme: go loads it over https, and Robolectric's
        // own page-load callbacks drive the same clients from its start to its end.
        web.performSuccessfulPageLoadClientCallbacks();
        browser.urlInput.setText("www.example.org/shop");
        browser.findViewById(R.id.goButton).performClick();
        assertEquals("https://www.example.org/shop", web.getLastLoadedUrl());
        // Lets the queued callbacks run, so the bar ends hidden at 100 and the address shows the
        // loaded URL.
        ShopTestSupport.idle(10);
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        assertEquals(100, browser.progressBar.getProgress());
        assertEquals("https://www.example.org/shop", browser.urlInput.getText().toString());
        assertEquals("https://www.example.org/shop", browser.currentUrl);

        browser.findViewById(R.id.btnBack).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void typedAddressesGetHttpsWhereSchemeLacksAndCancelOpensNothing() {
        AlertDialog dialog = openAddressDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("  shop.example/a  ");
        BrowserActivity browser = openFrom(dialog);
        assertEquals("https://shop.example/a", shadowOf(browser.webView).getLastLoadedUrl());

        dialog = openAddressDialog();
        // An explicit http scheme is kept, not upgraded; the check on the go button shows the
        // browser bar follows the same rule.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("http://shop.example/b");
        browser = openFrom(dialog);
        assertEquals("http://shop.example/b", shadowOf(browser.webView).getLastLoadedUrl());
        browser.urlInput.setText("http://shop.example/c");
        browser.findViewById(R.id.goButton).performClick();
        assertEquals("http://shop.example/c", shadowOf(browser.webView).getLastLoadedUrl());

        // Cancel opens nothing.
        dialog = openAddressDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShopTestSupport.idle(10);
        assertFalse(dialog.isShowing());
        // getNextStartedActivity removes the intent it returns, and every earlier intent was taken
        // by openFrom. A null here therefore means that cancel queued nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scanDialogShowsTheDownloadCodeAndCloses() {
        main.findViewById(R.id.tabSearch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ShopTestSupport.texts(dialog.getWindow().getDecorView()).contains("\u626b\u7801\u4e0b\u8f7d"));
        ImageView qr = dialog.findViewById(R.id.qr_code_image);
        // The QR image is set after the dialog shows, so this polls until the drawable is a
        // bitmap.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());

        dialog.findViewById(R.id.btn_close_scan).performClick();
        assertFalse(dialog.isShowing());
    }

    private AlertDialog openAddressDialog() {
        main.findViewById(R.id.btnCart).performClick();
        // Takes the most recently shown dialog and assumes it is an AlertDialog; each call clicks
        // the cart button again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ShopTestSupport.texts(dialog.getWindow().getDecorView()).contains("\u8f93\u5165\u7f51\u5740"));
        return dialog;
    }

    private BrowserActivity openFrom(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.idle(10);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // Building with the intent gives the browser the URL its launcher passed.
        return Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
    }

    /**
     * Pre-order depth-first search that returns the first match. A non-null text is compared
     * exactly, and the cast assumes type is a TextView kind.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // With no match the result is null, and a caller using it directly fails with a
        // NullPointerException.
        return null;
    }
}
