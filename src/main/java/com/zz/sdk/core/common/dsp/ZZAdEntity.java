/*
 * Carries one DSP ad through the SDK: its content and links, the tracking URL lists for each
 * event, its DspConfig, display style and click details, and the state of its resource download.
 * viewType drives most behaviour. Its range picks native, banner, interstitial or splash, and its
 * last digit picks the content kind used by isValidAd, downloadAdResource and the isShow checks.
 * generateJsonObjectToDB and parseJsonObjectForDB turn the entity into JSON and back for download
 * records and stat rows.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.framework.util.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parsed DSP ad: content, links, tracking URL lists, its DSP config, display style (viewType),
 * click information and the state of its resource download.
 * viewType bands: 1-4 native, 21-24 banner, 41-44 interstitial, 61-64 splash; last digit 1 image,
 * 2 icon/image + text, 3 text, 4 html.
 */
public class ZZAdEntity implements Serializable {

    /** Resource download status: 0 none, 1 running, 2 done, 3 failed, 4 stopped. */
    public static final int RES_NONE = 0, RES_LOADING = 1, RES_DONE = 2, RES_FAILED = 3, RES_STOPPED = 4;

    private String adId;
    private String title;
    private String desc;
    private String imgUrl;
    private String iconUrl;
    private String html;
    private String clickText;
    /**
     * width, height and versionCode use -1 for unknown; parseJsonObjectForDB uses the same -1 when
     * the key is missing.
     */
    private int width = -1;
    private int height = -1;
    private int versionCode = -1;
    private String packageName;
    private String detailUrl;
    private String deepLink;
    private String downloadUrl;
    private String downClickId;
    private int actionType;
    private DspConfig dspConfigInfo;
    private String adxDspId;
    private String subDspId;
    private String subDspAppId;
    private int groupType;
    private long groupId;
    private int viewType;
    /**
     * Copied when set; written as a JSON object and rebuilt key by key by parseJsonObjectForDB.
     */
    private HashMap<String, Integer> clickCoordinatesMap;
    private long eventTime;
    /**
     * Shown size divided by source size on each axis, 1 when unknown; set by setAdZoomScale.
     */
    private float zoomScaleX = 1f;
    private float zoomScaleY = 1f;
    /** Click info: 1 text, 2 image, 3 image and text, 6 html. */
    private int clickType;
    private int clickSrcWidth;
    private int clickSrcHeight;
    private int clickAdWidth;
    private int clickAdHeight;
    private String clickResUrl;
    private String clickResPath;
    /**
     * One tracking URL list per event; null means no list was given, and a null list is left out
     * of the stored JSON.
     */
    private ArrayList<String> eventShowUrlList;
    private ArrayList<String> eventClickUrlList;
    private ArrayList<String> eventOpenUrlList;
    private ArrayList<String> eventStartDownloadUrlList;
    private ArrayList<String> eventDownloadSuccessUrlList;
    private ArrayList<String> eventInstallSuccessUrlList;
    private ArrayList<String> eventActiveUrlList;
    private ArrayList<String> eventStartInstallUrlList;
    private ArrayList<String> eventInstallFaildUrlList;

    /**
     * volatile because recycle can set these from another thread while downloadAdResource runs,
     * and each side must see the other's latest write on its next read.
     */
    private volatile boolean isStopResDownload;
    private volatile int resDownloadStatus = RES_NONE;

