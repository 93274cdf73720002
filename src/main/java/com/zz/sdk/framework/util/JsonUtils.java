package com.zz.sdk.framework.util;

import org.json.JSONObject;

/**
 * JSON读取工具: lookups that never throw.
 */
public class JsonUtils {

    /** The value as text; null when the object is null or the key is missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static Object getValue(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    /** JSON text of a JSONObject (maps, collections and arrays are wrapped first); null gives null. */
    public static String toJsonString(Object obj) {
        return obj == null ? null : String.valueOf(JSONObject.wrap(obj));
    }
}
