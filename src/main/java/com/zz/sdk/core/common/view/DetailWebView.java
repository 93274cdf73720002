/*
 * An Activity that builds a WebView in code, loads the "url" extra from its intent, and stores
 * itself in a static field so that a close broadcast can finish it. onCreate sets that field, and
 * onDestroy clears it only while it still points at this page.
 */
package com.zz.sdk.core.common.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * In-app landing page of a clicked ad (action type 1): shows its "url" extra in a WebView.
 */
public class DetailWebView extends Activity {
    /** The ad whose landing page is shown; DspAdManager sets it before the start. */
    public static ZZAdEntity adEntity;
    /** The page being shown, closed by {@link #dispatchReceive}. */
    private static DetailWebView current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves a blank page rather than failing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // A page created later overwrites this slot, so only the newest page answers close
        // broadcasts.
        current = this;
    }

    @Override
    protected void onDestroy() {
        // This guard covers an older page destroyed after a newer one was created: the newer
        // page's reference survives.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Broadcasts from DspAdManager: AdConstants.CLOSE_AD_ACTION closes the page being shown.
     */
    public static void dispatchReceive(BroadcastReceiver receiver, Intent intent) {
        // The static field is read once into a local, so the null check and finish act on the same
        // page even if the field changes meanwhile.
        DetailWebView page = current;
        // A null intent or any other action is ignored, and the receiver argument is not used.
        if (page != null && intent != null && AdConstants.CLOSE_AD_ACTION.equals(intent.getAction())) {
            page.finish();
        }
    }
}
