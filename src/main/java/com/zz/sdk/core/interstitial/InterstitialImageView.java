package com.zz.sdk.core.interstitial;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.util.BitmapUtils;

/**
 * Interstitial child view for an image ad: shows the cached image over the ad area; a click goes
 * to DspAdManager.onAdClick.
 */
public class InterstitialImageView extends ImageView implements View.OnClickListener {

    private ZZAdEntity adEntity;

    public InterstitialImageView(InterstitialAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    /** Shows the image cached under bitmapKey. */
    public void show(String bitmapKey, ZZAdEntity ad) {
        adEntity = ad;
        setImageBitmap(BitmapUtils.loadBitmap(getContext(), null, bitmapKey));
    }

    public void destroy() {
        setImageBitmap(null);
        adEntity = null;
    }

    @Override
    public void onClick(View v) {
        DspAdManager.onAdClick(adEntity, null);
    }
}
