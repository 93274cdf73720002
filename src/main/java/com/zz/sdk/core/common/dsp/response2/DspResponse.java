/*
 * Parses the top-level ad response and hands off to one of two content variants. parseJson reads
 * the status code, the two messages and matype. It then builds an HtmlResponse for "html" or a
 * JsonResponse for "meta" from the same object. parseAds later converts whichever variant is
 * present into ZZAdEntity objects, so it returns null unless parseJson, setHtml or setJson has run
 * first. The static helpers getStringList and getActionType are shared with HtmlResponse, AdItem
 * and JsonResponse.
 */
package com.zz.sdk.core.common.dsp.response2;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.DspDataParser;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.dsp.response.html.HtmlResponse;
import com.zz.sdk.core.common.dsp.response.json.JsonResponse;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <DSP拉取>科大讯飞-响应对象, 封装通用数据
 */
public class DspResponse extends DspDataParser {
    /**
     * getActionType compares these constants with each ad's adtype value, and the comparison is
     * case-sensitive.
     */
    public static final String TYPE_DOWNLOAD = "download"; // 下载类广告
    public static final String TYPE_REDIRECT = "redirect"; // 落地页广告, 与brand归入同一类型
    public static final String TYPE_BRAND = "brand"; // 品牌广告, 与redirect归入同一类型

    /** 错误码. */
    private int code;
    /** 错误信息（English）. */
    private String infoEn;
    /** 错误信息（中文）. */
    private String infoCn;
    /** 请求adTYPE=html代表这次请求返回或者点击返回HTML片段，adTYPE=meta代表这次请求或者点击返回广告物料. */
    private String adType;
    /** Html格式类型. */
    private HtmlResponse html;
    /** Json格式类型. */
    private JsonResponse json;
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getInfoEn() {
        return infoEn;
    }
    public void setInfoEn(String infoEn) {
        this.infoEn = infoEn;
    }
    public String getInfoCn() {
        return infoCn;
    }
    public void setInfoCn(String infoCn) {
        this.infoCn = infoCn;
    }
    public String getAdType() {
        return adType;
    }
    public void setAdType(String adType) {
        this.adType = adType;
    }
    public HtmlResponse getHtml() {
        return html;
    }
    public void setHtml(HtmlResponse html) {
        this.html = html;
    }
    public JsonResponse getJson() {
        return json;
    }
    public void setJson(JsonResponse json) {
        this.json = json;
    }



    /**
     * 将参数json对象的[rc、info_en、info_cn、matype]字段信息封装到当前对象内
     */
    @Override
    public void parseJson(JSONObject json) {
        // A null input leaves every field untouched, so code keeps its default of 0 rather than
        // -1.
        if (json == null) {
            return;
        }
        // The code is -1 when "rc" is absent, and parseAds does not consult it.
        setCode(json.optInt("rc", -1));
        setInfoEn(JsonUtils.getString(json, "info_en"));
        setInfoCn(JsonUtils.getString(json, "info_cn"));
        setAdType(JsonUtils.getString(json, "matype"));

        // 根据值类型判断是那种类型的数据
        if ("html".equals(getAdType())) {
            setHtml(HtmlResponse.fromJson(json));
        } else if ("meta".equals(getAdType())) {
            setJson(JsonResponse.fromJson(json));
        }
    }
    /**
     * <DSP拉取>根据科大讯飞响应参数对象{@link DspResponse}生成ZZAdEntity对象
     *
     * @param context 上下文句柄
     * @param configInfo dsp配置信息对象
     */
    @Override
    public List<ZZAdEntity> parseAds(Context context, DspConfig configInfo) {
        // Without a config the call returns null even if a variant is present, since both
        // converters need the config.
        if (configInfo == null) {
            Logger.d(
                    "DSP",
                    "<DSP拉取>根据科大讯飞响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + configInfo + "]为空.");
            return null;
        }
        // The HTML variant takes priority, so if both variants are set the JSON one is ignored.
        if (getHtml() != null) {
            return HtmlResponse.toAdEntities(getHtml(), configInfo);
        } else if (getJson() != null) {
            return JsonResponse.toAdEntities(getJson(), configInfo);
        }
        return null;
    }

    /**
     * The result is null when the object is null, the key is empty or absent, the value is not an
     * array, or the array is empty. Otherwise the list keeps the non-empty strings in their
     * original order. For example, ["a", "", "b"] gives ["a", "b"], and [""] gives an empty list
     * rather than null.
     */
    public static List<String> getStringList(JSONObject jsonObject, String key) {
        if (jsonObject != null && !TextUtils.isEmpty(key) && jsonObject.has(key)) {
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null && jsonArray.length() > 0) {
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optString(i, "");
                    if (!TextUtils.isEmpty(url)) {
                        strings.add(url);
                    }
                }
                return strings;
            }
        }
        return null;
    }

    /**
     * The mapping gives 3 for "download", 2 for "redirect" or "brand", and 0 otherwise. Matching
     * is exact, so "Download" or null gives 0.
     */
    public static int getActionType(String adType) {
        if (TYPE_DOWNLOAD.equals(adType)) {
            return 3;
        } else if (TYPE_REDIRECT.equals(adType) || TYPE_BRAND.equals(adType)) {
            // redirect与brand按同一类型处理
            return 2;
        }
        return 0;
    }
}
