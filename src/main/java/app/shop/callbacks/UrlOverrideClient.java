/*
 * Loads every navigated URL in the same WebView and returns true, so no other app is asked to open
 * it.
 */
package app.shop.callbacks;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
