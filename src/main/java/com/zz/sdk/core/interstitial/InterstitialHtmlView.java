/*
 * Lets an interstitial reuse the banner's HTML view. The constructor passes the interstitial ad
 * view to the banner constructor, and loadAd hands the entity to the inherited bindAd.
 */
package com.zz.sdk.core.interstitial;

import com.zz.sdk.core.banner.BannerHtmlView;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Interstitial child view for an HTML ad: the banner's HTML WebView (released by WebView.destroy).
 */
public class InterstitialHtmlView extends BannerHtmlView {

    public InterstitialHtmlView(InterstitialAdView adView) {
        super(adView);
    }

    public void loadAd(ZZAdEntity ad) {
        bindAd(ad);
    }
}
