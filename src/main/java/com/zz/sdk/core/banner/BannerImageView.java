/*
 * Shows an ad image read from a local file path and stretched to fill the view. bindAd gets the
 * decoded bitmap from BitmapUtils before setting it, release clears the image and the ad, and a
 * click reports the bound ad.
 */
package com.zz.sdk.core.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseAdView;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.util.BitmapUtils;

/**
 * Banner child view for a pure image ad (the interstitial's image view is one too): shows the
 * cached image; a click goes to DspAdManager.onAdClick.
 */
public class BannerImageView extends ImageView implements View.OnClickListener {

    private ZZAdEntity adEntity;

    public BannerImageView(BaseAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setAdjustViewBounds(true);
        // FIT_XY stretches the image to the view's full bounds without keeping its aspect ratio,
        // so the ad fills the slot exactly.
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    /** Shows the image cached at localImagePath. */
    public void bindAd(String localImagePath, ZZAdEntity ad) {
        adEntity = ad;
        // loadBitmap's result is set directly, so the decode runs on the calling thread.
        setImageBitmap(BitmapUtils.loadBitmap(getContext(), null, localImagePath));
    }

    public void release() {
        setImageBitmap(null);
        adEntity = null;
    }

    @Override
    public void onClick(View v) {
        DspAdManager.onAdClick(adEntity, null);
    }
}
