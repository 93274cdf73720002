/*
 * Builds and lays out a banner ad inside the base view's item layout. showAd clears old children,
 * then tests the entity flags in a fixed order: the image and image-and-text branches load a
 * bitmap on a background thread and finish on the UI thread, while the text and HTML branches
 * finish at once. Each branch that renders calls layoutBanner to derive adWidth and adHeight,
 * records click info with a type code and those sizes, adds one child view, then attaches to the
 * container. destroy releases whichever child views are held.
 */
package com.zz.sdk.core.banner;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseAdView;
import com.zz.sdk.core.common.dsp.support.DspChecker;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.DimensionUtils;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.BitmapUtils;
import com.zz.sdk.framework.util.Logger;

/**
 * Chooses one of four child views (image, image-and-text, text link, HTML) from the ad entity's
 * flags, sizes the container, then calls attachToContainer with the host layout, which may be null.
 */
public class BannerAdView extends BaseAdView
{

    private BannerImageView imageView;

    private BannerImageAndTextView imageAndTextView;

    private BannerTextView textView;

    private BannerHtmlView htmlView;

    public BannerAdView()
    {
        super(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The host layout goes into the inherited container field, and showAd removes every child of
     * it before drawing, so anything else placed in that layout is cleared.
     */
    public BannerAdView(RelativeLayout hostParentView)
    {
        super(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container = hostParentView;
    }

    @Override
    protected void showAd()
    {
        if(adEntity == null)
            return;

        // Both layouts are emptied first so that showing again does not stack a new child on top
        // of the previous one.
        if(itemLayout != null)
            itemLayout.removeAllViews();

        if(container != null)
            container.removeAllViews();

        if(adEntity.isShowBannerImage()) { // 展示纯图广告 - BannerImageView

            // Only the bitmap load runs off the UI thread; view creation, sizing and attaching
            // happen in the posted UI runnable. If the image fails to load, nothing is attached
            // and only an error is logged.
            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {

                    // The field is read again when the task actually runs, which is later than the
                    // check at the top of showAd.
                    if(adEntity != null) {

                        // 下载图片
                        final String imgPath = BitmapUtils.getCachePath(getContext(), adEntity.getImgUrl());
                        final Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), adEntity.getImgUrl(), imgPath);
                        if(bitmap != null) {
                            TaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    imageView = new BannerImageView(BannerAdView.this);
                                    itemLayout.addView(imageView);
                                    layoutBanner(width, height);
                                    // The zoom scale takes the bitmap size and the adWidth and
                                    // adHeight just set by layoutBanner, so this call must come
                                    // after layoutBanner.
                                    adEntity.setAdZoomScale(width, height, adWidth, adHeight);

                                    // Click type 2 marks an image display; the same code is used
                                    // below when an image-and-text ad is promoted to a pure image.
                                    adEntity.setClickInfo(2, width, height, adWidth, adHeight, adEntity.getImgUrl(), imgPath);
                                    imageView.bindAd(imgPath, adEntity);

                                    attachToContainer(container);
                                }
                            });
                        } else {
                            Logger.error("DSP", "<广告展示>展示横幅纯图广告失败, 加载图片[" + adEntity.getImgUrl() + "]失败!");
                        }
                    } else {
                        Logger.error("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                    }
                }
            });

        } else if(adEntity.isShowBannerImageAndText()) { // 展示图文混排广告 - BannerImageAndTextView

            TaskExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {

                    if(adEntity != null) {

                        // 下载图片
                        final String iconPath = BitmapUtils.getCachePath(getContext(), adEntity.getIconUrl());
                        // Unlike the pure image branch, this branch has no else: when the icon
                        // fails to load, it ends without logging and nothing is attached.
                        final Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), adEntity.getIconUrl(), iconPath);
                        if(bitmap != null) {
                            TaskExecutor.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 按图片尺寸判断是否回收为纯图展示
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // A banner ad from a DSP id in DspChecker's list is promoted
                                    // to a pure image when the icon is not square and is wider
                                    // than 100 px. In all other cases it is promoted when wider
                                    // than 240 px. For example, a 300x300 icon stays
                                    // image-and-text for a listed DSP but is promoted for any
                                    // other.
                                    boolean imgRecovery = adEntity.isBannerAd();
                                    if(imgRecovery) {
                                        if(DspChecker.isNativeSizeDsp(adEntity.getDspId())) {
                                            if(width != height && width > 100)
                                                imgRecovery = true;
                                            else
                                                imgRecovery = false;
                                        } else {
                                            if(width > 240)
                                                imgRecovery = true;
                                            else
                                                imgRecovery = false;
                                        }
                                    } else {
                                        if(width > 240)
                                            imgRecovery = true;
                                        else
                                            imgRecovery = false;
                                    }
                                    if(imgRecovery) { // 对图片进行回收 - 放大图片
                                        // Promotion sets view type 21 when the DSP type is 1 and
                                        // otherwise 1. A view type of 1 makes layoutBanner skip
                                        // setting the item layout's size, so in that case the item
                                        // layout keeps its previous layout params.
                                        adEntity.setViewType(adEntity.getDspType() == 1 ? 21 : 1);
                                        // Sizing uses the icon's own aspect ratio; for example, a
                                        // 480x80 icon on a screen whose shorter side is 1080 px
                                        // gives 1080x180, ignoring the native-ad margin.
                                        layoutBanner(width, height);
                                        adEntity.setAdZoomScale(width, height, adWidth, adHeight);

                                        adEntity.setClickInfo(2, width, height, adWidth, adHeight, adEntity.getIconUrl(), iconPath);
                                        imageView = new BannerImageView(BannerAdView.this);
                                        itemLayout.addView(imageView);
                                        imageView.bindAd(iconPath, adEntity);
                                        Logger.warn("DSP", "Banner 图片回收");
                                    } else { // 图文混排
                                        // Passing 0 x 0 makes layoutBanner use its 540x100 default
                                        // ratio for the mixed layout.
                                        layoutBanner(0, 0);

                                        // Click type 3 records the icon size and the banner size
                                        // for the image-and-text layout.
                                        adEntity.setClickInfo(3, width, height, adWidth, adHeight, adEntity.getIconUrl(), iconPath);
                                        imageAndTextView = new BannerImageAndTextView(BannerAdView.this);
                                        itemLayout.addView(imageAndTextView);
                                        // The mixed view receives the decoded bitmap itself, while
                                        // the image view above receives the cache path.
                                        imageAndTextView.bindAd(bitmap, adEntity);
                                    }

                                    attachToContainer(container);
                                }
                            });
                        }
                    } else {
                        Logger.error("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                    }
                }
            });

        } else if(adEntity.isShowBannerText()) { // 文字链 - BannerTextView
            // A text link has no image, so it uses the default ratio and click type 1 with zero
            // source size and no image url or path.
            layoutBanner(0, 0);
            adEntity.setClickInfo(1, 0, 0, adWidth, adHeight, null, null);

            textView = new BannerTextView(this);
            textView.bindAd(adEntity);
            itemLayout.addView(textView);

            attachToContainer(container);

        } else if(adEntity.isShowBannerHtml()) { // HTML片段 - BannerHtmlView
            // The HTML banner is sized from the entity's declared width and height; if either is
            // zero or less, layoutBanner falls back to 540x100. Click type 6 records them.
            layoutBanner(adEntity.getWidth(), adEntity.getHeight());
            adEntity.setClickInfo(6, adEntity.getWidth(), adEntity.getHeight(), adWidth, adHeight, null, null);

            htmlView = new BannerHtmlView(this);
            htmlView.bindAd(adEntity);
            // Only this branch checks itemLayout for null; when it is null, the HTML view is bound
            // but never added or attached.
            if(itemLayout != null) {
                itemLayout.addView(htmlView);
                attachToContainer(container);
            }

        } else {
            // No display flag matched, so nothing is attached and the view type and entity are
            // logged.
            Logger.error("DSP", "<广告展示>显示横幅广告View失败, 不支持的广告样式[" + adEntity.getViewType() + "], 广告信息::->" + adEntity.toString());
        }
    }

    /**
     * 布局Banner
     */
    private void layoutBanner(int width, int height) {
        // A non-positive size on either side replaces both with 540x100, so only the 27:5 ratio
        // matters, not the pixels.
        if(width <= 0 || height <= 0) {
            width = 540;
            height = 100;
        }

        int[] displayScreenSize = DisplayUtils.getScreenSize(getContext());
        // The width comes from the shorter screen side, so it is the same in portrait and
        // landscape.
        adWidth = Math.min(displayScreenSize[0], displayScreenSize[1]);

        // 原生广告宽度调整
        if(adEntity != null && adEntity.isNativeAd())
            adWidth = adWidth - DimensionUtils.dip2px(getContext(), 40);

        // Height keeps the source ratio, with integer division truncating; for example, on a
        // 1080x1920 screen the default 540x100 gives 1080*100/540 = 200.
        adHeight = (adWidth * height) / width;


        // Tall sources are capped at 90% of the second screen dimension and the width is rescaled;
        // for example, 300x600 on 1080x1920 first gives 2160, is capped to 1728, and the width
        // becomes 1728*300/600 = 864.
        if(adHeight > 0.9 * displayScreenSize[1]) {
            adHeight = (int) (0.9 * displayScreenSize[1]);
            adWidth = (adHeight * width) / height;
        }

        // The item layout is resized only when there is no entity or its view type is not 1, for
        // example after a promotion that set type 1.
        if(adEntity == null || adEntity.getViewType() != 1) {
            itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
        }
        Logger.debug("DSP_BANNER", "<DSP展示>展示横幅广告区域期望大小[" + width + "x" +height +"], 真实大小[" + adWidth + "x" +adHeight + "]");

    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then each child view that was ever created is released.
        super.destroy();

        if(imageView != null)
            imageView.release();
        if(imageAndTextView != null)
            imageAndTextView.release();
        if(textView != null)
            textView.release();
        if(htmlView != null)
            htmlView.release();
    }
}
