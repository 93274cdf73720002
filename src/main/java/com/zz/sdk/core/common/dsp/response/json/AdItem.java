/*
 * Holds one ad entry from the "meta" response variant. fromJson copies text fields, material width
 * and height, image and icon links, the landing and deep links, six tracking URL lists and a
 * source mark from a single JSON object. fromJsonArray applies fromJson to each element of an
 * array. JsonResponse.fromJson calls fromJsonArray on the batch_ma array, and
 * JsonResponse.toAdEntities then maps each resulting item onto a ZZAdEntity. Instances are plain
 * mutable holders, and nothing is validated beyond what the two parsing methods check.
 */
package com.zz.sdk.core.common.dsp.response.json;

import com.zz.sdk.core.common.dsp.response2.DspResponse;
import com.zz.sdk.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <DSP拉取>科大讯飞响应Json数据, 每项广告对应实体类
 */
public class AdItem {

    /**
     * 从redirect(落地页)或download(下载)
     * 或brand (落地页)中选项
     */
    private String adType;
    /** 程序的包名. */
    private String packageName;
    /** 广告文字描述. */
    private String title;
    /** 广告文字描述. */
    private String subTitle;
    /** 按钮文字. */
    private String clickText;
    /** 右侧图标. */
    private String rightIconUrl;
    /** 素材宽度. */
    private int width;
    /** 素材高度. */
    private int height;
    /** 图片链接. */
    private String image;
    /** 图标链接. */
    private String icon;
    /** 落地页跳转链接. */
    private String landingUrl;
    /** 深度链接. */
    private String deepLink;
    /** 曝光URL数组. */
    private List<String> impressionUrls;
    /** 点击URL数组. */
    private List<String> clickUrls;
    /** inst_downstart_url（下载开始数组）, 安装下载阶段上报的URL. */
    private List<String> startDownloadUrls;
    /** inst_downsucc_url（下载完成）, 安装下载阶段上报的URL. */
    private List<String> downloadSuccessUrls;
    /** inst_installstart_url（安装开始数组）, 安装下载阶段上报的URL. */
    private List<String> installStartUrls;
    /** inst_installsucc_url（安装完成）, 安装下载阶段上报的URL. */
    private List<String> installSuccessUrls;
    /** 广告来源标记. */
    private String adSourceMark;
    public String getAdType() {
        return adType;
    }
    public void setAdType(String adType) {
        this.adType = adType;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    public String getClickText() {
        return clickText;
    }
    public void setClickText(String clickText) {
        this.clickText = clickText;
    }
    public String getRightIconUrl() {
        return rightIconUrl;
    }
    public void setRightIconUrl(String rightIconUrl) {
        this.rightIconUrl = rightIconUrl;
    }
    /**
     * The width is -1 when fromJson found no readable "w" value. An item built only through the
     * constructor starts at 0 instead.
     */
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    /**
     * The height follows the same rule as the width: -1 when fromJson found no readable "h" value,
     * and 0 when the item came only from the constructor.
     */
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getLandingUrl() {
        return landingUrl;
    }
    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }
    public String getDeepLink() {
        return deepLink;
    }
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }
    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }
    public List<String> getClickUrls() {
        return clickUrls;
    }
    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }
    public List<String> getStartDownloadUrls() {
        return startDownloadUrls;
    }
    public void setStartDownloadUrls(List<String> startDownloadUrls) {
        this.startDownloadUrls = startDownloadUrls;
    }
    public List<String> getDownloadSuccessUrls() {
        return downloadSuccessUrls;
    }
    public void setDownloadSuccessUrls(List<String> downloadSuccessUrls) {
        this.downloadSuccessUrls = downloadSuccessUrls;
    }
    public List<String> getInstallStartUrls() {
        return installStartUrls;
    }
    public void setInstallStartUrls(List<String> installStartUrls) {
        this.installStartUrls = installStartUrls;
    }
    public List<String> getInstallSuccessUrls() {
        return installSuccessUrls;
    }
    public void setInstallSuccessUrls(List<String> installSuccessUrls) {
        this.installSuccessUrls = installSuccessUrls;
    }
    public String getAdSourceMark() {
        return adSourceMark;
    }
    public void setAdSourceMark(String adSourceMark) {
        this.adSourceMark = adSourceMark;
    }
    /**
     * A null or empty array gives null rather than an empty list. Otherwise the result skips every
     * element that is not a JSON object, so it can be shorter than the array or even empty. For
     * example, [1, "x"] gives an empty list.
     */
    public static List<AdItem> fromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<AdItem> items = new ArrayList<AdItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and
                // fromJson(null) also returns null. The check below then drops that element, so
                // the list never holds a null item.
                AdItem adItem = AdItem.fromJson(jsonArray.optJSONObject(i));
                if (adItem != null) {
                    items.add(adItem);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * The result is null only for a null input. Any object, even {}, yields an item whose absent
     * sizes are -1, whose absent URL lists are null, and whose absent text fields take whatever
     * JsonUtils.getString gives for a missing key.
     */
    public static AdItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdItem adItem = new AdItem();
        // DspResponse.getActionType later converts this value: "download" becomes 3, "redirect" or
        // "brand" becomes 2, and any other value becomes 0.
        adItem.setAdType(JsonUtils.getString(json, "adtype"));
        adItem.setPackageName(JsonUtils.getString(json, "package_name"));
        adItem.setTitle(JsonUtils.getString(json, "title"));
        adItem.setSubTitle(JsonUtils.getString(json, "sub_title"));
        adItem.setClickText(JsonUtils.getString(json, "click_text"));
        // JsonResponse uses this URL as the icon when "icon" is empty. It also uses it in place of
        // "icon" when the resolved view type is 42.
        adItem.setRightIconUrl(JsonUtils.getString(json, "right_icon_url"));
        // optInt falls back to -1 when "w" is missing or cannot be read as a number, so -1 stands
        // for an unknown size. The same applies to "h" on the next line.
        adItem.setWidth(json.optInt("w", -1));
        adItem.setHeight(json.optInt("h", -1));
        adItem.setImage(JsonUtils.getString(json, "image"));
        adItem.setIcon(JsonUtils.getString(json, "icon"));
        // JsonResponse copies this link into both the detail URL and the download URL of the
        // entity.
        adItem.setLandingUrl(JsonUtils.getString(json, "landing_url"));
        adItem.setDeepLink(JsonUtils.getString(json, "deep_link"));
        // The tracking lists follow DspResponse.getStringList: null for a missing key, a non-array
        // value or an empty array, and otherwise only the non-empty strings in their original
        // order.
        adItem.setImpressionUrls(DspResponse.getStringList(json, "impr_url"));
        adItem.setClickUrls(DspResponse.getStringList(json, "click_url"));
        adItem.setStartDownloadUrls(DspResponse.getStringList(json, "inst_downstart_url"));
        adItem.setDownloadSuccessUrls(DspResponse.getStringList(json, "inst_downsucc_url"));
        adItem.setInstallStartUrls(DspResponse.getStringList(json, "inst_installstart_url"));
        adItem.setInstallSuccessUrls(DspResponse.getStringList(json, "inst_installsucc_url"));
        adItem.setAdSourceMark(JsonUtils.getString(json, "ad_source_mark"));
        return adItem;
    }
}
