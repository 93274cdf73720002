/*
 * Loads an ad's HTML through loadDataWithBaseURL with no base URL and turns each finger lift into
 * a click for the bound ad. bindAd sets the ad and loads its markup. release clears the ad and
 * destroys the WebView, so this view cannot be bound again after release.
 */
package com.zz.sdk.core.banner;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseAdView;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Banner child view for an HTML fragment ad, shown in a WebView (the interstitial's HTML view is one
 * too). A tap is a click and goes to DspAdManager.onAdClick; links do not navigate inside the ad.
 */
public class BannerHtmlView extends WebView implements View.OnClickListener {

    private ZZAdEntity adEntity;

    public BannerHtmlView(BaseAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app has handled the URL, so the page stays
                // on the bound HTML.
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The click is raised by hand on ACTION_UP. Returning false still lets the WebView
                // handle the same touch for scrolling and the like.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.performClick();
                return false;
            }
        });
        setOnClickListener(this);
    }

    public void bindAd(ZZAdEntity ad) {
        adEntity = ad;
        loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
    }

    public void release() {
        adEntity = null;
        destroy();
    }

    @Override
    public void onClick(View v) {
        // Before bindAd or after release, adEntity is null, and that null is what onAdClick
        // receives.
        DspAdManager.onAdClick(adEntity, null);
    }
}
