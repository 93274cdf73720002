/*
 * Sets up the Baidu SDK and starts splash or feed ads. Each show call first registers the app sid,
 * then builds a fresh ad object that reports back through the given callback.
 */
package com.ads.core.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.core.AdManager.AdCallback;
import com.ads.sdk.core.base.log.FileLogger;
import com.baidu.mobads.AdView;
import com.baidu.mobads.m;

/**
 * 百度广告辅助类
 */
public class BaiduAdHelper {
    // 单例模式
    private static BaiduAdHelper instance;
    /**
     * Runs at most once per process, since the instance is built only under the double-checked
     * lock in initSdk.
     */
    private BaiduAdHelper() {
        m.b(50);
    }

    /**
     * A null context or empty sid returns before anything is set, so no instance is created.
     * Otherwise the sid is registered on every call, even when the instance already exists.
     */
    public static void initSdk(Context context, String appSid) {
        if ((context == null) || TextUtils.isEmpty(appSid)) {
            return;
        }

        // 设置apsid到百度广告sdk
        AdView.setAppSid(context, appSid);

        // 创建当前类的单实例(防并发)
        if (instance == null) {
            synchronized (BaiduAdHelper.class) {
                if (instance == null) {
                    instance = new BaiduAdHelper();
                }
            }
        }
    }

    /**
     * 展示百度开屏广告
     * @param activity Activity实例
     * @param appSid APP sid
     * @param slotId 广告ID
     * @param container 广告容器
     * @param callback 广告回调
     */
    public static void showSplashAd(Activity activity, String appSid, String slotId,
                                    ViewGroup container, AdCallback callback) {
        FileLogger.info("<开屏>调用显示百度广告信息接口:{}, {}", appSid, slotId);
        // sdk实例化
        initSdk(activity.getApplicationContext(), appSid);

        // 广告展示
        new BaiduSplashAd(activity, slotId, container, callback).show();
    }

    /**
     * 显示百度信息流广告
     */
    public static void showNativeAd(Context context, String appSid, String slotId,
                                    ViewGroup container, AdCallback callback) {
        FileLogger.info("<信息流>调用显示百度广告信息接口:{}, {}", appSid, slotId);
        // sdk实例化
        initSdk(context, appSid);

        // This call returns once the request is sent; the result arrives later through the
        // listener set up in loadAd.
        new BaiduNativeAd(context, slotId, container, callback).loadAd();
    }
}
