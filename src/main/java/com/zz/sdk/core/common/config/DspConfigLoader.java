/*
 * Supplies DSP configuration rows for an ad group, using rows already stored under that group id
 * and going to the server only when none exist and no earlier request has been counted. Before a
 * network call it stores the time in memory and in PreferenceStore and adds to RequestStats, so
 * isConfigExpired can judge the half-hour interval after a restart, and later empty lookups with a
 * callback get null. The request runs in the background; DspConfigParser stores the response, then
 * the group is queried again and handed to the callback. The context comes from DspAdManager.
 */
package com.zz.sdk.core.common.config;

import android.content.Context;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.AdConstants;
import com.zz.sdk.core.common.config.request.DspConfigRequest;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.config.data.DspConfigParser;
import com.zz.sdk.core.common.database.dao.RequestStats;
import com.zz.sdk.core.common.preference.PreferenceStore;
import com.zz.sdk.core.common.net.DeviceInfo;
import com.zz.sdk.core.common.net.HttpHelper;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.NetworkUtils;
import com.zz.sdk.framework.util.TimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载广告配置信息(DSP)
 */
public class DspConfigLoader {

    /**
     * Marked volatile so the double-checked locking in getInstance never publishes a partly built
     * loader.
     */
    private static volatile DspConfigLoader instance;

    /**
     * Zero means "not known yet", and isConfigExpired then reloads the value saved in preferences.
     */
    private long lastLoadTime = 0L;

    private DspConfigLoader() {
    }

    public static DspConfigLoader getInstance() {
        if(instance == null) {
            synchronized (DspConfigLoader.class) {
                if(instance == null)
                    instance = new DspConfigLoader();
            }
        }
        return instance;
    }

