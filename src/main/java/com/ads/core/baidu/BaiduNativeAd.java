/*
 * Requests one Baidu feed ad for a slot and inflates it into the caller's container. loadAd
 * registers a listener and sends the request. On success the listener reports onAdAttached, then
 * renderAd builds the view from the first response, wires up clicks, close and image loading, and
 * reports onAdShown. The response, loader, container and callback are kept in fields so the click
 * handlers and destroy can use them later.
 */
package com.ads.core.baidu;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.ads.core.AdManager.AdCallback;
import com.ads.sdk.core.base.log.FileLogger;
import com.aizhuan.xiaoshuo.yuedu.R;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zz.sdk.framework.util.DimensionUtils;
import com.zz.sdk.framework.util.DisplayUtils;

import java.util.List;

/**
 * 百度信息流广告
 */
public class BaiduNativeAd {
    private BaiduNative adLoader = null;
    /**
     * Set from the first list element in renderAd and read later by the large image's click
     * handler. It stays null if the load failed.
     */
    private NativeResponse nativeAd = null;

    private AdCallback callback = null;
    private Context context = null;
    private ViewGroup container = null;
    private String slotId = "";

    /**
     * Computed once in the constructor. Taking the minimum keeps this value the same in either
     * orientation.
     */
    private int screenWidth = 0; // 屏幕宽高中较小的一边

    public BaiduNativeAd(Context context, String slotId,
                         ViewGroup container, AdCallback callback) {
        this.context = context;
        this.slotId = slotId;
        this.container = container;
        this.callback = callback;

        int[] whArr = DisplayUtils.getScreenSize(this.context);
        this.screenWidth = Math.min(whArr[0], whArr[1]);
    }

