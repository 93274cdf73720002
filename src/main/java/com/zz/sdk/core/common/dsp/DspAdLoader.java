/*
 * Fetches one ad from a DSP endpoint and passes it to a DspAdManager.AdLoadListener. requestAd
 * checks its inputs and stores the config, listener and screen size in fields. It then runs loadAd
 * on a TaskExecutor task, either at once or after a delay, and loadAd sends a request whose answer
 * reaches responseCallback. The callback has a subclass-supplied DspDataParser turn the JSON into
 * ZZAdEntity objects, keeps the first, reports it as loaded, then downloads its resources and
 * reports that outcome. Request and parse failures reach the listener as onError with one of the
 * CODE_ constants; resource download failures are only logged and reported through UrlUtils.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class DspAdLoader {
    /**
     * Error codes passed to AdLoadListener.onError; CODE_REQUEST_EXCEPTION is public, the others
     * are visible only to the package and subclasses.
     */
    protected static int CODE_INVALID_RESPONSE = 10001;
    protected static int CODE_EMPTY_AD = 10002;
    protected static int CODE_PARSE_ERROR = 10003;
    protected static int CODE_REQUEST_FAILED = 10004;
    public static int CODE_REQUEST_EXCEPTION = 10005;
    /**dsp配置信息*/
    protected DspConfig dspConfig;
    /**广告宽度*/
    private long adWidth;
    /** 广告高度*/
    private long adHeight;
    /**
     * Set by each requestAd call; every callback path checks it for null before calling it.
     */
    private DspAdManager.AdLoadListener loadListener;
    /**
     * 请求接口返回的各种异常状态信息及广告数据处理回调接口
     * 说明：此处默认使用返回为{@link JSONObject}格式
     */
    protected HttpHelper.HttpCallback responseCallback = new HttpHelper.HttpCallback() {

        @Override
        public void onSuccess(Object param) {

            ZZAdEntity result = null;
            // A null or non-JSONObject response skips this block and ends in CODE_INVALID_RESPONSE
            // below.
            if (param != null && param instanceof JSONObject) {
                try {
                    DspDataParser dataParser = createParser();
                    // The response object is written out as a JSON string and parsed again into a
                    // new JSONObject before it reaches the parser; parseJson must run before
                    // parseAds.
                    dataParser.parseJson(new JSONObject(JsonUtils.toJsonString(param)));
                    List<ZZAdEntity> data = dataParser.parseAds(getContext(), dspConfig);
                    // Only the first parsed ad is used; a null or empty list counts as no ad and
                    // ends in CODE_EMPTY_AD.
                    result = (data != null && !data.isEmpty()) ? data.get(0) : null;

                    if(result == null){
                        Logger.warn("DSP", "<DSP拉取>" + getDspName() + "广告响应的广告信息为空, 根据响应的数据生成ZZAdEntity对象为空, 响应信息::->" + JsonUtils.toJsonString(param));
                        if (loadListener != null)
                            loadListener.onError(CODE_EMPTY_AD);
                        return;
                    }
                    Logger.info("DSP", "<DSP拉取>" + getDspName() + "["+(dspConfig != null ? dspConfig.getConfigId() : "null")+"]响应广告数据::->" + JsonUtils.toJsonString(param));
                    if (loadListener != null)
                        loadListener.onLoaded(result);
                }catch (Throwable e){
                    // The catch also covers onLoaded, so an exception thrown by the listener there
                    // leads to a second callback, onError with CODE_PARSE_ERROR, after onLoaded.
                    Logger.exception("DSP", "<DSP拉取>" + getDspName() + "[" + (dspConfig != null ? dspConfig.getConfigId() : "null") + "]广告响应的广告信息处理异常, 响应信息::->" + JsonUtils.toJsonString(param), e);
                    if (loadListener != null)
                        loadListener.onError(CODE_PARSE_ERROR);
                    return;
                }

                // From here on result is non-null. If the ad is flagged to stop resource loading,
                // nothing more is reported, not even its receipt.
                if (result.isStopResDownload()) {
                    return;
                }
                UrlUtils.reportAdReceived(getContext(), result);
                // The download uses the screen size stored by requestAd; the status and stop flag
                // read afterwards decide which of three reports is sent.
                result.downloadAdResource(getContext(), adWidth, adHeight);
                if (result.getResDownloadStatus() == ZZAdEntity.RES_DONE) {
                    UrlUtils.reportResDownloaded(getContext(), result);

                    // The stop flag is checked again because it can be set while resources load; a
                    // stopped ad is still reported as downloaded but the listener gets no
                    // onResourceLoaded.
                    if (!result.isStopResDownload() && loadListener != null)
                        loadListener.onResourceLoaded(result);
                } else if (!result.isStopResDownload()) {
                    // A failed download is only logged and reported; the listener already had
                    // onLoaded and gets no error call.
                    Logger.warn("DSP", "<DSP展示>加载" + getDspName()+ "广告图片资源失败, 丢弃该广告.");
                    UrlUtils.reportResDownloadFailed(getContext(), result);
                } else{
                    Logger.warn("DSP", "<DSP展示>加载" + getDspName()+ "广告图片资源终止, 丢弃该广告.");
                    UrlUtils.reportResDownloadStopped(getContext(), result, null);
                }
                return;
            }

            Logger.error("DSP", "<DSP拉取>" + getDspName() + "响应广告失败," + getDspName() + "[" + (dspConfig != null ? dspConfig.getConfigId() : "null") + "]广告返回的广告数据非JSONObject类型[" + param + "].");
            if (loadListener != null)
                loadListener.onError(CODE_INVALID_RESPONSE);
        }

        @Override
        public void onComplete(Object param) {
            // HttpHelper's onComplete is handled here as a failed request, reported as
            // CODE_REQUEST_FAILED.
            Logger.error("DSP", "<DSP拉取>请求" + getDspName() + "广告数据失败::->" + JsonUtils.toJsonString(param));
            if (loadListener != null)
                loadListener.onError(CODE_REQUEST_FAILED);
        }

        @Override
        public void onError(String error) {
            Logger.error("DSP", "<DSP拉取>请求" + getDspName() + "广告数据异常::->" + error);
            if (loadListener != null)
                loadListener.onError(CODE_REQUEST_EXCEPTION);
        }
    };

    protected abstract DspDataParser createParser();

    /**
     * 请求广告
     *
     * @param delay   加载延时(毫秒), DspAdManager按此错开各Dsp的加载
     * @param timeout 加载超时(毫秒), 整体超时由DspAdManager的定时器处理
     */
    public void requestAd(long delay, long timeout, DspConfig dspConfig, DspAdManager.AdLoadListener loadListener) {
        // A missing argument, or no Context from DspAdManager, makes the call return without
        // touching the listener, so no callback at all follows.
        if (getContext() == null || dspConfig == null || loadListener == null) {
            Logger.error("DSP", "<DSP拉取>请求" + getDspName() + "广告数据失败, 请求接口参数Context[" + getContext() + "]或dspConfigInfoEntity[" + dspConfig + "]或ILoadAdvertDataListener[ " + loadListener + "]为null.");
            return;
        }

        // The fields are overwritten on every call, and responseCallback reads them when a
        // response arrives. A response from an earlier request is therefore delivered to the
        // newest listener with the newest size. The ad is requested at the screen size.
        int[] size = DisplayUtils.getScreenSize(getContext());
        this.adWidth = size[0];
        this.adHeight = size[1];
        this.dspConfig = dspConfig;
        this.loadListener = loadListener;
        final Runnable load = new Runnable() {
            @Override
            public void run() {
                // Reads the field when the task runs, so another requestAd before a delayed task
                // runs changes which config it loads.
                loadAd(DspAdLoader.this.dspConfig.getDspId());
            }
        };
        // With a positive delay the task is posted first and then handed to TaskExecutor.execute,
        // so loadAd goes through the same executor either way.
        if (delay <= 0) {
            TaskExecutor.execute(load);
            return;
        }
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskExecutor.execute(load);
            }
        }, delay);
    }

    /**
     * dsp名称
     */
    protected abstract String getDspName();

    /**
     * 由{@link #requestAd}在后台任务中调用
     *
     * @param dspId 配置中的dspId
     */
    protected void loadAd(String dspId) {
        // The providers share this step: a GET to the config's req_url with getRequestParams()
        // as query, whose answer goes to responseCallback.
        Map<String, String> params = dspConfig.getRequestParams() != null ? dspConfig.getRequestParams().getParams() : null;
        String url = params != null ? params.get("req_url") : null;
        // A missing or empty req_url goes through responseCallback.onError, so the listener sees
        // CODE_REQUEST_EXCEPTION just as for a network error.
        if (TextUtils.isEmpty(url)) {
            responseCallback.onError("Dsp[" + dspId + "]配置的req_url为空");
            return;
        }
        // The URL is trimmed before use; the query comes from getRequestParams(), which subclasses
        // may override.
        HttpHelper.requestWithParams(getContext(), null, url.trim(), getRequestParams(), false, responseCallback);
    }

    protected Context getContext() {
        // Comes from the DspAdManager singleton; when it is null requestAd refuses to start.
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 请求参数map: placement_id, ad_type (1 banner, 2 interstitial, 3 splash, 4 native), width and
     * height
     */
    protected Map<String, String> getRequestParams() {
        Map<String, String> query = new HashMap<String, String>();
        // A null placement id becomes an empty string, so the key is always present; for example,
        // a 1080x1920 screen gives width "1080" and height "1920".
        query.put("placement_id", dspConfig.getPlacementId() != null ? dspConfig.getPlacementId() : "");
        query.put("ad_type", String.valueOf(dspConfig.getAdType()));
        query.put("width", String.valueOf(adWidth));
        query.put("height", String.valueOf(adHeight));
        return query;
    }

    /**
     * 广告信息处理, 默认不做处理
     * @param adEntity 广告内容
     */
    public void onAdParsed(ZZAdEntity adEntity) {
    }

    /**
     * 处理文本, 默认原样返回
     * @param adEntity 广告内容
     * @param text 要处理的文本
     * @return 处理后的文本
     */
    public String processText(ZZAdEntity adEntity, String text){
        return text;
    }

    /**
     * 处理字符串数组, 默认原样返回
     * @param adEntity  广告内容
     * @param values 要处理的字符串数组
     * @return 处理后的字符串数组
     */
    public List<String> processTextList(ZZAdEntity adEntity, List<String> values){
        return values;
    }

    /**
     * 处理参数Map, 默认原样返回
     * @param adEntity  广告内容
     * @param map 要处理的传入参数
     * @return 处理后的传入参数
     */
    public Map<Long, List<String>> processTextMap(ZZAdEntity adEntity, Map<Long, List<String>> map){
        return map;
    }
}
