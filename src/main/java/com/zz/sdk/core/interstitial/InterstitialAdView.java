/*
 * Shows a centered interstitial ad in one of three styles chosen from the ad entity: plain image,
 * image with text, or HTML. The image styles load the bitmap on a background task and build the
 * child view on the UI thread. There the bitmap size chooses between a full-screen image, a
 * regular image, image with text, or a hand-off to the banner manager. Before a view is added,
 * layoutAdArea or layoutFullScreenAd sets the inherited adWidth and adHeight from the picture and
 * screen sizes, and the entity receives them through setClickInfo. The view goes into itemLayout,
 * and attachToContainer places it in the container.
 */
package com.zz.sdk.core.interstitial;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseAdView;
import com.zz.sdk.core.banner.BannerAdManager;
import com.zz.sdk.core.common.dsp.support.DspChecker;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.BitmapUtils;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

/**
 * 类描述：插屏广告展示的View
 */
public class InterstitialAdView extends BaseAdView {

    /** 展示纯图广告View */
    private InterstitialImageView imageView;
    /** 展示全屏插屏广告view */
    private SplashImageView splashImageView;
    /** 展示图文广告view */
    private InterstitialImageAndTextView imageTextView;
    /** 展示html广告view */
    private InterstitialHtmlView htmlView;

    /**
     * Centered gravity, with no container passed in.
     */
    public InterstitialAdView(){
        super(Gravity.CENTER);
    }

    /**
     * Same centered gravity, but the given layout becomes the container that showAd clears and
     * attaches the ad into.
     */
    public InterstitialAdView(RelativeLayout parent){
        super(Gravity.CENTER);
        container = parent;
    }

    @Override
    protected void showAd() {
        // Both the entity and the item layout must be set before anything is cleared or loaded.
        if (adEntity == null || itemLayout == null) {
            Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏广告失败, ").
                    append(adEntity == null ? "ZZAdEntity" : "ItemLayout").append("为空!").toString());
            return;
        }

        // Old content is removed from both the item layout and the container before the new style
        // is built, so a repeated showAd does not stack views.
        itemLayout.removeAllViews();
        if(container != null){
            container.removeAllViews();
        }

