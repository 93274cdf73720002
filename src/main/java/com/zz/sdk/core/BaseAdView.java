/*
 * Subclasses implement showAd to fill itemLayout with a child view. display stores the ad, reports
 * its impression when it is non-null, and only then calls showAd, so showAd always sees the new
 * adEntity. Every context comes from DspAdManager's instance, so that manager must have its
 * context before any view is constructed. destroy empties itemLayout and clears adEntity, after
 * which the same view can display another ad.
 */
package com.zz.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.framework.util.Logger;

/**
 * Base of the banner and interstitial ad views. Holds the shown ad, its computed size, the parent
 * layout (container) and the inner layout (itemLayout) the child views go into; display reports
 * the impression and builds the view, attachToContainer puts the inner layout on screen, and
 * broadcasts close the view or report the install of the ad's app.
 */
public abstract class BaseAdView {

    protected ZZAdEntity adEntity;
    protected int adWidth;
    protected int adHeight;
    /** Parent layout given by the caller; may be null (then the current Activity's content is used). */
    protected RelativeLayout container;
    /** Inner layout holding the child view. */
    protected ViewGroup itemLayout;
    /** Gravity of the inner layout inside its parent. */
    private final int gravity;

    public BaseAdView(int gravity) {
        this.gravity = gravity;
        itemLayout = new RelativeLayout(getContext());
        // These are the default params. attachToContainer reads them back for view type 1, so a
        // subclass that resizes itemLayout decides that ad's final size.
        itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the ad: reports the impression, then builds the view. */
    public void display(ZZAdEntity ad) {
        adEntity = ad;
        // A null ad skips the impression report but still reaches showAd, which then runs with
        // adEntity null.
        if (ad != null)
            UrlUtils.reportShow(getContext(), ad);
        showAd();
    }

    protected abstract void showAd();

    public Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /** Adds the inner layout to the given layout, or to the current Activity's content when it is null. */
    protected void attachToContainer(RelativeLayout parent) {
        ViewGroup target = parent;
        if (target == null && DspAdManager.activity != null)
            target = DspAdManager.activity.findViewById(android.R.id.content);
        if (target == null) {
            Logger.warn("DSP", "<广告展示>没有可添加广告的容器!");
            return;
        }
        // Removing the layout from any earlier parent lets the same itemLayout move between
        // containers. Android throws IllegalStateException when a view that already has a parent
        // is added again.
        detach();
        // View type 1 (a native image) keeps the inner layout's current size, as layoutBanner
        // leaves it; every other ad gets the computed size.
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        boolean keep = adEntity != null && adEntity.getViewType() == 1 && lp != null;
        // Example: a view type 1 ad whose itemLayout params are 720x200 is added at 720x200 even
        // when adWidth is 640. Any other type is added at adWidth x adHeight.
        int w = keep ? lp.width : adWidth, h = keep ? lp.height : adHeight;
        // A RelativeLayout parent takes the gravity on itself, which affects all its children.
        // Other parents, such as the FrameLayout content view, get it only for this child through
        // FrameLayout.LayoutParams.
        if (target instanceof RelativeLayout) {
            ((RelativeLayout) target).setGravity(gravity);
            target.addView(itemLayout, new RelativeLayout.LayoutParams(w, h));
        } else {
            target.addView(itemLayout, new FrameLayout.LayoutParams(w, h, gravity));
        }
    }

    private void detach() {
        if (itemLayout.getParent() instanceof ViewGroup)
            ((ViewGroup) itemLayout.getParent()).removeView(itemLayout);
    }

    /** Removes the view from the screen and drops the ad; pending loads then show nothing. */
    public void destroy() {
        detach();
        // Only the child views go; itemLayout itself is kept, so a later display can fill it
        // again.
        itemLayout.removeAllViews();
        adEntity = null;
    }

    public void close() {
        destroy();
    }

    /** Package added for the shown ad's app: install complete; CLOSE_AD_ACTION: close. */
    public void onReceive(BroadcastReceiver receiver, Intent intent) {
        // A null intent yields a null action, which matches neither branch, so nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if (AdConstants.CLOSE_AD_ACTION.equals(action)) {
            close();
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && adEntity != null && intent.getData() != null
                && TextUtils.equals(intent.getData().getSchemeSpecificPart(), adEntity.getPackageName())) {
            // Reported only when the added package's name, taken from the package: data URI,
            // equals the shown ad's package name. With no shown ad, nothing is reported.
            UrlUtils.reportInstallComplete(getContext(), adEntity);
        }
    }
}
