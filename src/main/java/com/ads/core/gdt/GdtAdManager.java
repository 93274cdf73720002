/*
 * Shows GDT-channel splash, interstitial, banner, express and self-render ads through static
 * calls. Each call logs the appId and placementId, runs initSdk, then builds a fresh loader and
 * starts its load with the container and AdCallback. initSdk registers the appId with AdView on
 * every valid call. It creates the single private instance only once, and that instance's
 * constructor runs the one-time m.b(50) setup. No loader object is kept here, so every show call
 * starts a new load.
 */
package com.ads.core.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.sdk.core.base.log.FileLogger;
import com.ads.core.AdManager.AdCallback;
import com.ads.gdt.BannerAd;
import com.ads.gdt.InterstitialAd;
import com.ads.gdt.NativeAdLoader;
import com.ads.gdt.SplashAdLoader;
import com.baidu.mobads.AdView;
import com.baidu.mobads.m;

/**
 * Static entry points for each ad type. Every call initializes first and then builds a new loader.
 */
public class GdtAdManager {

    /**
     * Created once, on the first initSdk call with a non-null context and a non-empty appId.
     */
    private static GdtAdManager instance;

    /**
     * Runs once per process, because initSdk creates the instance only once under the class lock.
     */
    private GdtAdManager() {
        // 百度广告 SDK 的一次性配置
        m.b(50);
    }

    /**
     * Must run before a loader is built, and each show method calls it first. A later call with a
     * different appId registers that id with AdView again but does not rerun the constructor.
     */
    public static void initSdk(Context context, String appId) {
        // A null context or empty appId skips everything, including setAppSid, and leaves instance
        // unset.
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        // setAppSid runs on every valid call. The second null check inside the lock keeps
        // concurrent first calls from building two instances.
        AdView.setAppSid(context, appId);
        if (instance == null) {
            synchronized (GdtAdManager.class) {
                if (instance == null) {
                    instance = new GdtAdManager();
                }
            }
        }
    }

    /**
     * 开屏广告
     *
     * @param activity    Activity
     * @param appId       appId
     * @param placementId 广告positionId
     * @param container   广告容器
     * @param listener    回调
     */
    public static void showSplashAd(Activity activity, String appId, String placementId, ViewGroup container, AdCallback listener) {
        // The log and the loader run even when appId is empty. initSdk then returns early, but the
        // loader below is still built.
        FileLogger.info("<开屏>调用显示广点通广告信息接口:{}, {}", appId, placementId);
        // Splash, interstitial and banner initialize with the application context but pass the
        // Activity to the loader.
        initSdk(activity.getApplicationContext(), appId);
        // This method returns nothing and keeps no reference to the loader. The caller learns of
        // results only through what the loader does with listener.
        new SplashAdLoader(activity, appId, placementId, container, listener).loadSplashAd();
    }

    /**
     * 插屏广告
     *
     * @param activity    Activity
     * @param appId       appId
     * @param placementId 广告positionId
     * @param container   广告容器
     * @param listener    回调
     */
    public static void showInterstitialAd(Activity activity, String appId, String placementId, ViewGroup container, AdCallback listener) {
        FileLogger.info("<插屏>调用显示广点通模版广告信息接口:{}, {}", appId, placementId);
        initSdk(activity.getApplicationContext(), appId);
        // activity.getApplicationContext() throws NullPointerException for a null activity before
        // any loader exists. The Context-based methods below pass the context straight through
        // instead.
        new InterstitialAd(activity, appId, placementId, container, listener).load();
    }

    /**
     * 横幅广告
     *
     * @param activity    Activity
     * @param appId       appId
     * @param placementId 广告positionId
     * @param container   广告容器
     * @param listener    回调
     */
    public static void showBannerAd(Activity activity, String appId, String placementId, ViewGroup container, AdCallback listener) {
        FileLogger.info("<横幅>调用显示广点通模版广告信息接口:{}, {}", appId, placementId);
        initSdk(activity.getApplicationContext(), appId);
        new BannerAd(activity, appId, placementId, container, listener).load();
    }

    /**
     * 模板广告
     *
     * @param context     Context
     * @param appId       appId
     * @param placementId 广告positionId
     * @param container   广告容器
     * @param listener    回调
     */
    public static void showExpressAd(Context context, String appId, String placementId, ViewGroup container, AdCallback listener) {
        FileLogger.info("<信息流>调用显示广点通模版广告信息接口:{}, {}", appId, placementId);
        // The Context is used as given, so a null context skips init but the loader is still
        // built.
        initSdk(context, appId);
        // Express and self-render use the same NativeAdLoader and differ only in which load method
        // runs: loadExpressAd here, loadUnifiedAd in showSelfRenderAd.
        new NativeAdLoader(context, appId, placementId, container, listener).loadExpressAd();
    }

    /**
     * 自渲染广告
     *
     * @param context     Context
     * @param appId       appId
     * @param placementId 广告positionId
     * @param container   广告容器
     * @param listener    回调
     */
    public static void showSelfRenderAd(Context context, String appId, String placementId, ViewGroup container, AdCallback listener) {
        FileLogger.info("<信息流>调用显示广点通自渲染广告信息接口:{}, {}", appId, placementId);
        initSdk(context, appId);
        new NativeAdLoader(context, appId, placementId, container, listener).loadUnifiedAd();
    }
}
