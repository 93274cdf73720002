/*
 * Shows one line of blue text centred on a white background that fills its parent. bindAd picks
 * the text, release clears it, and a click reports the bound ad.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Banner child view for a text link ad: the title (or the description when there is none); a
 * click goes to DspAdManager.onAdClick.
 */
public class BannerTextView extends TextView implements View.OnClickListener {

    private ZZAdEntity adEntity;

    public BannerTextView(BannerAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLUE);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void bindAd(ZZAdEntity ad) {
        adEntity = ad;
        // A non-empty title wins. An empty title falls back to the description, which may itself
        // be null or empty and so leave the view blank.
        setText(TextUtils.isEmpty(ad.getTitle()) ? ad.getDesc() : ad.getTitle());
    }

    public void release() {
        setText(null);
        adEntity = null;
    }

    @Override
    public void onClick(View v) {
        DspAdManager.onAdClick(adEntity, null);
    }
}
