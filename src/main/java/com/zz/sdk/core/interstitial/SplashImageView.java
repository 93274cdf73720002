/*
 * Same image view as the interstitial one, but CENTER_CROP scaling fills the whole area and crops
 * the edges when the aspect ratios differ.
 */
package com.zz.sdk.core.interstitial;

/**
 * Full-screen interstitial / opening ad image (view types 61 and 62): the image view of
 * InterstitialImageView, cropped to fill the screen-sized area.
 */
public class SplashImageView extends InterstitialImageView {

    public SplashImageView(InterstitialAdView adView) {
        super(adView);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