        if(adEntity.isShowInterstitialImage()){
            // 插屏广告样式: 图片
            TaskExecutor.runAsync(new Runnable(){
                @Override
                public void run() {
                    if(adEntity != null){
                        final String bitmapKey = BitmapUtils.getCacheKey(getContext(), adEntity.getImgUrl());
                        final Bitmap imageBitmap = BitmapUtils.loadBitmap(getContext(), adEntity.getImgUrl(), bitmapKey);
                        if(imageBitmap != null){
                            //回调到UI线程，更新UI显示
                            TaskExecutor.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because the fields may have
                                    // changed while the bitmap was loading.
                                    if (adEntity == null || itemLayout == null) {
                                        Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏纯图广告失败, ").
                                                append(adEntity == null ? "ZZAdEntity" : "ItemLayout").append("为空!").toString());
                                        return;
                                    }

                                    int bitmapWith = imageBitmap.getWidth();
                                    int bitmapHeight = imageBitmap.getHeight();
                                    //全屏插屏
                                    if(adEntity.getViewType() == 61){
                                        layoutFullScreenAd(bitmapWith, bitmapHeight);
                                        // The zoom scale and click info are set after the layout
                                        // call because they read the adWidth and adHeight it has
                                        // just computed.
                                        adEntity.setAdZoomScale(bitmapWith, bitmapHeight, adWidth, adHeight);
                                        adEntity.setClickInfo(2,
                                                bitmapWith, bitmapHeight, adWidth, adHeight, adEntity.getImgUrl(), bitmapKey);

                                        //展示
                                        splashImageView = new SplashImageView(InterstitialAdView.this);
                                        itemLayout.addView(splashImageView);
                                        splashImageView.show(bitmapKey, adEntity);
                                        //添加到容器中
                                        attachToContainer(container);
                                    } else{
                                        layoutAdArea(bitmapWith, bitmapHeight);
                                        adEntity.setAdZoomScale(bitmapWith, bitmapHeight, adWidth, adHeight);
                                        adEntity.setClickInfo(2,
                                                bitmapWith, bitmapHeight, adWidth, adHeight, adEntity.getImgUrl(), bitmapKey);

                                        //展示
                                        imageView = new InterstitialImageView(InterstitialAdView.this);
                                        itemLayout.addView(imageView);
                                        imageView.show(bitmapKey, adEntity);
                                        //添加到容器中
                                        attachToContainer(container);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        else if(adEntity.isShowInterstitialImageAndText()){
            // 插屏广告样式: 图文
            if (itemLayout != null) {
                TaskExecutor.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (adEntity != null) {
                            // This style loads the icon URL rather than the image URL; a failed
                            // load logs a message and shows nothing.
                            final String bitmapKey = BitmapUtils.getCacheKey(getContext(), adEntity.getIconUrl());
                            final Bitmap imageBitmap = BitmapUtils.loadBitmap(getContext(), adEntity.getIconUrl(), bitmapKey);
                            if (imageBitmap == null) {
                                Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏图文广告失败, ").append("加载图片[").append(adEntity.getImgUrl()).append("]失败!").toString());
                                return;
                            }

                            //回调到UI线程，更新UI显示
                            TaskExecutor.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    if (adEntity == null || itemLayout == null) {
                                        Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏图文广告失败, ").
                                                append(adEntity == null ? "ZZAdEntity" : "ItemLayout").append("为空!").toString());
                                        return;
                                    }

                                    int bitmapWith = imageBitmap != null ? imageBitmap.getWidth() : -1;
                                    int bitmapHeight = imageBitmap != null ? imageBitmap.getHeight() : -1;

                                    // Native-size sources need a non-square picture wider than 100
                                    // px; otherwise the ad becomes view type 2 and goes to
                                    // BannerAdManager. Other sources need both sides above 240 px.
                                    // For example, a 320x320 icon passes for an ordinary source
                                    // but goes to the banner for a native-size one. A 200x200 icon
                                    // from an ordinary source falls back to the image-with-text
                                    // style.
                                    boolean isNativeSizeDsp = DspChecker.isNativeSizeDsp(adEntity.getDspId());

                                    boolean isImageTypeOfBanner = false;
                                    if(isNativeSizeDsp){
                                        isImageTypeOfBanner = (bitmapWith !=bitmapHeight && bitmapWith > 100);
                                        // 不满足图片样式时转为banner展示
                                        if(!isImageTypeOfBanner){
                                            adEntity.setViewType(2);
                                            BannerAdManager.getInstance().show(adEntity);
                                            return;
                                        }
                                    }else{
                                        isImageTypeOfBanner = (bitmapWith > 240 && bitmapHeight > 240);
                                    }

                                    if(isImageTypeOfBanner){
                                        // View type 62 is the full-screen variant of this style.
                                        if(adEntity.getViewType() == 62){
                                            layoutFullScreenAd(bitmapWith, bitmapHeight);
                                            adEntity.setAdZoomScale(bitmapWith, bitmapHeight, adWidth, adHeight);
                                            adEntity.setClickInfo(2,
                                                    bitmapWith, bitmapHeight, adWidth, adHeight, adEntity.getIconUrl(), bitmapKey);

                                            //展示
                                            splashImageView = new SplashImageView(InterstitialAdView.this);
                                            itemLayout.addView(splashImageView);
                                            splashImageView.show(bitmapKey, adEntity);
                                        }else{
                                            layoutAdArea(bitmapWith, bitmapHeight);
                                            adEntity.setAdZoomScale(bitmapWith, bitmapHeight, adWidth, adHeight);
                                            adEntity.setClickInfo(2,
                                                    bitmapWith, bitmapHeight, adWidth, adHeight, adEntity.getIconUrl(), bitmapKey);

                                            //展示
                                            imageView = new InterstitialImageView(InterstitialAdView.this);
                                            itemLayout.addView(imageView);
                                            imageView.show(bitmapKey, adEntity);
                                        }
                                    } else{
                                        // 图片尺寸不满足图片样式时使用图文样式展示
                                        adEntity.setViewType(42);
                                        // The picture is too small for the image style, so the ad
                                        // is marked view type 42. Passing 0x0 makes layoutAdArea
                                        // use its 330x220 default.
                                        layoutAdArea(0, 0);

                                        // Click info here gets the bitmap size with a 0x0 ad area,
                                        // and this path sets no zoom scale.
                                        adEntity.setClickInfo(3,
                                                bitmapWith, bitmapHeight, 0, 0, adEntity.getIconUrl(), bitmapKey);

                                        imageTextView = new InterstitialImageAndTextView(InterstitialAdView.this);
                                        itemLayout.addView(imageTextView);
                                        if (imageTextView != null) {
                                            imageTextView.show(imageBitmap, adEntity);
                                        }
                                    }
                                    //添加到容器中
                                    attachToContainer(container);
                                }
                            });
                        } else {
                            Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏纯图广告失败, ").append("广告信息对象为空!").toString());
                        }
                    }
                });
            }
        }
        else if(adEntity.isShowInterstitialHtml()){
            // 插屏广告样式: html
            layoutAdArea(adEntity.getWidth(), adEntity.getHeight());
            // The HTML style is laid out at once, without a background load, from the width and
            // height declared in the entity; non-positive values fall back to 330x220 in
            // layoutAdArea.
            adEntity.setClickInfo(6,
                    adEntity.getWidth(), adEntity.getHeight(), adWidth, adHeight, null, null);

            //展示
            htmlView = new InterstitialHtmlView(this);
            // The HTML is loaded before the view is added; if itemLayout is null, the view is
            // never attached.
            htmlView.loadAd(adEntity);
            if (itemLayout != null) {
                itemLayout.addView(htmlView);
                //添加到容器中
                attachToContainer(container);
            } else {
                Logger.warn("DSP", new StringBuilder().append("<广告展示>展示插屏Html广告失败, ").append("mItemLayout为空!").toString());
            }
        }
        else{
            // Any other style is only logged, so the layouts cleared above stay empty.
            Logger.warn("DSP", new StringBuilder().append("<广告展示>显示插屏广告View失败, ").append("不支持的广告样式[").append(adEntity.getViewType())
                    .append("], 广告信息::->").append(adEntity.toString()).toString());
        }
    }



    /** 布局内容区域 */
    public void layoutAdArea(int realWidth, int realHeight){
        // Missing sizes fall back to 330x220, so the ratio below never divides by zero.
        if(realWidth <= 0 || realHeight <= 0){
            realWidth = 330;
            realHeight = 220;
        }

        // 1. 根据屏幕的较小边计算广告大小
        int[] screenSize = DisplayUtils.getScreenSize(getContext());
        int min = Math.min(screenSize[0], screenSize[1]);

        // Width is 90% of the shorter screen side, and height follows the picture's aspect ratio
        // using integer division. For example, on a 1080x1920 screen a 600x400 picture gives
        // 972x648.
        adWidth = (int)(0.9 * min);
        adHeight = (adWidth * realHeight) / realWidth;

        //若计算得到的高度大于屏幕高度(减掉可能存在的状态栏、标题栏和底部导航栏, 这里取一个安全点大小: 80%), 再一次计算
        if(adHeight > (0.8 * screenSize[1])){
            // If the height exceeds 80% of screenSize[1], it is capped there and the width shrinks
            // to keep the ratio. For example, a 300x900 picture on 1080x1920 first gets 972x2916,
            // then 512x1536.
            adHeight = (int)(0.8 * screenSize[1]);
            adWidth = (adHeight * realWidth) / realHeight;
        }
        Logger.info("DSP_INTERSTITIAL", new StringBuilder().append("<广告展示>展示插屏广告区域期望大小[").append(realWidth)
                .append("x").append(realHeight).append("], 真实大小[").append(adWidth).append("x").append(adHeight).append("]").toString());
    }

    /** 全屏插屏广告展示时的全屏图片布局 */
    public void layoutFullScreenAd(int realWidth, int realHeight){
        // Full-screen fallback size is 330x285 when either side is missing.
        if(realWidth <= 0 || realHeight <= 0){
            realWidth = 330;
            realHeight = 285;
        }

        // 1. 根据屏幕的较小边计算广告大小
        int[] screenSize = DisplayUtils.getScreenSize(getContext());
        int min = Math.min(screenSize[0], screenSize[1]);

        // Width takes the whole shorter side. If the scaled height is taller than screenSize[1],
        // it is capped at that value and the width is rescaled. For example, a 720x1600 picture on
        // a 1080x1920 screen gives 1080x2400, then 864x1920.
        adWidth = min;
        adHeight = (min * realHeight) / realWidth;

        //若计算得到的高度大于屏幕高度, 再一次计算
        if(adHeight > screenSize[1]){
            adHeight = screenSize[1];
            adWidth = (adHeight * realWidth) / realHeight;
        }
        Logger.info("DSP_INTERSTITIAL", new StringBuilder().append("<广告展示>展示插屏[全屏]广告区域期望大小[").append(realWidth)
                .append("x").append(realHeight).append("], 真实大小[").append(adWidth).append("x").append(adHeight).append("]").toString());
    }

    /** 根据期望宽高适配屏幕宽高，完成布局显示 */
    public void fitAdSize(int realWidth, int realHeight){
        // Only positive sizes from a native-size source keep the ad's own size; every other case,
        // including a null entity, uses layoutAdArea.
        if(!(realWidth > 0 && realHeight > 0) ||
                (adEntity == null || !DspChecker.isNativeSizeDsp(adEntity.getDspId()))){
            //默认普通插屏显示样式
            layoutAdArea(realWidth, realHeight);
            return;
        }

        int[] screenSize = DisplayUtils.getScreenSize(getContext());
        int min = 0;
        int max = 0;
        // Both screen sides must be present and positive; otherwise the regular layout is used.
        if(screenSize.length > 1){
            min = Math.min(screenSize[0], screenSize[1]);
        }
        if(screenSize.length > 1){
            max = Math.max(screenSize[0], screenSize[1]);
        }

        if(min > 0 && max > 0){
            // Starts from the requested size and only scales down. It first fits the width to the
            // shorter screen side, then the height to the longer side. For example, 1200x600 on a
            // 1080x1920 screen scales by 0.9 to 1080x540 and then passes the height check.
            // JsonUtils.toInt converts each scaled float, with the unscaled value given as its
            // default.
            adWidth = realWidth;
            adHeight = realHeight;
            //adWidth的值大于屏幕最短边,则按照最短边缩放处理
            if(adWidth > min){
                final float scale = (float)min/(float)adWidth;
                adHeight = JsonUtils.toInt((adHeight*scale), adHeight);
                adWidth = min;
            }
            //adHeight的值大于屏幕最长边,则按照最长边缩放处理
            if(adHeight > max){
                final float scale = (float)max/(float)adHeight;
                adWidth = JsonUtils.toInt((adWidth*scale), adWidth);
                adHeight = max;
            }
            Logger.info("DSP_INTERSTITIAL", new StringBuilder().append("<广告展示>展示插屏[广告真实大小]广告区域期望大小[").append(realWidth)
                    .append("x").append(realHeight).append("], 真实大小[").append(adWidth).append("x").append(adHeight).append("]").toString());
        }else{
            //默认普通插屏显示样式
            layoutAdArea(realWidth, realHeight);
        }
    }

    /** 销毁 */
    @Override
    public void destroy() {
        // The base view is destroyed first, then each child view that was created; fields for
        // styles never shown stay null and are skipped.
        super.destroy();

        if(imageView != null){
            imageView.destroy();
        }
        if(splashImageView != null){
            splashImageView.destroy();
        }
        if(imageTextView != null){
            imageTextView.destroy();
        }
        if(htmlView != null){
            htmlView.destroy();
        }
    }

}
