/*
 * Shows one splash ad directly in the caller's container and relays the SDK's callbacks to
 * AdCallback. loadSplashAd creates and starts the request in one step; no reference to the SDK
 * object is kept, so destroy only logs.
 */
package com.ads.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.sdk.core.base.log.FileLogger;
import com.ads.core.AdManager.AdCallback;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通开屏广告
 */
public class SplashAdLoader {
    private Activity activity;
    private String appId;
    private String placementId;
    private ViewGroup container;
    private AdCallback listener;

    public SplashAdLoader(Activity activity, String appId, String placementId, ViewGroup container, AdCallback listener) {
        this.activity = activity;
        this.appId = appId;
        this.placementId = placementId;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Constructing SplashAD starts fetching and showing at once; 5000 is passed as the SDK's fetch
     * delay in milliseconds.
     */
    public void loadSplashAd() {
        new SplashAD(this.activity, container, appId, placementId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                FileLogger.info("<开屏>关闭广点通广告.");
                if (listener != null) {
                    // Dismissal reports a close but does not call destroy.
                    listener.onAdClosed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Logs NULL as the code when the error is missing but reports -1 to the caller.
                FileLogger.info("<开屏>展示广点通广告失败:{}, {}", adError != null ? adError.getErrorCode() : "NULL", adError != null ? adError.getErrorMsg() : "NULL");
                if (listener != null) {
                    listener.onLoadFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
            }

            @Override
            public void onADPresent() {
                FileLogger.info("<开屏>展示广点通广告成功.");
                if (listener != null) {
                    // Reports the container itself as the shown view, since the SDK draws the ad
                    // into it.
                    listener.onAdShown(container);
                }
            }

            @Override
            public void onADClicked() {
                FileLogger.info("<开屏>点击广点通广告.");
                if (listener != null) {
                    listener.onClick(null);
                }
            }

            @Override
            public void onADTick(long remainingMillis) {
                // Rounds to whole seconds: 2600 ms gives 2.6, logged as 3.
                FileLogger.info("<开屏>广点通广告倒计时:{} 秒", Math.round(remainingMillis / 1000F));
            }

            @Override
            public void onADExposure() {
                // Exposure is only logged; onADPresent is what reports the ad as shown.
                FileLogger.info("<开屏>广点通广告曝光成功.");
            }
        }, 5000);
    }

    public void destroy() {
        FileLogger.error("<开屏>广点通被销毁了");
    }
}
