/*
 * Builds a horizontal row: an icon sized to the row's height, then a text view that takes the
 * remaining width through weight 1. bindAd takes an already decoded Bitmap together with the ad,
 * release drops both, and a click anywhere on the row reports the bound ad.
 */
package com.zz.sdk.core.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Banner child view for an icon-and-text ad: the icon on the left, title and description on the
 * right; a click goes to DspAdManager.onAdClick.
 */
public class BannerImageAndTextView extends LinearLayout implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView textView;
    private ZZAdEntity adEntity;

    public BannerImageAndTextView(BannerAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(getContext());
        // With adjustViewBounds set, the icon's width follows the image's aspect ratio at the
        // row's full height instead of stretching it.
        iconView.setAdjustViewBounds(true);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(getContext());
        textView.setTextColor(Color.BLACK);
        // Padding values are raw pixels, not dp, so the gap shrinks on denser screens.
        textView.setPadding(16, 0, 16, 0);
        // Width 0 with weight 1 gives the text all the width the icon leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener(this);
    }

    public void bindAd(Bitmap icon, ZZAdEntity ad) {
        adEntity = ad;
        iconView.setImageBitmap(icon);
        // The title alone is shown when the description is null or empty. Otherwise title and
        // description go on two lines; for example "Game" and "Free" become "Game\nFree".
        textView.setText(TextUtils.isEmpty(ad.getDesc()) ? ad.getTitle() : ad.getTitle() + "\n" + ad.getDesc());
    }

    public void release() {
        iconView.setImageBitmap(null);
        adEntity = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks after release report a null ad, because release clears adEntity but keeps the
        // listener.
        DspAdManager.onAdClick(adEntity, null);
    }
}
