/*
 * Fills the screen with a WebView and loads the URL passed in the launching intent's "url" extra.
 */
package com.ixrator.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * News detail page: shows the page named by the "url" extra in a WebView.
 */
public class NewDetialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The extra is read only in onCreate and nothing is restored from savedInstanceState, so a
        // recreated Activity loads the page again from the start.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
