/*
 * Process-wide singleton that shows an opening ad inside a caller's RelativeLayout and forwards
 * broadcasts to it. Each showInLayout builds a new InterstitialAdView on that layout and displays
 * the entity. Only the latest view is kept, so dispatchReceive reaches that one and does nothing
 * before the first show.
 */
package com.zz.sdk.core.splash;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.interstitial.InterstitialAdView;

/**
 * Shows opening (splash) ads. They go through an InterstitialAdView, whose view types 61/62 are
 * the full-screen layouts; each showInLayout replaces the current view.
 */
public class SplashAdManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static SplashAdManager instance;

    private InterstitialAdView adView;

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        if(instance == null) {
            synchronized (SplashAdManager.class) {
                if(instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    /** 嵌套在某个RelativeLayout中显示开屏广告 */
    public void showInLayout(ZZAdEntity dspAdInfo, RelativeLayout parentLayout) {
        // The field is simply repointed, so later broadcasts go only to this newest view.
        adView = new InterstitialAdView(parentLayout);
        adView.display(dspAdInfo);
    }

    /** 广播监听事件 */
    public void dispatchReceive(BroadcastReceiver receiver, Intent intent) {
        if(adView != null) {
            adView.onReceive(receiver, intent);
        }
    }
}
