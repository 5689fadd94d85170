/*
 * Feeds WebView load progress to the BrowserActivity progress bar and hides the bar once loading
 * reaches 100.
 */
package app.shop.callbacks;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvario.shop.BrowserActivity;

/** BrowserActivity WebChromeClient */
public final class BrowserChromeClient extends WebChromeClient {
    public final BrowserActivity activity;

    public BrowserChromeClient(BrowserActivity activity) { this.activity = activity; }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        BrowserActivity browser = activity;
        browser.progressBar.setProgress(newProgress);
        // BrowserWebViewClient shows the bar again when the next page starts.
        if (newProgress >= 100) {
            browser.progressBar.setVisibility(View.GONE);
        }
    }
}
