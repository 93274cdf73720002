/*
 * Routes each ad request to the Baidu or GDT helper according to an SDK type string, supplying the
 * matching IDs from AdIdConfig and passing the caller's container and callback through unchanged.
 * Type matching ignores case. A type that no branch matches, including TYPE_TT and null, returns
 * without calling the callback. The two showAd overloads differ only in their first parameter: an
 * Activity argument selects the splash path, and a plain Context selects the feed path.
 */
package com.ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ads.core.baidu.BaiduAdHelper;
import com.ads.core.gdt.GdtAdManager;

public class AdManager {
    public static final String TYPE_TT = "SDK_TT";
    public static final String TYPE_BD = "SDK_BD";
    public static final String TYPE_GDT = "SDK_GDT";
    /**
     * BaiduNativeAd applies this padding in dp on each side of its large image, so the image width
     * is the screen's short side minus twice this value in pixels.
     */
    public static final int PADDING_DP = 17; // 展示区域内边距

    /**
     * Events flow one way, from the SDK wrappers to the caller. The Baidu wrappers check the
     * callback for null before each call, so a null callback is accepted there.
     */
    public interface AdCallback {
        // 广告展示成功
        void onAdShown(View view);
        // 点击广告
        void onClick(View view);
        // 关闭广告
        void onAdClosed();
        // 广告请求失败
        void onAdFailed(int code, String message);
        // 广告展示失败
        void onLoadFailed(int code, String message);
        // 广告数据加载完成
        void onAdAttached(ViewGroup view);
    }

    private static AdManager instance;

    private AdManager() {
    }

    private static void ensureInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
    }

    /***********************************  开屏广告  ****************************************/
    /**
     * 显示开屏广告
     * @param adType 广告位类型
     */
    public static void showAd(Activity activity, ViewGroup container, String adType, AdCallback callback) {
       // Calling equalsIgnoreCase on the constant keeps a null adType from throwing, and "sdk_bd"
       // matches as well as "SDK_BD".
       if (TYPE_BD.equalsIgnoreCase(adType)) {
           BaiduAdHelper.showSplashAd(activity, AdIdConfig.BD_APP_ID, AdIdConfig.BD_SLOT_ID_ACTIVITY, container, callback);
       } else if (TYPE_GDT.equalsIgnoreCase(adType)) {
           GdtAdManager.showSplashAd(activity, AdIdConfig.GDT_APP_ID, AdIdConfig.GDT_SLOT_ID_ACTIVITY, container, callback);
       }
    }

    /* 广点通第二广告位
     * @param adType 广告类型
     */
    public static void showGdtSecondAd(Activity activity, ViewGroup container, String adType, AdCallback callback) {
        if (TYPE_GDT.equalsIgnoreCase(adType)) {
            GdtAdManager.showInterstitialAd(activity, AdIdConfig.GDT_APP_ID, AdIdConfig.GDT_SLOT_ID_SECOND, container, callback);
        }
    }

    /* 广点通第三广告位
     * @param adType 广告类型
     */
    public static void showGdtThirdAd(Activity activity, ViewGroup container, String adType, AdCallback callback) {
        if (TYPE_GDT.equalsIgnoreCase(adType)) {
            GdtAdManager.showBannerAd(activity, AdIdConfig.GDT_APP_ID, AdIdConfig.GDT_SLOT_ID_THIRD, container, callback);
        }
    }

    /***********************************  native广告  ****************************************/
    /**
     * 显示信息流广告
     * @param adType 广告位类型
     */
    public static void showAd(Context context, ViewGroup container, String adType, AdCallback callback) {
        if (TYPE_BD.equalsIgnoreCase(adType)) {
            BaiduAdHelper.showNativeAd(context, AdIdConfig.BD_APP_ID, AdIdConfig.BD_SLOT_ID_CONTEXT, container, callback);
        } else if (TYPE_GDT.equalsIgnoreCase(adType)) {
            GdtAdManager.showExpressAd(context, AdIdConfig.GDT_APP_ID, AdIdConfig.GDT_SLOT_ID_CONTEXT, container, callback);
        }
    }
}
