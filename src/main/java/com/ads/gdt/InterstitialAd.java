/*
 * Loads a unified interstitial ad for an activity and runs its whole life from the SDK callbacks.
 * load creates the ad with a listener and requests it. A received ad is reported to the
 * AdManager.AdCallback and shown at once. A click is reported and then closes the ad. Closing
 * reports onAdClosed and then releases the ad through destroy. Failures are reported with fallback
 * values when the SDK gives no error object.
 */
package com.ads.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.core.AdManager;
import com.ads.sdk.core.base.log.FileLogger;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏广告类型
 */
public class InterstitialAd {

    private Activity activity;

    private ViewGroup container;

    private String appId;

    private String posId;

    /**
     * Created by load and null before that, which destroy checks.
     */
    private UnifiedInterstitialAD interstitialAD;

    private AdManager.AdCallback listener;

    public InterstitialAd(Activity activity, String appId, String posId, ViewGroup container, AdManager.AdCallback listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.container = container;
        this.listener = listener;
    }

    public void load() {
        FileLogger.info("<插屏>准备加载广点通广告:{}, {}", appId, posId);

        interstitialAD = new UnifiedInterstitialAD(activity
                , appId
                , posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                FileLogger.info("<插屏>加载广点通广告完成:{}, {}", activity.isDestroyed(), activity.isFinishing());
                if (listener != null) {
                    listener.onAdAttached(null);
                }

                // The ad is shown as soon as it arrives, on the same activity it was loaded for;
                // there is no separate show step.
                interstitialAD.show(activity);
            }

            @Override
            public void onNoAD(AdError adError) {
                FileLogger.error("<插屏>加载广点通广告失败:{}, {}"
                        , adError != null ? adError.getErrorCode() : "NULL", adError != null ? adError.getErrorMsg() : "NULL");
                if (listener != null) {
                    // A null error is reported as code -1 with message "NULL" instead of leaving
                    // the callback without values.
                    listener.onAdFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
            }

            @Override
            public void onADOpened() {
                FileLogger.info("<插屏>广点通广告展开.");
            }

            @Override
            public void onADExposure() {
                FileLogger.info("<插屏>广点通广告曝光.");
            }

            @Override
            public void onADClicked() {
                FileLogger.info("<插屏>广点通广告点击.");
                if (listener != null) {
                    listener.onClick(null);
                }

                // A click ends the ad: the callback hears of the click first, and then the
                // interstitial is closed.
                interstitialAD.close();
            }

            @Override
            public void onADLeftApplication() {
                FileLogger.info("<插屏>广点通广告点击离开应用.");
            }

            @Override
            public void onADClosed() {
                FileLogger.info("<插屏>广点通广告关闭.");
                if (listener != null) {
                    listener.onAdClosed();
                }

                // The ad is released after the callback has run. Showing another ad needs a new
                // load call, which builds a fresh UnifiedInterstitialAD.
                destroy();
            }
        });

        // 拉取广点通广告
        interstitialAD.loadAD();
    }

    /**
     * Called from onADClosed and also open to owners. It makes no SDK call if load never ran.
     */
    public void destroy() {
        FileLogger.error("<插屏>广点通被销毁了");
        if (null != interstitialAD) {
            interstitialAD.destroy();
        }
    }
}
