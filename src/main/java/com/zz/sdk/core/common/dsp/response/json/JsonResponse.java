/*
 * Holds the "meta" variant of an ad response and converts it into ZZAdEntity objects.
 * DspResponse.parseJson calls fromJson when matype is "meta", passing the same top-level object.
 * fromJson reads the session id, the batch count and the batch_ma array of AdItem entries from
 * that object. toAdEntities then walks those items and builds one entity per non-null item,
 * choosing its view type through DspDataParser.resolveAdStyle. Both methods return null rather
 * than an empty result when their input is missing.
 */
package com.zz.sdk.core.common.dsp.response.json;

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
 * <DSP拉取>科大讯飞广告Json数据 对象封装
 */
public class JsonResponse {

    /** 本次请求session */
    private String sessionId;
    /** 返回广告物料的组数 */
    private int batchCount;
    /** 返回每个batch的具体内容，数组 */
    private List<AdItem> batches;

    public String getSessionId() {
        return sessionId;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    /**
     * toAdEntities iterates the batches list itself and never compares it with this count.
     */
    public int getBatchCount() {
        return batchCount;
    }
    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }
    public List<AdItem> getBatches() {
        return batches;
    }
    public void setBatches(List<AdItem> batches) {
        this.batches = batches;
    }

    /**
     * 根据参数json对象初始化JsonResponse类型字段信息.
     *
     * @param json 存储有广告信息的原始json数据对象
     */
    public static JsonResponse fromJson(JSONObject json) {
        // A null input gives null, which leaves DspResponse's json field unset.
        if (json == null) {
            return null;
        }
        JsonResponse response = new JsonResponse();

        response.setSessionId(JsonUtils.getString(json, "sessionid"));
        // The count is -1 when "batch_cnt" is missing or cannot be read as a number.
        response.setBatchCount(json.optInt("batch_cnt", -1));
        // batches stays null when the key is absent, when the value is not an array, or when the
        // array is empty. In each of those cases toAdEntities returns null.
        if (json.has("batch_ma")) {
            response.setBatches(AdItem.fromJsonArray(json.optJSONArray("batch_ma")));
        }

        return response;
    }

    /**
     * 根据{@link JsonResponse}对象对应的数据组装出一个{@link ZZAdEntity}数据列表.
     *
     * @param response 科大讯飞广告相关信息以Json形式返回
     * @param configInfo dsp广告配置信息
     */
    public static List<ZZAdEntity> toAdEntities(JsonResponse response, DspConfig configInfo) {
        // JSON数据有效性验证
        if (response == null || configInfo == null) {
            Logger.d(
                    "DSP",
                    "<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, KDXFJsonEntity["
                            + response
                            + "]或DspConfigInfoEntity["
                            + configInfo
                            + "]为空.");
            return null;
        }
        List<AdItem> adItems = response.getBatches();
        // A null list and an empty list are treated alike. fromJsonArray never adds null items, so
        // the per-item null check below matters only for lists passed in through setBatches.
        if (adItems == null || adItems.isEmpty()) {
            Logger.d("DSP", "<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, 广告信息列表为空.");
            return null;
        }

        List<ZZAdEntity> ads = new ArrayList<ZZAdEntity>();
        ZZAdEntity ad = null;

        for (AdItem adItem : adItems) {
            if (adItem == null) {
                continue;
            }
            ad = new ZZAdEntity();

            ad.setAdId("");
            ad.setActionType(DspResponse.getActionType(adItem.getAdType()));
            ad.setTitle(adItem.getTitle());
            ad.setDesc(adItem.getSubTitle());
            ad.setImgUrl(adItem.getImage());
            ad.setWidth(adItem.getWidth());
            ad.setHeight(adItem.getHeight());
            // The icon falls back to right_icon_url when "icon" is null or "". For example, icon
            // "" with right_icon_url "r.png" gives "r.png".
            String iconUrl = adItem.getIcon();
            if (TextUtils.isEmpty(iconUrl)) {
                iconUrl = adItem.getRightIconUrl();
            }
            ad.setIconUrl(iconUrl);
            ad.setPackageName(adItem.getPackageName());
            ad.setVersionCode(-1);
            // Meta ads carry no HTML snippet, so the field is set to "" rather than left unset.
            ad.setHtml("");
            ad.setDetailUrl(adItem.getLandingUrl());
            ad.setDeepLink(adItem.getDeepLink());
            // The download URL is read back from the detail URL just set, so both hold the
            // landing_url value.
            ad.setDownloadUrl(ad.getDetailUrl());
            ad.setClickText(adItem.getClickText());
            // The style is resolved only after all content fields are filled, because
            // resolveAdStyle receives the entity itself.
            ad.setViewType(DspDataParser.resolveAdStyle(
                    DspDataParser.STYLE_UNKNOWN, ad, configInfo));

            // For view type 42 the icon is overwritten with right_icon_url even when "icon" had a
            // value. For example, icon "a.png" with right_icon_url "b.png" ends as "b.png", and a
            // missing right_icon_url leaves the icon null.
            if(ad.getViewType() == 42) {
                ad.setIconUrl(adItem.getRightIconUrl());
            }
            ad.setDspConfigInfo(configInfo);

            ad.setEventShowUrlList(UrlUtils.wrapUrls(adItem.getImpressionUrls()));
            ad.setEventClickUrlList(UrlUtils.wrapUrls(adItem.getClickUrls()));
            // Meta ads have no open or activation tracking URLs, so those two lists are set to
            // null.
            ad.setEventOpenUrlList(null);
            ad.setEventStartDownloadUrlList(UrlUtils.wrapUrls(adItem.getStartDownloadUrls()));
            ad.setEventDownloadSuccessUrlList(UrlUtils.wrapUrls(adItem.getDownloadSuccessUrls()));
            ad.setEventStartInstallUrlList(UrlUtils.wrapUrls(adItem.getInstallStartUrls()));
            ad.setEventInstallSuccessUrlList(UrlUtils.wrapUrls(adItem.getInstallSuccessUrls()));
            ad.setEventActiveUrlList(null);

            ads.add(ad);
        }
        // The list can be empty only when every item was null, which can happen only through
        // setBatches.
        return ads;
    }
}
