/*
 * Acts as the entry screen. onCreate hands this Activity to DspAdManager, initialises it, puts an
 * empty FrameLayout on screen and asks AdManager to show a GDT ad into it. Closing the ad and both
 * kinds of failure lead to showNews, which swaps the content for the NewsView page. The shown,
 * click and attached callbacks only log.
 */
package com.ixrator.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.core.AdManager;
import com.ads.display.AdLog;
import com.ixrator.app.ui.news.NewsView;
import com.zz.sdk.core.DspAdManager;

/**
 * Launcher: initialises the zz SDK, shows the GDT splash ad, and when it closes or fails shows the
 * news page.
 */
public class SplashScreenActivity extends Activity {
    public static String splashTag = "splash";
    /** Broadcast action that makes the news page refresh its list. */
    public static final String ACTION_REFRESH = "com.aizhuan.xiaoshuo.yuedu.ACTION_REFRESH";

    private boolean newsShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseAdView.attachToContainer falls back to this Activity's content view when it is given
        // no parent layout.
        DspAdManager.activity = this;
        DspAdManager.getInstance().init(this);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        AdManager.showAd(this, container, AdManager.TYPE_GDT, new AdManager.AdCallback() {
            @Override
            public void onAdShown(View view) {
                AdLog.log("开屏广告展示");
            }

            @Override
            public void onClick(View view) {
                AdLog.log("开屏广告点击");
            }

            @Override
            public void onAdClosed() {
                showNews();
            }

            @Override
            public void onAdFailed(int code, String message) {
                AdLog.log("开屏广告请求失败:" + code + ", " + message);
                showNews();
            }

            @Override
            public void onLoadFailed(int code, String message) {
                AdLog.log("开屏广告展示失败:" + code + ", " + message);
                showNews();
            }

            @Override
            public void onAdAttached(ViewGroup view) {
                AdLog.log("开屏广告加载完成");
            }
        });
    }

    /**
     * Replaces the splash container with the news page, once.
     */
    private void showNews() {
        // More than one of the close and failure callbacks can reach here. The flag keeps the news
        // page from being built and set a second time.
        if (newsShown) {
            return;
        }
        newsShown = true;
        setContentView(new NewsView().createView(this));
    }
}
