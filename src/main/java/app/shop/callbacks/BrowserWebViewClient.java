/*
 * Keeps BrowserActivity's currentUrl, address text and progress bar in step with page loads. A
 * page start shows the bar at zero and a page finish hides it. Both record the URL, so a redirect
 * updates the address text.
 */
package app.shop.callbacks;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvario.shop.BrowserActivity;

/** BrowserActivity WebViewClient */
public final class BrowserWebViewClient extends WebViewClient {
    public final BrowserActivity activity;

    public BrowserWebViewClient(BrowserActivity activity) { this.activity = activity; }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        BrowserActivity browser = activity;
        browser.currentUrl = url;
        browser.urlView.setText(url);
        browser.progressBar.setVisibility(View.VISIBLE);
        browser.progressBar.setProgress(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        BrowserActivity browser = activity;
        browser.currentUrl = url;
        browser.urlView.setText(url);
        browser.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load every link itself rather than handing it to
        // another app.
        return false;
    }
}
