/*
 * Collects identifiers through setters and turns them into one flat JSON object with toJson.
 * Fields left unset are null, and org.json drops a key put with null, so they are absent from the
 * output rather than written as null.
 */
package com.zz.sdk.core.common.config.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app identifiers sent with a full config request.
 */
public class DspConfigRequest {

    private String deviceId;
    private String appKey;
    private String secretKey;
    private String appId;
    private String serialNumber;
    private String androidId;
    /**
     * A raw List whose elements go into the JSONArray as they are.
     */
    private List configList;
    private String sdkVersion;
    private String imei;

    /**
     * A null request throws NullPointerException on the first field read.
     */
    public static JSONObject toJson(DspConfigRequest request) {
        JSONObject json = new JSONObject();
        try {
            // configList becomes a JSONArray only when set; when it is null, the key is left out.
            json.put("deviceId", request.deviceId).put("appKey", request.appKey).put("secretKey", request.secretKey)
                    .put("appId", request.appId).put("serialNumber", request.serialNumber)
                    .put("androidId", request.androidId).put("sdkVersion", request.sdkVersion)
                    .put("imei", request.imei)
                    .put("configList", request.configList != null ? new JSONArray(request.configList) : null);
        } catch (JSONException e) {
            // put throws only for non-finite numbers, and every value here is a String or a
            // JSONArray, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setConfigList(List configList) {
        this.configList = configList;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
