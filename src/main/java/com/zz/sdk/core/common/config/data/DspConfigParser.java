/*
 * Turns the config server's JSON answer into DspConfig objects and then passes the whole list to
 * ConfigDatabase.replaceAll. Parsing finishes before anything is written, so a bad entry leaves
 * the stored configs untouched.
 */
package com.zz.sdk.core.common.config.data;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.database.dao.ConfigDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the config server's answer and stores its configs, replacing the stored ones.
 * Format: {"data":[{"groupId":0,"configId":"..","dspId":"dsp_..","adSlotId":"..",
 * "placementId":"..","adType":4,"materialType":0,"priority":10,"weight":30,
 * "displayPeriod":"00:00-23:59","requestParams":{"req_url":"..",...}}, ...]}
 * (see DspConfig.fromJson; dspId and adType are required).
 */
public class DspConfigParser {

    /**
     * Throws when the answer has no config list or a config misses a required field; nothing is
     * stored then.
     */
    public static List<DspConfig> parse(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("data");
        // An empty data array yields an empty list, which still goes to replaceAll.
        List<DspConfig> configs = new ArrayList<DspConfig>();
        for (int i = 0; i < array.length(); i++) {
            configs.add(DspConfig.fromJson(array.getJSONObject(i)));
        }
        ConfigDatabase database = ConfigDatabase.getInstance();
        // ConfigDatabase has no instance before DspAdManager.init. The list parsed so far is then
        // lost with the exception.
        if (database == null) {
            throw new IllegalStateException("DspAdManager is not initialised");
        }
        database.replaceAll(configs);
        return configs;
    }
}
