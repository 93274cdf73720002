/*
 * Keeps one lazily created banner view for the process and routes show, embed, broadcast and close
 * calls to it. show reuses the current view, while showInLayout closes it and builds a new one
 * bound to the given layout, so the last layout passed wins. onReceive and destroy do nothing
 * until a view exists, and destroy keeps the reference, so a later show reuses that same object.
 */
package com.zz.sdk.core.banner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

public class BannerAdManager {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference before construction completes.
     */
    private volatile static BannerAdManager instance;

    private BannerAdView bannerView;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        if(instance == null) {
            synchronized (BannerAdManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if(instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 直接展示广告
     * @param dspAdInfo
     */
    public void show(ZZAdEntity dspAdInfo) {
        // A view without a host layout is built only on the first call; any existing view is
        // reused, including one built by showInLayout.
        if(bannerView == null) {
            bannerView = new BannerAdView();
        }
        bannerView.display(dspAdInfo);
    }

    /**
     * 嵌套在某个RelativeLayout中显示
     * @param dspAdInfo
     * @param parentLayout
     */
    public void showInLayout(ZZAdEntity dspAdInfo, RelativeLayout parentLayout) {
        // A fresh view bound to parentLayout is always created. The previous one is closed first.
        if(bannerView != null) {
            bannerView.close();
            bannerView = new BannerAdView(parentLayout);
        } else {
            bannerView = new BannerAdView(parentLayout);
        }
        bannerView.display(dspAdInfo);
    }

    /**
     * 广播监听事件
     * @param receiver
     * @param intent
     */
    public void onReceive(BroadcastReceiver receiver, Intent intent) {
        if(bannerView != null) {
            bannerView.onReceive(receiver, intent);
        }
    }

    /**
     * 关闭横幅广告
     */
    public void destroy() {
        if(bannerView != null) {
            bannerView.close();
        }
    }
}
