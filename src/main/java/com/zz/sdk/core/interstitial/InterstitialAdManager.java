/*
 * A lazily created, process-wide singleton that keeps one InterstitialAdView. show creates the
 * view the first time and reuses it after that. Broadcasts passed to dispatchReceive reach only
 * the most recently assigned view.
 */
package com.zz.sdk.core.interstitial;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

/**
 * Holds the single current interstitial view. show reuses it; showInLayout always replaces it.
 */
public class InterstitialAdManager {

    private volatile static InterstitialAdManager instance;

    private InterstitialAdView adView;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if(instance == null) {
            // The volatile field plus a second null check inside the lock means only one instance
            // is built, even when two threads race past the first check.
            synchronized (InterstitialAdManager.class) {
                if(instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /** 直接展示广告 */
    public void show(ZZAdEntity dspAdInfo) {
        // The view is created on the first show, and later ads display in that same view.
        if(adView == null) {
            adView = new InterstitialAdView();
        }
        adView.display(dspAdInfo);
    }

    /** 嵌套在某个RelativeLayout中显示 */
    public void showInLayout(ZZAdEntity dspAdInfo, RelativeLayout parentLayout) {
        // A new view bound to this layout replaces the previous one, so a later show call reuses
        // this layout-bound view.
        adView = new InterstitialAdView(parentLayout);
        adView.display(dspAdInfo);
    }

    /** 广播监听事件 */
    public void dispatchReceive(BroadcastReceiver receiver, Intent intent) {
        // Before any show there is no view, and the broadcast is dropped.
        if(adView != null) {
            adView.onReceive(receiver, intent);
        }
    }
}
