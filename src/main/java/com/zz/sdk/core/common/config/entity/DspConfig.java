/*
 * Carries one config between the config server, ConfigDatabase and the ad request code. fromJson
 * reads the server or stored form, and toJson writes it back with the same keys. isInDisplayPeriod
 * tests the current local time against displayPeriod. compareTo orders configs so a sorted list
 * starts with the highest priority.
 */
package com.zz.sdk.core.common.config.entity;

import com.zz.sdk.core.common.database.dao.ConfigDatabase;
import com.zz.sdk.core.common.model.request.RequestParams;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One DSP config: which DSP serves which ad type for an ad group, with its priority, weight,
 * display period and request parameters. Sorts by descending priority.
 */
public class DspConfig implements Comparable<DspConfig>, Serializable {

    private long groupId;
    private String configId;
    /** The DSP id (AdConstants.DSP_ID_*). */
    private String dspId;
    private String adSlotId;
    private String placementId;
    /** 1 banner, 2 screen/interstitial, 3 splash, 4 native. */
    private int adType;
    /** 0 means: the ad type. */
    private int materialType;
    private int priority;
    private int weight;
    /** "HH:mm-HH:mm[,HH:mm-HH:mm...]"; empty means always. */
    private String displayPeriod;
    private boolean preAd;
    private String showId;
    private RequestParams requestParams = new RequestParams();
    /**
     * matchFlag, rangeStart and rangeEnd are never read from or written to JSON. They are set only
     * through setters and appear only in toString.
     */
    private int matchFlag;
    private int rangeStart;
    private int rangeEnd;

    /**
     * Reads the stored configs of an ad group (null before DspAdManager.init gave a context).
     */
    public static List<DspConfig> queryByGroupId(long groupId) {
        ConfigDatabase database = ConfigDatabase.getInstance();
        return database != null ? database.queryByGroupId(groupId) : null;
    }

    /**
     * Builds a config from its JSON form (the config server's and the store's format).
     */
    public static DspConfig fromJson(JSONObject json) throws JSONException {
        DspConfig config = new DspConfig();
        config.groupId = json.optLong("groupId");
        // The null fallback keeps a missing configId null. The other optString fields become empty
        // strings when missing.
        config.configId = json.optString("configId", null);
        // getString and getInt throw JSONException when dspId or adType is missing, which aborts
        // the whole parse.
        config.dspId = json.getString("dspId");
        config.adSlotId = json.optString("adSlotId");
        config.placementId = json.optString("placementId");
        config.adType = json.getInt("adType");
        config.materialType = json.optInt("materialType");
        config.priority = json.optInt("priority");
        // A missing weight defaults to 1, not 0, so a config without one still has a non-zero
        // weight.
        config.weight = json.optInt("weight", 1);
        config.displayPeriod = json.optString("displayPeriod");
        config.preAd = json.optBoolean("preAd");
        config.showId = json.optString("showId");
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jsonParams = json.optJSONObject("requestParams");
        // A missing requestParams, or one that is not an object, leaves an empty map rather than
        // no map.
        if (jsonParams != null) {
            for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, jsonParams.getString(key));
            }
        }
        config.requestParams.setParams(params);
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key when it is put with a null value, so a null configId or dspId
            // is left out of the output rather than written as null.
            json.put("groupId", groupId).put("configId", configId).put("dspId", dspId)
                    .put("adSlotId", adSlotId).put("placementId", placementId).put("adType", adType)
                    .put("materialType", materialType).put("priority", priority).put("weight", weight)
                    .put("displayPeriod", displayPeriod).put("preAd", preAd).put("showId", showId)
                    .put("requestParams", new JSONObject(getRequestParams().getParams()));
        } catch (JSONException e) {
            // put throws only for non-finite numbers, which none of these int, long, boolean,
            // String or object fields can hold. The checked exception is therefore rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * True when the period is empty or now (local time, minute precision) falls in one of its
     * ranges; a range whose end is before its start runs over midnight. A malformed range never
     * matches.
     */
    public boolean isInDisplayPeriod() {
        if (displayPeriod == null || displayPeriod.trim().length() == 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // Minutes since midnight; for example, 14:30 gives 870.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (String range : displayPeriod.split(",")) {
            // Each range must split into exactly two parts, so "08:00" and "08:00-12:00-13:00" are
            // skipped.
            String[] ends = range.trim().split("-");
            if (ends.length != 2) {
                continue;
            }
            int start = toMinutes(ends[0]), end = toMinutes(ends[1]);
            if (start < 0 || end < 0) {
                continue;
            }
            // Example: "22:00-06:00" gives start 1320 and end 360. At 23:10 (1390), minute >=
            // start matches; at 05:00 (300), minute <= end matches; at 12:00 (720), neither does.
            // Both ends are inclusive.
            if (start <= end ? (start <= minute && minute <= end) : (minute >= start || minute <= end)) {
                return true;
            }
        }
        return false;
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        try {
            // m is -1 when there is no colon. An empty part such as the hour in ":30" makes
            // parseInt throw, which also yields -1.
            int h = Integer.parseInt(parts[0]), m = parts.length == 2 ? Integer.parseInt(parts[1]) : -1;
            // Single-digit parts are accepted, so "8:5" gives 485. "24:00" and "12:60" give -1.
            return parts.length == 2 && h >= 0 && h < 24 && m >= 0 && m < 60 ? h * 60 + m : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Higher priority first.
     */
    @Override
    public int compareTo(DspConfig another) {
        // The operands are swapped so a larger priority sorts first, for example 10 before 5. A
        // null other makes this config sort ahead of it.
        return another == null ? -1 : Integer.valueOf(another.priority).compareTo(priority);
    }

    public long getGroupId() {
        return groupId;
    }

    public String getConfigId() {
        return configId;
    }

    public String getDspId() {
        return dspId;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getMaterialType() {
        // A materialType of 0 or less falls back to adType; for example, a native config (4) with
        // no materialType reports 4.
        return materialType > 0 ? materialType : adType;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    public String getDisplayPeriod() {
        return displayPeriod;
    }

    public void setPreAd(boolean preAd) {
        this.preAd = preAd;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        // A null argument is replaced with an empty RequestParams, so getRequestParams never
        // returns null.
        this.requestParams = requestParams != null ? requestParams : new RequestParams();
    }

    public void setMatchFlag(int matchFlag) {
        this.matchFlag = matchFlag;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    @Override
    public String toString() {
        return "DspConfig" + toJson() + "[matchFlag=" + matchFlag + ", range=" + rangeStart + "-" + rangeEnd + "]";
    }
}
