/*
 * Shows a web page in a WebView with an address bar, a progress bar and back and go buttons. The
 * page to open arrives as the "url" intent extra. The two click listeners and both web clients
 * receive this activity and work through its public fields.
 */
package com.telvario.shop;

import app.shop.callbacks.BrowserChromeClient;
import app.shop.callbacks.BrowserClickListener;
import app.shop.callbacks.BrowserWebViewClient;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BrowserActivity extends Activity {
    // The address bar is one EditText: typed into as urlInput, updated by the page as urlView.
    public EditText urlInput;
    public TextView urlView;
    public ProgressBar progressBar;
    public WebView webView;
    public String currentUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        urlInput = findViewById(R.id.urlInput);
        urlView = urlInput;
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);

        findViewById(R.id.btnBack).setOnClickListener(new BrowserClickListener(this, 0));
        findViewById(R.id.goButton).setOnClickListener(new BrowserClickListener(this, 1));

        // JavaScript and DOM storage are switched on before any load, so the first page already
        // runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));

        currentUrl = getIntent().getStringExtra("url");
        // Without a url extra, nothing is loaded and the address bar starts empty.
        if (currentUrl != null) {
            urlInput.setText(currentUrl);
            webView.loadUrl(currentUrl);
        }
    }
}
