/*
 * Lets an interstitial reuse the banner image view. show binds a cached bitmap key and an ad
 * through the inherited bindAd, and destroy frees it through the inherited release.
 */
package com.zz.sdk.core.interstitial;

import com.zz.sdk.core.banner.BannerImageView;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Interstitial child view for an image ad: the banner's image view over the ad area.
 */
public class InterstitialImageView extends BannerImageView {

    public InterstitialImageView(InterstitialAdView adView) {
        super(adView);
    }

    /** Shows the image cached under bitmapKey. */
    public void show(String bitmapKey, ZZAdEntity ad) {
        bindAd(bitmapKey, ad);
    }

    public void destroy() {
        release();
    }
}