    /**
     * 加载广告.
     */
    public void loadAd() {
        adLoader = new BaiduNative(context, slotId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                FileLogger.info("<信息流>加载百度广告完成:{}", list != null ? list.size() : "NULL");
                // onAdAttached fires before renderAd checks the list, so a caller can receive it
                // and then onLoadFailed for an empty list or a missing container.
                if (callback != null) {
                    callback.onAdAttached(null);
                }
                renderAd(list);
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                FileLogger.info("<信息流>加载百度广告失败:{}, {}", nativeErrorCode, nativeErrorCode != null ? nativeErrorCode.name() : "NULL");
                if (callback != null) {
                    // Failures here always use code -1. The message is the error enum name, or
                    // NULL when the SDK passes no error.
                    callback.onAdFailed(-1, nativeErrorCode != null ? nativeErrorCode.name() : "NULL");
                }
            }
        });

        RequestParameters adRequest = new RequestParameters.Builder().c(1).build();
        adLoader.makeRequest(adRequest);
        FileLogger.info("<信息流>加载百度广告开始:{}", slotId);
    }

    /**
     * 创建广告View
     * @param nrList 广告列表
     */
    private void renderAd(List<NativeResponse> nrList) {
        // A null or empty list, or a missing container, ends with onLoadFailed(-1, "") and nothing
        // is added to the layout.
        if (nrList == null || nrList.isEmpty() || container == null) {
            FileLogger.error("<信息流>创建百度广告View失败, 广告信息:" + nrList + ", 广告容器:" + container);
            if (callback != null) {
                callback.onLoadFailed(-1, "");
            }
            return;
        }

        // 获取广告信息对象
        nativeAd = nrList.get(0);

        FileLogger.info("<信息流>选中百度广告:{}, {}, {}, {}, {}, {}", nativeAd.a(),
                nativeAd.b(), nativeAd.c(), nativeAd.d(), nativeAd.i(), nativeAd.h());

        Context appContext = context;

        // 创建广告对应的View
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root and attachToRoot false, this returns the layout's own root view, which
        // is then added as the container's last child.
        View nativeView = inflater.inflate(R.layout.sdk_native_layout, null, false);
        container.addView(nativeView);
        container.setVisibility(View.VISIBLE);

        // 标题
        TextView titleView = nativeView.findViewById(R.id.ad_title_textview);
        titleView.setText(nativeAd.a());
        // 简介
        TextView descView = nativeView.findViewById(R.id.ad_desc_textview);
        descView.setText(nativeAd.b());
        // 大图
        int adWidth = nativeAd.e();
        int adHeight = nativeAd.f();
        // For example, if screenWidth is 1080 and 17 dp converts to 51 px, bigWidth is 978. A 640
        // by 360 ad then gives bigHeight 978 / 640 * 360 = 550.125, truncated to 550. When either
        // ad dimension is zero or negative, bigHeight stays 0.
        int bigWidth = screenWidth - DimensionUtils.dipToPx(appContext, AdManager.PADDING_DP) * 2;
        int bigHeight = 0;
        if (adWidth > 0 && adHeight > 0) {
            bigHeight = (int)(bigWidth * 1.0f / adWidth * adHeight);
        }
        ImageView bigImageView = nativeView.findViewById(R.id.ad_big_imageview);
        bigImageView.setLayoutParams(new RelativeLayout.LayoutParams(bigWidth, bigHeight));
        // The click goes to the SDK response first, then to the caller's callback with the clicked
        // image view.
        bigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.info("<信息流>点击百度广告:{}", view);
                if (nativeAd != null) {
                    // 将点击交给SDK处理
                    nativeAd.b(view);
                }

                if (callback != null) {
                    callback.onClick(view);
                }
            }
        });
        // 加载大图
        String largeImage = nativeAd.d();
        if (!TextUtils.isEmpty(largeImage)) {
            RequestCreator creator = Picasso.with(context)
                    .load(Uri.parse(largeImage));
            // bigHeight is positive only when both ad dimensions are, so this check keeps the
            // division below from using a zero width. The decode size uses the full screenWidth,
            // not bigWidth: for a screenWidth of 1080 and a 640 by 360 ad it requests 1080 by 607.
            if (bigWidth > 0 && bigHeight > 0) {
                creator.resize(screenWidth, (int)(adHeight * 1.0f / adWidth * screenWidth));
            }
            creator.into(bigImageView, new com.squareup.picasso.Callback(){

                @Override public void onSuccess() {
                    FileLogger.info("<信息流>加载百度广告图片成功.");
                }

                @Override
                public void onError() {
                    // This can arrive after onAdShown has already been sent, because the image
                    // request is started before renderAd reports the view as shown.
                    FileLogger.info("<信息流>加载百度广告图片失败.");
                    if (callback != null) {
                        callback.onLoadFailed(-1, "加载广告图片失败");
                    }
                }
            });
        }
        // 广告logo
        if (!TextUtils.isEmpty(nativeAd.i())) {
            ImageView logoView = nativeView.findViewById(R.id.ad_logo_imageview);
            // The logo and icon loads have no error callback, so a failed load is never reported
            // to the caller.
            Picasso.with(context).load(nativeAd.i()).into(logoView);
        }
        // 广告图标
        if (!TextUtils.isEmpty(nativeAd.c())) {
            ImageView iconImageView = nativeView.findViewById(R.id.ad_icon_imageview);
            Picasso.with(context).load(nativeAd.c()).into(iconImageView);
        }
        // 关闭按钮
        ImageView closeView = nativeView.findViewById(R.id.ad_close_btn);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileLogger.error("<横幅>点击关闭百度广告.");
                if (container != null) {
                    // removeAllViews clears every child of the container, not only the view this
                    // class added.
                    container.removeAllViews();
                }
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        });

        // 将广告容器交给SDK
        if (nativeAd != null) {
            nativeAd.a(container);
        }

        if (callback != null) {
            callback.onAdShown(nativeView);
        }
    }

    /**
     * Releases only the loader. Views added to the container stay in place until the close button
     * or the caller removes them.
     */
    public void destroy() {
        FileLogger.error("<信息流>百度广告被销毁了");

        if (adLoader != null) {
            adLoader.destroy();
        }
    }
}
