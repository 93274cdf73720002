/*
 * Builds a white vertical layout that fills the interstitial area, with an icon above a centred
 * text block. show fills both parts from an ad entity, and destroy clears the icon and the entity.
 * The whole layout is the click target, and a click reports whichever entity show last stored to
 * DspAdManager.onAdClick.
 */
package com.zz.sdk.core.interstitial;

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
 * Interstitial child view for an icon-and-text ad: the icon above the title and description; a
 * click goes to DspAdManager.onAdClick.
 */
public class InterstitialImageAndTextView extends LinearLayout implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView textView;
    private ZZAdEntity adEntity;

    public InterstitialImageAndTextView(InterstitialAdView adView) {
        super(adView.getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // Padding values are raw pixels, not density-scaled units.
        setPadding(16, 16, 16, 16);
        iconView = new ImageView(getContext());
        iconView.setAdjustViewBounds(true);
        // Height 0 with weight 1 gives the icon all the vertical space the text does not take.
        // adjustViewBounds keeps the image's aspect ratio inside that space.
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        textView = new TextView(getContext());
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The children have no listeners of their own, so the layout itself is the click target.
        setOnClickListener(this);
    }

    public void show(Bitmap icon, ZZAdEntity ad) {
        adEntity = ad;
        iconView.setImageBitmap(icon);
        // The title appears alone when the description is empty; otherwise title and description
        // go on two lines. For example, title "A" and desc "B" give "A\nB".
        textView.setText(TextUtils.isEmpty(ad.getDesc()) ? ad.getTitle() : ad.getTitle() + "\n" + ad.getDesc());
    }

    public void destroy() {
        iconView.setImageBitmap(null);
        adEntity = null;
    }

    @Override
    public void onClick(View v) {
        // The second argument is always null. adEntity is whatever show last stored, or null after
        // destroy.
        DspAdManager.onAdClick(adEntity, null);
    }
}
