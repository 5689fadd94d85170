/*
 * Handles clicks for two controls of BrowserActivity: mode 0 closes the screen, and any other mode
 * loads the address typed in urlInput into its WebView.
 */
package app.shop.callbacks;

import android.view.View;

import app.shop.AppUtils;

import com.telvario.shop.BrowserActivity;

public final class BrowserClickListener implements View.OnClickListener {
    public final int mode;
    public final BrowserActivity activity;

    public BrowserClickListener(BrowserActivity browserActivity, int mode) {
        this.mode = mode;
        this.activity = browserActivity;
    }

    @Override
    public final void onClick(View view) {
        BrowserActivity browserActivity = this.activity;
        switch (this.mode) {
            case 0:
                browserActivity.finish();
                return;
            default:
                String url = AppUtils.textOf(browserActivity.urlInput);
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                browserActivity.webView.loadUrl(url);
                return;
        }
    }
}