    /**
     * The entity as stored in the database (DownloadInfo, stat records); parseJsonObjectForDB is its
     * inverse. Download state and the loaded bitmap are not stored.
     */
    public static JSONObject generateJsonObjectToDB(ZZAdEntity ad) {
        // A null entity gives null, not an empty object.
        if (ad == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value stores nothing, so null strings and lists are
            // absent from the JSON and come back as null through optString and optJSONArray.
            json.put("adId", ad.adId).put("title", ad.title).put("desc", ad.desc).put("imgUrl", ad.imgUrl)
                    .put("iconUrl", ad.iconUrl).put("html", ad.html).put("clickText", ad.clickText)
                    .put("width", ad.width).put("height", ad.height).put("versionCode", ad.versionCode)
                    .put("packageName", ad.packageName).put("detailUrl", ad.detailUrl).put("deepLink", ad.deepLink)
                    .put("downloadUrl", ad.downloadUrl).put("downClickId", ad.downClickId)
                    .put("actionType", ad.actionType).put("adxDspId", ad.adxDspId).put("subDspId", ad.subDspId)
                    .put("subDspAppId", ad.subDspAppId).put("groupType", ad.groupType).put("groupId", ad.groupId)
                    .put("viewType", ad.viewType).put("eventTime", ad.eventTime)
                    .put("zoomScaleX", ad.zoomScaleX).put("zoomScaleY", ad.zoomScaleY)
                    .put("clickType", ad.clickType).put("clickSrcWidth", ad.clickSrcWidth)
                    .put("clickSrcHeight", ad.clickSrcHeight).put("clickAdWidth", ad.clickAdWidth)
                    .put("clickAdHeight", ad.clickAdHeight).put("clickResUrl", ad.clickResUrl)
                    .put("clickResPath", ad.clickResPath)
                    .put("eventShowUrlList", toJson(ad.eventShowUrlList))
                    .put("eventClickUrlList", toJson(ad.eventClickUrlList))
                    .put("eventOpenUrlList", toJson(ad.eventOpenUrlList))
                    .put("eventStartDownloadUrlList", toJson(ad.eventStartDownloadUrlList))
                    .put("eventDownloadSuccessUrlList", toJson(ad.eventDownloadSuccessUrlList))
                    .put("eventInstallSuccessUrlList", toJson(ad.eventInstallSuccessUrlList))
                    .put("eventActiveUrlList", toJson(ad.eventActiveUrlList))
                    .put("eventStartInstallUrlList", toJson(ad.eventStartInstallUrlList))
                    .put("eventInstallFaildUrlList", toJson(ad.eventInstallFaildUrlList));
            // The coordinate map and the config are written only when present, so parsing leaves
            // them null when the keys are absent.
            if (ad.clickCoordinatesMap != null) {
                json.put("clickCoordinatesMap", new JSONObject(ad.clickCoordinatesMap));
            }
            if (ad.dspConfigInfo != null) {
                json.put("dspConfigInfo", ad.dspConfigInfo.toJson());
            }
        } catch (JSONException e) {
            // put rejects non-finite doubles, such as a NaN zoom scale; the exception is wrapped
            // as an unchecked one so callers need not catch it.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Rebuilds an entity from generateJsonObjectToDB's output; null when the data does not parse.
     */
    public static ZZAdEntity parseJsonObjectForDB(JSONObject json) {
        // A null JSON gives null, as does any input that fails to parse, so callers such as
        // DownloadInfo.getAdEntity must check the result.
        if (json == null) {
            return null;
        }
        try {
            ZZAdEntity ad = new ZZAdEntity();
            // viewType is the one required key: without it getInt throws and the whole entity
            // parses to null.
            ad.viewType = json.getInt("viewType");
            ad.adId = json.optString("adId", null);
            ad.title = json.optString("title", null);
            ad.desc = json.optString("desc", null);
            ad.imgUrl = json.optString("imgUrl", null);
            ad.iconUrl = json.optString("iconUrl", null);
            ad.html = json.optString("html", null);
            ad.clickText = json.optString("clickText", null);
            // The defaults match the field initialisers, so a missing key leaves the value a new
            // entity would have.
            ad.width = json.optInt("width", -1);
            ad.height = json.optInt("height", -1);
            ad.versionCode = json.optInt("versionCode", -1);
            ad.packageName = json.optString("packageName", null);
            ad.detailUrl = json.optString("detailUrl", null);
            ad.deepLink = json.optString("deepLink", null);
            ad.downloadUrl = json.optString("downloadUrl", null);
            ad.downClickId = json.optString("downClickId", null);
            ad.actionType = json.optInt("actionType");
            ad.adxDspId = json.optString("adxDspId", null);
            ad.subDspId = json.optString("subDspId", null);
            ad.subDspAppId = json.optString("subDspAppId", null);
            ad.groupType = json.optInt("groupType");
            ad.groupId = json.optLong("groupId");
            ad.eventTime = json.optLong("eventTime");
            ad.zoomScaleX = (float) json.optDouble("zoomScaleX", 1);
            ad.zoomScaleY = (float) json.optDouble("zoomScaleY", 1);
            ad.clickType = json.optInt("clickType");
            ad.clickSrcWidth = json.optInt("clickSrcWidth");
            ad.clickSrcHeight = json.optInt("clickSrcHeight");
            ad.clickAdWidth = json.optInt("clickAdWidth");
            ad.clickAdHeight = json.optInt("clickAdHeight");
            ad.clickResUrl = json.optString("clickResUrl", null);
            ad.clickResPath = json.optString("clickResPath", null);
            ad.eventShowUrlList = toList(json.optJSONArray("eventShowUrlList"));
            ad.eventClickUrlList = toList(json.optJSONArray("eventClickUrlList"));
            ad.eventOpenUrlList = toList(json.optJSONArray("eventOpenUrlList"));
            ad.eventStartDownloadUrlList = toList(json.optJSONArray("eventStartDownloadUrlList"));
            ad.eventDownloadSuccessUrlList = toList(json.optJSONArray("eventDownloadSuccessUrlList"));
            ad.eventInstallSuccessUrlList = toList(json.optJSONArray("eventInstallSuccessUrlList"));
            ad.eventActiveUrlList = toList(json.optJSONArray("eventActiveUrlList"));
            ad.eventStartInstallUrlList = toList(json.optJSONArray("eventStartInstallUrlList"));
            ad.eventInstallFaildUrlList = toList(json.optJSONArray("eventInstallFaildUrlList"));
            JSONObject map = json.optJSONObject("clickCoordinatesMap");
            if (map != null) {
                ad.clickCoordinatesMap = new HashMap<String, Integer>();
                for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // getInt throws for a value that cannot be read as an int, which turns the
                    // whole parse into null.
                    ad.clickCoordinatesMap.put(key, map.getInt(key));
                }
            }
            JSONObject config = json.optJSONObject("dspConfigInfo");
            // DspConfig.fromJson rebuilds the config that generateJsonObjectToDB wrote with
            // DspConfig.toJson.
            ad.dspConfigInfo = config != null ? DspConfig.fromJson(config) : null;
            return ad;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * new JSONArray(list) keeps the element order, so the lists come back in the same order.
     */
    private static JSONArray toJson(List<String> list) {
        return list != null ? new JSONArray(list) : null;
    }

    /**
     * Each element is read with getString, so numbers come back as their text; a null array gives
     * null rather than an empty list, which keeps the difference generateJsonObjectToDB wrote.
     */
    private static ArrayList<String> toList(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Copies the list so later changes to the caller's list do not reach the entity; null stays
     * null.
     */
    private static ArrayList<String> copy(List<String> list) {
        return list != null ? new ArrayList<String>(list) : null;
    }

    /**
     * Synchronous: loads the ad's image (the icon for icon-and-text styles) into the bitmap cache.
     * Text and html styles need no resource. The status ends as RES_DONE, RES_FAILED or
     * RES_STOPPED. The width and height are not needed: the cache keeps the image as served.
     */
    public void downloadAdResource(Context context, long width, long height) {
        // The last digit of viewType gives the content kind: for example, 22 gives 2 (icon and
        // text) and 41 gives 1 (image).
        int kind = viewType % 10;
        // Text and html need no download, so they report done even when a stop was already
        // requested.
        if (kind == 3 || kind == 4) {
            resDownloadStatus = RES_DONE;
            return;
        }
        // A stop requested before the call skips the download entirely.
        if (isStopResDownload) {
            resDownloadStatus = RES_STOPPED;
            return;
        }
        // Example: viewType 22 with an icon URL loads the icon and without one loads the image;
        // viewType 41 always loads imgUrl.
        String url = kind == 2 && !TextUtils.isEmpty(iconUrl) ? iconUrl : imgUrl;
        // No context, or no URL to load, counts as failure rather than done; an image ad with no
        // imgUrl is one such case.
        if (context == null || TextUtils.isEmpty(url)) {
            resDownloadStatus = RES_FAILED;
            return;
        }
        resDownloadStatus = RES_LOADING;
        // The load runs on the calling thread and blocks it until the bitmap arrives or fails; the
        // cache path is derived from the same URL.
        Bitmap bitmap = BitmapUtils.loadBitmap(context, url, BitmapUtils.getCachePath(context, url));
        // Checked again after the load because recycle may have run in the meantime; a stopped
        // download reports RES_STOPPED even if the bitmap arrived.
        if (isStopResDownload) {
            resDownloadStatus = RES_STOPPED;
            return;
        }
        resDownloadStatus = bitmap != null ? RES_DONE : RES_FAILED;
    }

    /**
     * Stops a running resource download (for ads that will not be shown).
     */
    public void recycle() {
        isStopResDownload = true;
        // A finished download stays RES_DONE, so callers still treat its resource as ready.
        if (resDownloadStatus != RES_DONE) {
            resDownloadStatus = RES_STOPPED;
        }
    }

    /**
     * True when the ad has the content its view type needs: image URL for image styles, an image or
     * icon with a title or description for icon-and-text, a title or description for text, html for
     * html.
     */
    public boolean isValidAd(Context context) {
        // context is not used; the result depends only on the last digit of viewType and on the
        // content fields.
        boolean hasText = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc);
        switch (viewType % 10) {
            case 1:
                return !TextUtils.isEmpty(imgUrl);
            case 2:
                return hasText && (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(iconUrl));
            case 3:
                return hasText;
            case 4:
                return !TextUtils.isEmpty(html);
            // Last digits 0 and 5 to 9 have no content kind, so for example viewType 25 is never
            // valid.
            default:
                return false;
        }
    }

    /**
     * Whether the ad's app (packageName) is installed on the device.
     */
    public boolean isInstalled(Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case returns false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scale from the source image size to the size the ad is shown at.
     */
    public void setAdZoomScale(int srcWidth, int srcHeight, int adWidth, int adHeight) {
        // Example: a 300-pixel-wide source shown at 600 gives zoomScaleX 2.0; any zero or negative
        // size gives 1 and avoids a division by zero.
        zoomScaleX = srcWidth > 0 && adWidth > 0 ? adWidth / (float) srcWidth : 1f;
        zoomScaleY = srcHeight > 0 && adHeight > 0 ? adHeight / (float) srcHeight : 1f;
    }

    /**
     * What was shown: type (1 text, 2 image, 3 image and text, 6 html), source and shown sizes, and
     * the resource URL and cache path (both may be null).
     */
    public void setClickInfo(int type, int srcWidth, int srcHeight, int adWidth, int adHeight, String resUrl, String resPath) {
        // Stored as given and written out by generateJsonObjectToDB; nothing here checks the
        // sizes.
        clickType = type;
        clickSrcWidth = srcWidth;
        clickSrcHeight = srcHeight;
        clickAdWidth = adWidth;
        clickAdHeight = adHeight;
        clickResUrl = resUrl;
        clickResPath = resPath;
    }

    /**
     * Maps viewType to the lower bound of its range, for example 43 to 40 and 62 to 60; a value
     * outside every range, such as 0 or 25, gives -1, so every isXxx check below is false for it.
     */
    private int band() {
        return viewType >= 1 && viewType <= 4 ? 0 : viewType >= 21 && viewType <= 24 ? 20
                : viewType >= 41 && viewType <= 44 ? 40 : viewType >= 61 && viewType <= 64 ? 60 : -1;
    }

    public boolean isNativeAd() {
        return band() == 0;
    }

    public boolean isBannerAd() {
        return band() == 20;
    }

    /**
     * Native and banner ads share the banner display path, so the isShowBanner checks below accept
     * both ranges.
     */
    public boolean isShowBanner() {
        return isNativeAd() || isBannerAd();
    }

    public boolean isShowInterstitial() {
        return band() == 40;
    }

    public boolean isOpeningAd() {
        return band() == 60;
    }

    /**
     * Example: 21 and 1 are both banner images; 41 is not, because the range check fails first.
     */
    public boolean isShowBannerImage() {
        return isShowBanner() && viewType % 10 == 1;
    }

    public boolean isShowBannerImageAndText() {
        return isShowBanner() && viewType % 10 == 2;
    }

    public boolean isShowBannerText() {
        return isShowBanner() && viewType % 10 == 3;
    }

    public boolean isShowBannerHtml() {
        return isShowBanner() && viewType % 10 == 4;
    }

    /**
     * These interstitial checks list exact values and also accept the splash range: 41 and 61 both
     * count as image interstitials.
     */
    public boolean isShowInterstitialImage() {
        return viewType == 41 || viewType == 61;
    }

    public boolean isShowInterstitialImageAndText() {
        return viewType == 42 || viewType == 62;
    }

    /**
     * There is no text variant here, so 43 and 63 match none of the three interstitial checks.
     */
    public boolean isShowInterstitialHtml() {
        return viewType == 44 || viewType == 64;
    }

    /** The ad type of the ad's config: 1 banner, 2 screen, 3 splash, 4 native (0 without config). */
    public int getDspType() {
        return dspConfigInfo != null ? dspConfigInfo.getAdType() : 0;
    }

    public int getAdType() {
        return getDspType();
    }

    /**
     * null when the ad has no DspConfig.
     */
    public String getDspId() {
        return dspConfigInfo != null ? dspConfigInfo.getDspId() : null;
    }

    /**
     * Part of StatDatabase's ad key; without a config it is null and the key starts with the text
     * null.
     */
    public String getConfigId() {
        return dspConfigInfo != null ? dspConfigInfo.getConfigId() : null;
    }

    public void setDspConfigInfo(DspConfig dspConfigInfo) {
        this.dspConfigInfo = dspConfigInfo;
    }

    public boolean isStopResDownload() {
        return isStopResDownload;
    }

    /**
     * Setting false does not reset resDownloadStatus; the next downloadAdResource call sets the
     * status again.
     */
    public void setIsStopResDownload(boolean isStopResDownload) {
        this.isStopResDownload = isStopResDownload;
    }

    /**
     * One of the RES_ constants; RES_NONE until downloadAdResource or recycle first runs.
     */
    public int getResDownloadStatus() {
        return resDownloadStatus;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getClickText() {
        return clickText;
    }

    public void setClickText(String clickText) {
        this.clickText = clickText;
    }

    public int getWidth() {
        return width;
    }

    /** null (unknown) is kept as -1. */
    public void setWidth(Integer width) {
        this.width = width != null ? width : -1;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height != null ? height : -1;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * DownloadManager overwrites this with the downloaded APK's package name before it reports
     * download success.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * DownloadManager saves this value as the download record's URL, and that URL then keys
     * packageNameMap.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownClickId() {
        return downClickId;
    }

    public void setDownClickId(String downClickId) {
        this.downClickId = downClickId;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getAdxDspId() {
        return adxDspId;
    }

    public String getSubDspId() {
        return subDspId;
    }

    public String getSubDspAppId() {
        return subDspAppId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * Part of StatDatabase's ad key, together with the config id, ad id and group type.
     */
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns the stored map itself, so changes made by the caller alter the entity.
     */
    public Map<String, Integer> getClickCoordinatesMap() {
        return clickCoordinatesMap;
    }

    /**
     * Copied into a new HashMap, so later changes to the argument do not reach the entity.
     */
    public void setClickCoordinatesMap(Map<String, Integer> clickCoordinatesMap) {
        this.clickCoordinatesMap = clickCoordinatesMap != null ? new HashMap<String, Integer>(clickCoordinatesMap) : null;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * The list getters return the stored list itself, not a copy, unlike the setters, which copy.
     */
    public List<String> getEventShowUrlList() {
        return eventShowUrlList;
    }

    public void setEventShowUrlList(List<String> list) {
        eventShowUrlList = copy(list);
    }

    public List<String> getEventClickUrlList() {
        return eventClickUrlList;
    }

    public void setEventClickUrlList(List<String> list) {
        eventClickUrlList = copy(list);
    }

    public List<String> getEventOpenUrlList() {
        return eventOpenUrlList;
    }

    public void setEventOpenUrlList(List<String> list) {
        eventOpenUrlList = copy(list);
    }

    public List<String> getEventStartDownloadUrlList() {
        return eventStartDownloadUrlList;
    }

    public void setEventStartDownloadUrlList(List<String> list) {
        eventStartDownloadUrlList = copy(list);
    }

    public List<String> getEventDownloadSuccessUrlList() {
        return eventDownloadSuccessUrlList;
    }

    public void setEventDownloadSuccessUrlList(List<String> list) {
        eventDownloadSuccessUrlList = copy(list);
    }

    public List<String> getEventInstallSuccessUrlList() {
        return eventInstallSuccessUrlList;
    }

    public void setEventInstallSuccessUrlList(List<String> list) {
        eventInstallSuccessUrlList = copy(list);
    }

    public List<String> getEventActiveUrlList() {
        return eventActiveUrlList;
    }

    public void setEventActiveUrlList(List<String> list) {
        eventActiveUrlList = copy(list);
    }

    public List<String> getEventStartInstallUrlList() {
        return eventStartInstallUrlList;
    }

    public void setEventStartInstallUrlList(List<String> list) {
        eventStartInstallUrlList = copy(list);
    }

    public List<String> getEventInstallFaildUrlList() {
        return eventInstallFaildUrlList;
    }

    public void setEventInstallFaildUrlList(List<String> list) {
        eventInstallFaildUrlList = copy(list);
    }

    @Override
    public String toString() {
        // Prints the full stored JSON, html and tracking lists included, and builds it anew on
        // every call.
        return "ZZAdEntity" + generateJsonObjectToDB(this);
    }
}