    /**
     * 加载该组下的所有广告配置信息(如果列表为空则从服务器上拉取信息，否则直接从缓存中获取数据返回)
     * @param groupId
     */
    public void loadConfig(final long groupId, final DspConfigCallback callback) {
        // 如果能够获取到对应的广告配置信息，直接返回
        if(callback != null) {
            // The stored rows are checked only when a callback is given; without one, the loader
            // goes straight to the network path.
            final List<DspConfig> configList = DspConfig.queryByGroupId(groupId);
            if (configList != null && !configList.isEmpty()) {
                callback.onLoaded(configList);
                Logger.info("DSP_CONFIG", "<DSP配置>加载Dsp配置信息成功, 通过组Id[" + groupId + "]从Dsp配置信息表中查询到数据并返回.");
                return;
            } else {
                // While the request count stays above zero, a group with no stored rows is
                // answered with onLoaded(null) instead of another server request.
                if(RequestStats.getInstance().getRequestCount() > 0) {
                    callback.onLoaded(null);
                    return;
                }
            }
        }

        // 如果没有查询到任何数据，那么必须先从服务器上拉数据
        if(getContext() == null) {
            // Every failure in this method is reported through onError with code -1.
            Logger.warn("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 加载Dsp配置接口参数Context[" + getContext() + "]为空.");
            if(callback != null)
                callback.onError(-1, "加载Dsp配置接口参数Context[" + getContext() + "]为空.");
            return;
        }

        // 网络不可用
        if(!NetworkUtils.isNetworkAvailable(getContext())) {
            if(callback != null)
                callback.onError(-1, "网络不可用.");
            Logger.warn("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 网络不可用.");
            return;
        }

        // The time is stored and the request counted before the background call starts, so a
        // request that later fails still refreshes the expiry timestamp and still counts.
        lastLoadTime = System.currentTimeMillis();
        PreferenceStore.getInstance().putLong("last_load_dsp_config_time", lastLoadTime);
        RequestStats.getInstance().addRequest();

        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject(); // 上传包名和版本号
                try {
                    jsonObject.put("pkgName", AdConstants.PKG_NAME);
                    // The body carries only PKG_NAME and a fixed version string, not the device
                    // fields that buildRequestParams gathers.
                    jsonObject.put("version", "9.9.9");
                } catch (JSONException e) {
                    // A JSONException is only printed, and the request still goes out with
                    // whatever fields were put.
                    e.printStackTrace();
                }
                final String requestParam = JsonUtils.toJsonString(jsonObject);
                final String url = DeviceInfo.buildUrl(AdConstants.DSP_CONFIG_PATH);
                Logger.debug("DSP_CONFIG", "<DSP配置>DSP配置信息请求链接[" + url + "], 参数::->" + requestParam);

                HttpHelper.postEncryptedData(getContext(), null, url, requestParam, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        if(t != null && t instanceof JSONObject) {
                            Logger.debug("DSP_CONFIG", "<DSP配置>DSP配置接口响应的数据::->" + JsonUtils.toJsonString(t));
                            try {
                                // The response is serialized and parsed into a new JSONObject, so
                                // the parser works on a copy rather than the object HttpHelper
                                // returned.
                                DspConfigParser.parse(new JSONObject(JsonUtils.toJsonString(t)));
                                // The callback gets whatever the table holds for the group after
                                // parsing, read again from storage rather than taken from the
                                // response.
                                if(callback != null)
                                    callback.onLoaded(DspConfig.queryByGroupId(groupId));
                                else
                                    Logger.debug("DSP_CONFIG", "<DSP配置>DSP配置信息请求成功, DSP配置信息响应数据::->" + t);

                            } catch (Throwable e) {
                                // Throwable also catches anything thrown by the callback's
                                // onLoaded, so such a failure is reported through onError as well.
                                Logger.exception("DSP_CONFIG", "<DSP配置>解析响应的DSP配置信息[" + t + "]异常.", e);
                                if(callback != null)
                                    callback.onError(-1, "DSP配置信息解析[" + t + "]异常.");
                            }
                        } else {
                            Logger.warn("DSP_CONFIG", "<DSP配置>DSP配置信息请求失败, DSP配置信息返回的数据非JSONObject类型[" + t + "].");
                            if(callback != null)
                                callback.onError(-1, "<DSP配置>DSP配置信息返回的数据非JSONObject类型[" + t + "].");
                        }
                    }

                    @Override
                    public void onComplete(Object t) {
                        // onComplete is treated as a failure, and its payload is serialized into
                        // the error text.
                        Logger.warn("DSP_CONFIG", "<DSP配置>DSP配置信息请求失败[" + t + "].");
                        if(callback != null)
                            callback.onError(-1, JsonUtils.toJsonString(t));
                    }

                    @Override
                    public void onError(String error) {
                        Logger.warn("DSP_CONFIG", "<DSP配置>DSP配置信息请求异常[" + error + "].");
                        if(callback != null)
                            callback.onError(-1, error);
                    }
                });
            }
        });

    }

    /**
     * 构建请求参数
     */
    private JSONObject buildRequestParams() {
        // Collects device and app identifiers plus SDK_VERSION, with the config list set to null.
        DspConfigRequest requestParam = new DspConfigRequest();
        requestParam.setDeviceId(DeviceInfo.getDeviceId(getContext()));
        requestParam.setAppKey(DeviceInfo.getAppKey(getContext()));
        requestParam.setSecretKey(DeviceInfo.getSecretKey(getContext()));
        requestParam.setAppId(DeviceInfo.getAppId(getContext()));
        requestParam.setSerialNumber(DeviceInfo.getSerialNumber(getContext()));
        requestParam.setAndroidId(DeviceInfo.getAndroidId(getContext()));

        requestParam.setConfigList(null);

        requestParam.setSdkVersion(AdConstants.SDK_VERSION);
        requestParam.setImei(DeviceInfo.getImei(getContext()));

        return DspConfigRequest.toJson(requestParam);
    }


    /**
     * onLoaded can receive null when earlier requests were counted but no rows are stored, and
     * each failure uses code -1.
     */
    public interface DspConfigCallback {
        void onLoaded(List<DspConfig> configList);
        void onError(int code, String error);
    }

    /**
     * 判断Dsp配置信息是否过期
     */
    public boolean isConfigExpired() {
        // After a process restart the in-memory time is zero, so the persisted timestamp is
        // restored before the check.
        if(lastLoadTime <= 0L)
            lastLoadTime = PreferenceStore.getInstance().getLong("last_load_dsp_config_time", 0L);
        // The interval checked is HALF_HOUR_MILLIS, 1,800,000 ms.
        if(TimeUtils.isExpired(lastLoadTime, getExpireInterval()))
            return true;
        return false;
    }

    private Context getContext() {
        // When DspAdManager has no context yet, this returns null and loadConfig reports the error
        // through onError.
        return DspAdManager.getInstance().getContext();
    }

    private long getExpireInterval() {
        return AdConstants.HALF_HOUR_MILLIS;
    }
}
