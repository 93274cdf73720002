/*
 * Holds the HTML variant of an ad response and turns it into a single ad entity.
 * DspResponse.parseJson calls fromJson when matype is "html", passing the same top-level object it
 * parses itself. fromJson copies the ad type, the HTML snippet, the package name and six tracking
 * URL lists from that object. DspResponse.parseAds later passes the holder and a DspConfig to
 * toAdEntities, which builds one ZZAdEntity. Every URL list is read through
 * DspResponse.getStringList, so each one is either null or holds only non-empty strings.
 */
package com.zz.sdk.core.common.dsp.response.html;

import android.text.TextUtils;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.core.common.dsp.response2.DspResponse;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <DSP拉取>科大讯飞响应-Html类型对象
 */
public class HtmlResponse {

    /** 从redirect(落地页)或download(下载)中选项 */
    private String adType;
    /** html代码. */
    private String html;
    /** 广告链接的应用package. */
    private String packageName;
    /** 曝光URL数组. */
    private List<String> impressionUrls;
    /** 点击URL数组. */
    private List<String> clickUrls;
    /** inst_downstart_url（下载开始数组），安装下载阶段上报的URL. */
    private List<String> startDownloadUrls;
    /** inst_downsucc_url（下载完成），安装下载阶段上报的URL. */
    private List<String> downloadSuccessUrls;
    /** inst_installstart_url（安装开始数组），安装下载阶段上报的URL. */
    private List<String> installStartUrls;
    /** inst_installsucc_url（安装完成），安装下载阶段上报的URL. */
    private List<String> installSuccessUrls;

    public String getAdType() {
        return adType;
    }
    public void setAdType(String adType) {
        this.adType = adType;
    }
    public String getHtml() {
        return html;
    }
    public void setHtml(String html) {
        this.html = html;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    /**
     * 根据参数json对象, 初始化{@link HtmlResponse}类型字段信息
     *
     * @param json 存储有广告信息的原始json数据对象
     */
    public static HtmlResponse fromJson(JSONObject json) {
        // A null input gives null rather than an empty holder, so DspResponse leaves its html
        // field null and parseAds falls through to the JSON variant.
        if (json == null) {
            return null;
        }
        HtmlResponse response = new HtmlResponse();

        // These keys are read from the top-level response object, so the HTML ad fields sit beside
        // rc and matype rather than in a nested object.
        response.setAdType(JsonUtils.getString(json, "adtype"));
        response.setHtml(JsonUtils.getString(json, "html"));
        response.setPackageName(JsonUtils.getString(json, "package_name"));
        // Each list is null when its key is missing, when the value is not an array, or when the
        // array is empty. An array holding only empty strings, such as [""], gives an empty list
        // rather than null.
        response.setImpressionUrls(DspResponse.getStringList(json, "impr_url"));
        response.setClickUrls(DspResponse.getStringList(json, "click_url"));
        response.setStartDownloadUrls(DspResponse.getStringList(json, "inst_downstart_url"));
        response.setDownloadSuccessUrls(DspResponse.getStringList(json, "inst_downsucc_url"));
        response.setInstallStartUrls(DspResponse.getStringList(json, "inst_installstart_url"));
        response.setInstallSuccessUrls(DspResponse.getStringList(json, "inst_installsucc_url"));

        return response;
    }

    /**
     * 根据{@link HtmlResponse}对象的html数据(redirect(落地页)或download(下载)中选项)组装出一个{@link ZZAdEntity}数据列表.
     *
     * @param response {@link HtmlResponse}
     * @param configInfo {@link DspConfig}
     */
    public static List<ZZAdEntity> toAdEntities(HtmlResponse response, DspConfig configInfo) {
        // Both arguments are required, and failure is signalled by null rather than by an empty
        // list. String concatenation prints "null" in the log for whichever argument is missing.
        if (response == null || configInfo == null) {
            Logger.d(
                    "DSP",
                    "<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, KDXFHtmlEntity["
                            + response
                            + "]或DspConfigInfoEntity["
                            + configInfo
                            + "]为空.");
            return null;
        }

        // Html数据有效性验证
        String html = response.getHtml();
        // The markup is the only creative content this variant carries, so an ad without it is
        // rejected. TextUtils.isEmpty counts both null and "" as empty.
        if (TextUtils.isEmpty(html)) { // html应该有值否则认为广告无效
            Logger.d(
                    "DSP",
                    "<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, Html代码为空.");
            return null;
        }

        // Exactly one entity is built, so a successful call always returns a list of size one.
        List<ZZAdEntity> zzAds = new ArrayList<ZZAdEntity>();
        ZZAdEntity zzAd = new ZZAdEntity();

        // Fields that the HTML variant does not supply get placeholders: "" for text, and -1 for
        // width, height and version code.
        zzAd.setAdId("");
        // getActionType returns 3 for "download", 2 for "redirect" or "brand", and 0 for anything
        // else, including null.
        zzAd.setActionType(DspResponse.getActionType(response.getAdType()));
        zzAd.setTitle("");
        zzAd.setDesc("");
        zzAd.setImgUrl("");
        zzAd.setWidth(-1);
        zzAd.setHeight(-1);
        zzAd.setIconUrl("");
        zzAd.setPackageName(response.getPackageName());
        zzAd.setVersionCode(-1);
        zzAd.setHtml(html);
        // By this point the entity already carries the action type, package name and HTML, and
        // resolveAdStyle receives that partly filled entity. Calling it earlier would hand it
        // fewer filled fields.
        zzAd.setViewType(DspDataParser.resolveAdStyle(
                DspDataParser.STYLE_UNKNOWN, zzAd, configInfo));
        zzAd.setDspConfigInfo(configInfo);

        // The raw list is passed to wrapUrls as it is, so it may be null when the response had no
        // such key.
        zzAd.setEventShowUrlList(UrlUtils.wrapUrls(response.getImpressionUrls()));
        zzAd.setEventClickUrlList(UrlUtils.wrapUrls(response.getClickUrls()));
        // This variant has no open or activation tracking URLs, so those two lists are set to null
        // explicitly.
        zzAd.setEventOpenUrlList(null);
        zzAd.setEventStartDownloadUrlList(UrlUtils.wrapUrls(response.getStartDownloadUrls()));
        zzAd.setEventDownloadSuccessUrlList(UrlUtils.wrapUrls(response.getDownloadSuccessUrls()));
        zzAd.setEventStartInstallUrlList(UrlUtils.wrapUrls(response.getInstallStartUrls()));
        zzAd.setEventInstallSuccessUrlList(UrlUtils.wrapUrls(response.getInstallSuccessUrls()));
        zzAd.setEventActiveUrlList(null);

        zzAds.add(zzAd);
        return zzAds;
    }
}
