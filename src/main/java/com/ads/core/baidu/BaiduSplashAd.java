/*
 * Shows a Baidu splash ad in a given container. It builds an SDK listener that forwards each event
 * to the caller's callback, then constructs the SDK splash object with the activity, container,
 * listener and slot.
 */
package com.ads.core.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.core.AdManager.AdCallback;
import com.ads.sdk.core.base.log.FileLogger;
import com.baidu.mobads.m;
import com.baidu.mobads.n;

/**
 * 百度开屏广告
 */
public class BaiduSplashAd {
    private AdCallback callback = null;
    private Activity activity = null;
    private ViewGroup container = null;
    private String slotId = "";

    public BaiduSplashAd(Activity activity, String slotId, ViewGroup container,
                         AdCallback callback) {
        this.activity = activity;
        this.slotId = slotId;
        this.container = container;
        this.callback = callback;
    }

    /**
     * 显示百度广告
     */
    public void show() {
        // 设置开屏view监听器, 并请求广告.
        n splashListener = new n() {
            @Override
            public void a() {
                FileLogger.info("<开屏>关闭百度开屏广告.");
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            // A failure reason is passed on as onLoadFailed with code -1.
            @Override
            public void a(String reason) {
                FileLogger.info("<开屏>展示百度开屏广告失败:{}", reason);
                if (callback != null) {
                    callback.onLoadFailed(-1, reason);
                }
            }

            // Reports the container given to the constructor as the shown view.
            @Override
            public void b() {
                FileLogger.info("<开屏>展示百度开屏广告成功.");
                if (callback != null) {
                    callback.onAdShown(container);
                }
            }

            // The click callback receives null, so callers must not rely on a view here.
            @Override
            public void c() {
                FileLogger.info("<开屏>点击百度开屏广告.");
                if (callback != null) {
                    callback.onClick(null);
                }
            }
        };

        // 显示开屏广告
        new m(activity, container, splashListener, slotId, true);
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Only writes a log entry. The listener and SDK object created in show are not held in any
        // field.
        FileLogger.error("<开屏>百度广告被销毁了");
    }
}
