package com.zz.sdk.framework.util;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 数据转换工具: string, number and JSON conversions.
 */
public class JsonUtils2 {

    /** The text of a value; null gives null. */
    public static String asString(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    public static String toStringValue(Object obj) {
        return asString(obj);
    }

    public static String toJsonString(Object obj) {
        return JsonUtils.toJsonString(obj);
    }

    public static String join(List<String> list, String separator) {
        return list == null ? null : TextUtils.join(separator, list);
    }

    /** Truncates to int; NaN or infinity gives the default. */
    public static int toInt(float value, int defaultValue) {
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
