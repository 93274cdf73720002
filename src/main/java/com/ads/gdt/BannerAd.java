/*
 * Loads a unified banner ad into a container supplied by the caller and passes the SDK's events on
 * to an AdManager.AdCallback. The constructor only stores its arguments. load builds the banner
 * view, adds its event and window-attach listeners, replaces the container's children with it,
 * sets auto refresh and starts the request. Load results, exposure, close and click go to the
 * callback, while leaving the app and landing-page events are only logged. destroy releases
 * whatever banner view the field holds at that moment, and it is reached both directly and from
 * the view's detach listener.
 */
package com.ads.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.core.AdManager;
import com.ads.sdk.core.base.log.FileLogger;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * 广点通横幅广告类型
 */
public class BannerAd {

    private Activity activity;

    private ViewGroup container;

    private String appId;

    private String posId;

    /**
     * Set by load and null until then, which is the case destroy checks for.
     */
    private UnifiedBannerView bannerView;

    /**
     * May be null, so every forwarding call checks it first.
     */
    private AdManager.AdCallback listener;

    public BannerAd(Activity activity, String appId, String posId, ViewGroup container, AdManager.AdCallback listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.container = container;
        this.listener = listener;
    }

    /**
     * Adds a view to the container, so it has to run on the thread that owns the activity's views.
     * Each call creates a new banner view and overwrites the bannerView field.
     */
    public void load() {
        FileLogger.info("<横幅>准备加载广点通广告:{}, {}", appId, posId);

        bannerView = new UnifiedBannerView(activity, appId, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                FileLogger.error("<横幅>加载广点通广告失败:{}, {}"
                        , adError != null ? adError.getErrorCode() : "NULL", adError != null ? adError.getErrorMsg() : "NULL");
                if (listener != null) {
                    // A null error is reported as code -1 with message "NULL", so the callback
                    // always gets a code and a message.
                    listener.onAdFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
            }

            @Override
            public void onADReceive() {
                FileLogger.info("<横幅>加载广点通广告完成:{}, {}", activity.isDestroyed(), activity.isFinishing());
                if (listener != null) {
                    // No view or data is passed, because the banner is already placed in the
                    // container before loading starts.
                    listener.onAdAttached(null);
                }
            }

            @Override
            public void onADExposure() {
                FileLogger.info("<横幅>广点通广告曝光.");
                if (listener != null) {
                    listener.onAdShown(null);
                }
            }

            @Override
            public void onADClosed() {
                FileLogger.info("<横幅>广点通广告关闭.");
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {
                FileLogger.info("<横幅>广点通广告点击.");
                if (listener != null) {
                    listener.onClick(null);
                }
            }

            @Override
            public void onADLeftApplication() {
                FileLogger.info("<横幅>广点通广告点击离开应用.");
            }

            @Override
            public void onADOpenOverlay() {
                FileLogger.info("<横幅>广点通广告打开落地页.");
            }

            @Override
            public void onADCloseOverlay() {
                FileLogger.info("<横幅>广点通广告关闭落地页.");
            }
        });

        // Released when it leaves the window: replaced by a later load, closed, or its activity gone.
        bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                FileLogger.info("<横幅>广点通广告显示在窗口中.");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                destroy();
            }
        });
        container.removeAllViews();
        container.addView(bannerView, createLayoutParams());
        // 设置横幅广告自动刷新间隔

        bannerView.setRefresh(30);
        // 拉取广点通广告
        bannerView.loadAD();
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        Point screenSize = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
        // Sizes the banner to the full display width at a 6.4:1 ratio. A display 1080 pixels wide
        // gives a height of round(168.75) = 169 pixels.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Also called when the banner leaves the window; makes no SDK call if load was never called.
     */
    public void destroy() {
        FileLogger.error("<横幅>广点通被销毁了");
        if (null != bannerView) {
            bannerView.destroy();
        }
    }
}
