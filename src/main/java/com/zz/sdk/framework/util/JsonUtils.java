/*
 * Null-tolerant static helpers around org.json and text: each returns null (or the given default)
 * for a null or unusable input instead of throwing, so callers can chain lookups on optional
 * objects.
 */
package com.zz.sdk.framework.util;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * JSON读取与数据转换工具: lookups that never throw, and string, number and JSON conversions.
 */
public class JsonUtils {

    /** The value as text; null when the object is null or the key is missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        // isNull is true for a missing key as well as for JSON null, so both give null rather than
        // whatever optString would fall back to.
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static Object getValue(JSONObject json, String key) {
        return json == null ? null : json.opt(key);
    }

    /** JSON text of a JSONObject (maps, collections and arrays are wrapped first); null gives null. */
    public static String toJsonString(Object obj) {
        // JSONObject.wrap returns null for a value it cannot wrap, and String.valueOf turns that
        // into the text null.
        return obj == null ? null : String.valueOf(JSONObject.wrap(obj));
    }

    /** The text of a value; null gives null. */
    public static String asString(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    public static String toStringValue(Object obj) {
        return asString(obj);
    }

    public static String join(List<String> list, String separator) {
        return list == null ? null : TextUtils.join(separator, list);
    }

    /** Truncates to int; NaN or infinity gives the default. */
    public static int toInt(float value, int defaultValue) {
        // Example: 3.9f gives 3 and -3.9f gives -3; values beyond the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE through the cast.
        return Float.isNaN(value) || Float.isInfinite(value) ? defaultValue : (int) value;
    }

    /** The URL text of a Uri, the form download records are stored and looked up by. */
    public static String toUrl(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    public static String encode(JSONObject json) {
        return json == null ? null : json.toString();
    }
}
