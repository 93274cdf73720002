/*
 * Loads one feed ad from the ad SDK in one of two forms and turns the SDK's events into AdCallback
 * calls. loadExpressAd asks for a template view that the SDK renders itself and hands to the
 * caller through onAdAttached. loadUnifiedAd fetches raw ad data. showUnifiedAd builds a local
 * layout from that data, fills it with text and Picasso images, adds it to the shared container
 * and binds it back to the SDK for click and exposure tracking. Both paths share the fields set in
 * the constructor. unifiedAdData holds the single ad on screen and is what destroy releases. Many
 * failure and close callbacks end in destroy.
 */
package com.ads.gdt;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.core.base.log.FileLogger;
import com.ads.core.AdManager;
import com.ads.core.AdManager.AdCallback;
import com.aizhuan.xiaoshuo.yuedu.R;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zz.sdk.framework.util.DimensionUtils;
import com.zz.sdk.framework.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通信息流广告（模版/自渲染）
 */
public class NativeAdLoader {
    private Context context;
    private ViewGroup container;
    private AdCallback listener;
    private String appId;
    private String placementId;
    /**
     * Keeps the template request referenced after loadExpressAd returns; each call replaces it.
     */
    private NativeExpressAD expressAd;
    private NativeUnifiedAD unifiedAd;
    /**
     * The one unified ad picked by showUnifiedAd; destroy releases it but never clears this field.
     */
    private NativeUnifiedADData unifiedAdData;

    /**
     * Shorter screen side in pixels, so layout sizes follow the portrait width even in landscape;
     * a 1920x1080 screen gives 1080.
     */
    private int minScreenSize;

    public NativeAdLoader(Context context, String appId, String placementId, ViewGroup container, AdCallback listener) {
        this.context = context;
        this.appId = appId;
        this.placementId = placementId;
        this.container = container;
        this.listener = listener;

        int[] screenSize = DisplayUtils.getScreenSize(this.context);
        this.minScreenSize = Math.min(screenSize[0], screenSize[1]);
    }

