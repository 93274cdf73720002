/*
 * Each public report method picks a node type string and, when the ad has one, the tracking URL
 * list for that event, then calls the private report method. Events with no tracking list, such as
 * load, receive, deep link, secondary request and resource download, only record the node. Load
 * start and load failure can build a minimal ad entity from the DspConfig when no ad exists yet.
 */
package com.zz.sdk.core.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.database.dao.StatDatabase;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.net.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tracking reports: each report sends the ad's matching tracking URLs (GET, async) and records one
 * stat node for the ad in StatDatabase, which DspStatUploader uploads later. Also the URL helpers
 * the response parsers use.
 */
public class UrlUtils {

    /** The URL with its %-escapes decoded. */
    public static String decode(String url) {
        // Uri.decode turns escapes like %20 into a space. A null input returns null, so callers
        // can pass optional fields directly.
        return url == null ? null : Uri.decode(url);
    }

    /** The non-empty URLs of the list, decoded; null for null. */
    public static List<String> wrapUrls(List<String> urls) {
        // A null input gives null rather than an empty list, so callers can tell an absent list
        // from an empty one.
        if (urls == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (String url : urls) {
            // Null and empty entries are dropped, and the rest are decoded. For example, ["a%2Fb",
            // "", null] gives ["a/b"].
            if (!TextUtils.isEmpty(url)) {
                result.add(decode(url));
            }
        }
        return result;
    }

    /** The map as "key=value&key=value"; empty for null. */
    public static String toParamString(Map<String, Integer> params) {
        StringBuilder buf = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                // The "&" is added only once the buffer holds something, so {a=1, b=2} gives
                // a=1&b=2 in the map's iteration order. Keys and values are not URL-encoded, and a
                // null value prints as null.
                buf.append(buf.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return buf.toString();
    }

    public static void reportShow(Context context, ZZAdEntity ad) {
        // A null ad passes null urls, and report then returns at once, so every report method does
        // nothing for a null ad.
        report(context, ad, "SHOW", ad == null ? null : ad.getEventShowUrlList());
    }

    public static void reportClick(Context context, ZZAdEntity ad) {
        report(context, ad, "CLICK", ad == null ? null : ad.getEventClickUrlList());
    }

    public static void reportDeepLinkOpened(Context context, ZZAdEntity ad) {
        // This event has no tracking list on the ad, so only the stat node is recorded.
        report(context, ad, "DEEPLINK_OPEN", null);
    }

    public static void reportClickSuccess(Context context, ZZAdEntity ad) {
        report(context, ad, "CLICK_SUCCESS", null);
    }

    /** The ad's app is already installed and is being opened. */
    public static void reportInstalled(Context context, ZZAdEntity ad) {
        report(context, ad, "OPEN", ad == null ? null : ad.getEventOpenUrlList());
    }

    public static void reportDownloadStart(Context context, ZZAdEntity ad) {
        report(context, ad, "BEGIN_DOWNLOAD", ad == null ? null : ad.getEventStartDownloadUrlList());
    }

    public static void reportDownloadSuccess(Context context, ZZAdEntity ad) {
        report(context, ad, "DOWNLOAD", ad == null ? null : ad.getEventDownloadSuccessUrlList());
    }

    /** sendUrls: whether the start-install tracking URLs are sent along with the recorded node. */
    public static void reportInstallStart(Context context, ZZAdEntity ad, boolean sendUrls) {
        // With sendUrls false the node is still recorded, so the event is counted but no
        // start-install URL is requested.
        report(context, ad, "INSTALL_START", ad == null || !sendUrls ? null : ad.getEventStartInstallUrlList());
    }

    public static void reportInstallFailed(Context context, ZZAdEntity ad) {
        report(context, ad, "INSTALL_FAILED", ad == null ? null : ad.getEventInstallFaildUrlList());
    }

    public static void reportInstallComplete(Context context, ZZAdEntity ad) {
        report(context, ad, "INSTALL", ad == null ? null : ad.getEventInstallSuccessUrlList());
    }

    public static void reportAppOpened(Context context, ZZAdEntity ad) {
        report(context, ad, "ACTIVE", ad == null ? null : ad.getEventActiveUrlList());
    }

    public static void reportSecondaryRequest(Context context, ZZAdEntity ad) {
        report(context, ad, "SECONDARY_REQUEST", null);
    }

    public static void reportSecondarySuccess(Context context, ZZAdEntity ad) {
        report(context, ad, "SECONDARY_SUCCESS", null);
    }

    public static void reportSecondaryFailed(Context context, ZZAdEntity ad) {
        report(context, ad, "SECONDARY_FAILED", null);
    }

    /** Records the request to the config's DSP, for an ad entity made from the config and group. */
    public static void reportLoadStart(Context context, DspConfig config, int groupType, long groupId) {
        // A null config makes configAd return null, so nothing is recorded.
        report(context, configAd(config, groupType, groupId), "LOAD_START", null);
    }

    public static void reportAdLoaded(Context context, ZZAdEntity ad) {
        report(context, ad, "LOADED", null);
    }

    /** Without an ad the node is recorded for an ad entity made from the config. */
    public static void reportLoadFailed(Context context, ZZAdEntity ad, DspConfig config) {
        // The entity built here gets group type 0 and group id 0, so these nodes carry no group
        // information.
        report(context, ad != null ? ad : configAd(config, 0, 0L), "LOAD_FAILED", null);
    }

    public static void reportAdReceived(Context context, ZZAdEntity ad) {
        report(context, ad, "RECEIVED", null);
    }

    public static void reportResDownloaded(Context context, ZZAdEntity ad) {
        report(context, ad, "RES_DOWNLOADED", null);
    }

    public static void reportResDownloadFailed(Context context, ZZAdEntity ad) {
        report(context, ad, "RES_FAILED", null);
    }

    /** reason: the cause when known, appended to the node type. */
    public static void reportResDownloadStopped(Context context, ZZAdEntity ad, Object reason) {
        // The reason becomes part of the type through string concatenation. For example, a reason
        // of 404 gives "RES_STOPPED:404".
        report(context, ad, reason == null ? "RES_STOPPED" : "RES_STOPPED:" + reason, null);
    }

    /**
     * Only the config, group type and group id are set on the new entity. No other field is set
     * here.
     */
    private static ZZAdEntity configAd(DspConfig config, int groupType, long groupId) {
        if (config == null) {
            return null;
        }
        ZZAdEntity ad = new ZZAdEntity();
        ad.setDspConfigInfo(config);
        ad.setGroupType(groupType);
        ad.setGroupId(groupId);
        return ad;
    }

    private static void report(Context context, ZZAdEntity ad, String type, List<String> urls) {
        // A null ad skips both the URL requests and the database insert.
        if (ad == null) {
            return;
        }
        // A null context skips only the network requests. The node is still inserted, so the stat
        // count does not depend on having a context.
        if (context != null && urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    // One request per non-empty URL, with no result handling here.
                    HttpHelper.requestWithParams(context, null, url, null, false, null);
                }
            }
        }
        // One node per call, inserted after the requests are issued and without waiting for them.
        StatDatabase.getInstance().insert(ad, type);
    }
}