    /**
     * Requests one template ad at full width with automatic height. The callback reports
     * onAdAttached before rendering and onAdShown only after rendering succeeds.
     */
    public void loadExpressAd() {
        // FULL_WIDTH with AUTO_HEIGHT has the SDK size the template to its parent's width and fit
        // the height to the content.
        expressAd = new NativeExpressAD(this.context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appId, placementId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // A missing error is logged and reported as code -1 with the text NULL.
                FileLogger.info("<信息流>加载广点通模版广告失败:{}, {}", adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                if (listener != null) {
                    listener.onAdFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
                // destroy only releases unifiedAdData, so here it frees an ad left from an earlier
                // loadUnifiedAd call, if any, and otherwise just logs.
                destroy();
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                FileLogger.info("<信息流>加载广点通模版广告成功:{}", list != null ? list.size() : "NULL");
                // Only the first view is used; any others in the list are ignored.
                NativeExpressADView expressAdView = null;
                if (list != null && !list.isEmpty()) {
                    expressAdView = list.get(0);
                }
                if (expressAdView == null) {
                    if (listener != null) {
                        // A null or empty list counts as no fill and goes to onAdFailed, the same
                        // callback onNoAD uses.
                        listener.onAdFailed(-1, "无广告返回");
                    }
                    destroy();
                    return;
                }
                // 广告加载完成
                if (listener != null) {
                    // onAdAttached fires before render(), so the caller gets the view while it is
                    // still unrendered.
                    listener.onAdAttached(expressAdView);
                }
                // 渲染广告
                expressAdView.render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                FileLogger.error("<信息流>广点通模版广告渲染失败:{}", nativeExpressADView);
                if (listener != null) {
                    // Reported through onLoadFailed after onAdAttached has already handed the
                    // unrendered view to the caller.
                    listener.onLoadFailed(-1, "渲染失败");
                }
                destroy();
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告渲染成功:{}", nativeExpressADView);
                if (listener != null) {
                    // Passes the rendered view, the same object given earlier to onAdAttached.
                    listener.onAdShown(nativeExpressADView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // Template exposure is only logged; the caller learns of display through onAdShown
                // at render time.
                FileLogger.info("<信息流>广点通模版广告曝光:{}", nativeExpressADView);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告点击:{}", nativeExpressADView);
                if (listener != null) {
                    listener.onClick(nativeExpressADView);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告关闭:{}", nativeExpressADView);
                if (listener != null) {
                    listener.onAdClosed();
                }
                // The caller is notified before destroy; unlike the unified close button, nothing
                // here removes the view from the container.
                destroy();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告离开应用:{}", nativeExpressADView);
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告展开遮盖:{}", nativeExpressADView);
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                FileLogger.info("<信息流>广点通模版广告关闭遮盖:{}", nativeExpressADView);
            }
        });
        // Template video uses autoplay policy 0 and plays muted.
        expressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Asks for one ad; the listener above receives the outcome.
        expressAd.loadAD(1);
    }

    public void loadUnifiedAd() {
        FileLogger.info("<信息流>加载广点通自渲染广告开始:{}, {}", appId, placementId);
        // The SDK returns only data on this path; showUnifiedAd builds the view.
        unifiedAd = new NativeUnifiedAD(context, appId, placementId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                FileLogger.info("<信息流>加载广点通自渲染广告完成:{}", list != null ? list.size() : "NULL");
                // 加载成功
                if (listener != null) {
                    // onAdAttached is sent with a null view before the list is checked. An empty
                    // result therefore reports loaded and then onLoadFailed.
                    listener.onAdAttached(null);
                }
                showUnifiedAd(list);
            }

            @Override
            public void onNoAD(AdError adError) {
                FileLogger.info("<信息流>加载广点通自渲染广告失败:{}, {}", adError != null ? adError.getErrorCode() : "-1", adError != null ? adError.getErrorMsg() : "NULL");
                if (listener != null) {
                    // Unlike the template path, no destroy follows a failed unified request.
                    listener.onAdFailed(adError != null ? adError.getErrorCode() : -1, adError != null ? adError.getErrorMsg() : "NULL");
                }
            }
        });
        // Sets the SDK's download confirmation policy to NOConfirm for this request.
        unifiedAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        unifiedAd.loadData(1);
    }

    private void showUnifiedAd(List<NativeUnifiedADData> list) {
        // With no ad or no container, the caller gets onLoadFailed with an empty message and
        // unifiedAdData is left unchanged.
        if (list == null || list.isEmpty() || this.container == null) {
            FileLogger.error("<信息流>创建百度广告View失败, 广告信息:" + list + ", 广告容器:" + container);
            if (listener != null) {
                listener.onLoadFailed(-1, "");
            }
            return;
        }
        // Only the first item is shown, and it becomes the object destroy releases.
        unifiedAdData = list.get(0);
        FileLogger.info("<信息流>选中广点通自渲染广告:{}, {}, {}, {}, {}, {}", unifiedAdData.getTitle(), unifiedAdData.getDesc(), unifiedAdData.getIconUrl(), unifiedAdData.getImgUrl(), unifiedAdData.getAppPrice(), "");
        // Inflated without a parent; the layout params of the root come from addView on the
        // container.
        View adLayoutView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdk_gdt_native_layout, null, false);
        ImageView closeImageView = adLayoutView.findViewById(R.id.ad_close_btn);
        TextView titleTextView = adLayoutView.findViewById(R.id.ad_title_textview);
        TextView descTextView = adLayoutView.findViewById(R.id.ad_desc_textview);
        ImageView imgImageView = adLayoutView.findViewById(R.id.ad_big_imageview);
        ImageView iconImageView = adLayoutView.findViewById(R.id.ad_icon_imageview);

        // The layout is attached and the container made visible before any text or image is filled
        // in.
        container.addView(adLayoutView);
        container.setVisibility(View.VISIBLE);

        titleTextView.setText(unifiedAdData.getTitle());
        descTextView.setText(unifiedAdData.getDesc());

        int imgWidth = unifiedAdData.getPictureWidth();
        int imgHeight = unifiedAdData.getPictureHeight();
        // Width is the shorter side less padding on both sides: 1080 px with a 16 dp padding at
        // density 3 gives 1080 - 96 = 984.
        int viewWidth = minScreenSize - DimensionUtils.dpToPx(context, AdManager.PADDING_DP) * 2;
        int viewHeight = 0;
        if (imgWidth > 0 && imgHeight > 0) {
            // Keeps the picture's aspect ratio at viewWidth; a 1280x720 picture at 984 gives
            // 553.5, cast to 553. With unknown sizes it stays 0.
            viewHeight = (int) (viewWidth / (float) imgWidth * imgHeight);
        }
        imgImageView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));

        String imgUrlStr = unifiedAdData.getImgUrl();
        // Falls back to the first entry of the image list when no single image URL is given.
        if (TextUtils.isEmpty(imgUrlStr) && unifiedAdData.getImgList() != null && !unifiedAdData.getImgList().isEmpty()) {
            imgUrlStr = unifiedAdData.getImgList().get(0);
        }
        if (!TextUtils.isEmpty(imgUrlStr)) {
            RequestCreator imgRequest = Picasso.with(context)
                    .load(Uri.parse(imgUrlStr));
            // Both sizes are positive only when the picture sizes were known, which keeps
            // imgWidth nonzero for the division below.
            if (viewWidth > 0 && viewHeight > 0) {
                // Picasso decodes at the full shorter side rather than viewWidth, with the height
                // scaled by the same ratio: 1280x720 on a 1080 side gives 1080x607.
                imgRequest.resize(minScreenSize, (int) (imgHeight / (float) imgWidth * minScreenSize));
            }
            imgRequest.into(imgImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    FileLogger.info("<信息流>加载广点通自渲染广告图片成功.");
                }

                @Override
                public void onError() {
                    FileLogger.info("<信息流>加载广点通自渲染广告图片失败.");
                    if (listener != null) {
                        // A failed main image counts as a load failure and releases the ad, while
                        // the inflated layout stays in the container.
                        listener.onLoadFailed(-1, "加载广告图片失败");
                    }
                    destroy();
                }
            });
        }

        if (!TextUtils.isEmpty(unifiedAdData.getIconUrl())) {// 小图标
            // The icon load has no callback, so an icon failure is never reported.
            Picasso.with(context).load(unifiedAdData.getIconUrl()).into(iconImageView);
        }

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLogger.error("<信息流>点击关闭广点通自渲染广告.");
                if (container != null) {
                    // removeAllViews clears every child of the container, not just this ad's
                    // layout.
                    container.removeAllViews();
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
                destroy();
            }
        });

        // This id comes from a different R class than the other ids in this layout.
        NativeAdContainer adContainer = adLayoutView.findViewById(com.zzdm.ad.R.id.native_ad_container);
        ViewGroup containerLayout = adLayoutView.findViewById(R.id.native_container_layout);
        List<View> clickableViews = new ArrayList<>();//可点击的view加入list
        // Only native_container_layout is registered as clickable; the close button is not in the
        // list and keeps its own listener.
        clickableViews.add(containerLayout);
        // Binding happens after the layout is in the container; the SDK then reports clicks and
        // exposures through the listener set next.
        unifiedAdData.bindAdToView(context, adContainer, null, clickableViews);//注册view
        unifiedAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                FileLogger.info("<信息流>加载广点通自渲染广告曝光.");
                if (listener != null) {
                    // On this path, exposure rather than image loading triggers onAdShown, with a
                    // null view.
                    listener.onAdShown(null);
                }
            }

            @Override
            public void onADClicked() {
                FileLogger.info("<信息流>加载广点通自渲染广告点击.");
                if (listener != null) {
                    listener.onClick(null);
                }
            }

            @Override
            public void onADError(AdError adError) {
                FileLogger.info("<信息流>加载广点通自渲染广告展示失败:{}, {}",adError != null ?adError.getErrorCode():"-1",adError != null ? adError.getErrorMsg():"NULL");
                if (listener != null) {
                    // A missing error is reported as -1 with an empty message, and the ad is then
                    // released.
                    listener.onLoadFailed(adError != null ?adError.getErrorCode():-1, adError != null ?adError.getErrorMsg():"");
                }
                destroy();
            }

            @Override
            public void onADStatusChanged() {
                FileLogger.info("<信息流>加载广点通自渲染广告状态变化");
            }
        });
    }

    /**
     * Logs, then releases unifiedAdData when present; nothing from the template path is released
     * here.
     */
    public void destroy() {
        FileLogger.error("<信息流>广点通广告被销毁了");
        if (unifiedAdData != null) {
            unifiedAdData.destroy();
        }
    }
}
