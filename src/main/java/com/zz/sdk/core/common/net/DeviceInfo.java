/*
 * Collects device, app, network and hardware facts through static lookups. Most calls are
 * delegated to DisplayUtils, NetworkUtils and MemoryUtils. The rest read Build fields or query the
 * ConnectivityManager and ActivityManager system services directly. The Build getters catch any
 * Throwable, log it and fall back to an empty string or -1. The CPU probes run shell commands
 * through DisplayUtils and parse the first text element they get back. A shared static tag list is
 * edited by addTag and removeTag and read by getTags. HttpHelper takes the User-Agent for every
 * request it builds from getUserAgent here.
 */
package com.zz.sdk.core.common.net;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.ixrator.app.ui.activity.SplashScreenActivity;
import com.zz.sdk.framework.util.DisplayUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.MemoryUtils;
import com.zz.sdk.framework.util.NetworkUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 设备信息管理类
 *
 */
public class DeviceInfo {

    /**
     * The one list shared by addTag, removeTag and getTags. Nothing in this class assigns it.
     * volatile covers only the reference; the add and remove calls on the list are not
     * synchronized here.
     */
    private static volatile List<String> tags;
    private static long timestamp;

    public static boolean isEnabled(Context context) {
        return true;
    }

    public static String getAppKey(Context context) {
        return "YOUR_APP_KEY";
    }

    public static String getSecretKey(Context context) {
        return "YOUR_SECRET_KEY";
    }

    public static String getAppId(Context context) {
        return "YOUR_APP_ID";
    }

    public static String getSdkVersionName(Context context) {
        return "1.0";
    }


    public static String getDeviceToken(Context context, int tokenType) {
        return null;
    }


    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId();
    }

    public static String getImei(Context context) {
        return DisplayUtils.getImei(context);
    }

    public static String getMacAddress(Context context) {
        return DisplayUtils.getMacAddress(context);
    }

    public static String getAndroidId(Context context) {
        return DisplayUtils.getAndroidId(context);
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber(Context context) {
        // Reads the Build field directly and ignores context. On recent Android releases the
        // platform reports Build.UNKNOWN here for ordinary apps, so callers cannot count on a real
        // serial.
        return Build.SERIAL;
    }

    public static String getSubscriberId(Context context) {
        return DisplayUtils.getSubscriberId(context);
    }

    public static int[] getScreenSize(Context context) {
        return DisplayUtils.getScreenSize(context);
    }

    public static float getScreenDensity(Context context) {
        return DisplayUtils.getScreenDensity(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return DisplayUtils.isNetworkAvailable(context);
    }

    public static int getOperatorType(Context context) {
        return DisplayUtils.getOperatorType(context);
    }

    public static String getIpAddress(Context context) {
        return DisplayUtils.getIpAddress(context);
    }

    /** 网络类型: the active network's ConnectivityManager.TYPE_* value; -1 with no active network. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null ? info.getType() : -1;
    }

    public static String getOperatorName(Context context) {
        // Maps DisplayUtils' operator code to a short label: 1 gives "cmcc", 2 gives "unicom", 3
        // gives "telecom". Any other value, for example 0 or -1, keeps the default "other".
        String operatorName = "other";
        switch (DisplayUtils.getOperatorType(context)) {
            case 1:
                operatorName = "cmcc";
                break;
            case 2:
                operatorName = "unicom";
                break;
            case 3:
                operatorName = "telecom";
                break;
        }
        return operatorName;
    }

    /**
     * 获取APP版本号
     */
    public static int getAppVersionCode(Context context) {
        return NetworkUtils.getVersionCode(context);
    }

    public static String getAppVersionName(Context context) {
        return NetworkUtils.getVersionName(context);
    }

    public static JSONObject getExtraInfo() {
        return null;
    }

    public static String getSplashTag() {
        // Reads a static field of the splash activity class directly, so the result is whatever
        // that class last stored there, including null.
        return SplashScreenActivity.splashTag;
    }

    public static String getLanguage(Context context) {
        return DisplayUtils.getLanguage(context);
    }

    public static String getOsVersion() {
        // The Build getters from here down share one shape: a Throwable while reading the field is
        // logged, and the method returns "" (or -1 in getSdkInt) instead of failing the caller.
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return "";
    }

    public static String getBrand() {
        try {
            return Build.BRAND;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return "";
    }

    public static String getModel() {
        try {
            return Build.MODEL;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return "";
    }

    public static String getManufacturer() {
        try {
            return Build.MANUFACTURER;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return "";
    }

    public static int getSdkInt() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return -1;
    }

    public static String getBuildDisplay() {
        try {
            return Build.DISPLAY;
        } catch (Throwable e) {
            Logger.printException(e);
        }
        return "";
    }

    public static long getTotalMemory() {
        return MemoryUtils.getTotalMemory();
    }

    public static long getAvailableMemory() {
        return MemoryUtils.getAvailableMemory();
    }

    public static long getTotalStorage() {
        return DisplayUtils.getTotalStorage();
    }

    public static long getAvailableStorage(Context context) {
        return DisplayUtils.getAvailableStorage(context);
    }

    public static String getCpuArch() {
        return DisplayUtils.getCpuArch();
    }

    public static String getCpuName() {
        return DisplayUtils.getCpuName();
    }

    public static int getCpuCoreCount() {
        try {
            // Counts core directories by matching "cpu" plus at least one digit in the first
            // element of the listing output. Entries such as cpufreq or cpuidle do not match.
            // Example: a listing holding cpu0 to cpu7 plus cpufreq gives 8.
            String output = DisplayUtils.execCommand("ls /sys/devices/system/cpu")[0];
            Pattern pattern = Pattern.compile("cpu[0-9]+");
            Matcher matcher = pattern.matcher(output);
            int count = 0;
            while (matcher.find()) {
                count += 1;
            }
            // Output with no cpuN entries still reports 1 core. -1 is returned only when the
            // command or the parsing throws, for example on an empty result array.
            return Math.max(1, count);
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>获取CPU内核个数异常!", e);
        }
        return -1;
    }

    public static long getCpuMaxFreq() {
        try {
            String[] result = DisplayUtils.execCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher matcher = pattern.matcher(result[0]);
            // Takes the first run of digits in the first output line. Example: "1804800\n" gives
            // 1804800. Text with no digits gives 0, and a digit run too long for a long throws and
            // yields -1.
            return matcher.find() ? Long.parseLong(matcher.group()) : 0L;
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>获取CPU频率异常!", e);
        }
        return -1L;
    }

    public static int hasInstallPermission(Context context) {
        // Returns 1 or 0 instead of a boolean. A null context passes a null package name to
        // DisplayUtils.hasPermission rather than returning early.
        return DisplayUtils.hasPermission(context, context != null ? context.getPackageName() : null,
            "android.permission.INSTALL_PACKAGES") ? 1 : 0;
    }

    /**
     * Returns 1 only when the app's main process name is non-empty and is the name of the process
     * this runs in; a null context gives 0.
     */
    public static int isMainProcess(Context context) {
        if (context == null) {
            return 0;
        }
        String mainProcessName = context.getApplicationInfo().processName;
        String curProcessName = null;
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // Scans every running process and keeps the name of the entry whose pid equals this
        // process's pid. A null process list leaves curProcessName null, so the check below
        // returns 0.
        for (int i = 0; processes != null && i < processes.size(); i++) {
            if (processes.get(i).pid == Process.myPid()) {
                curProcessName = processes.get(i).processName;
            }
        }
        if (TextUtils.isEmpty(mainProcessName) || !mainProcessName.equals(curProcessName)) {
            return 0;
        }
        return 1;
    }

    public static String getUserAgent(Context context) {
        return DisplayUtils.getUserAgent(context);
    }

    public static Double[] getLocation(Context context) {
        return new Double[]{0d, 0d};
    }

    public static void addTag(String tag) {
        // Ignores empty tags and tags already present. A tag is added only when the list already
        // exists and holds at least one entry.
        if (!TextUtils.isEmpty(tag) && tags != null && !tags.isEmpty() && !tags.contains(tag)) {
            tags.add(tag);
        }
    }

    public static void removeTag(String tag) {
        // Removes only from an existing, non-empty list. A tag that is absent leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(tag) && tags != null && !tags.isEmpty()) {
            tags.remove(tag);
        }
    }

    public static String getTags(Context context) {
        // Joins the shared tags with commas via JsonUtils.join; context is not used.
        return JsonUtils.join(tags, ",");
    }

    public static String buildUrl(String path) {
        final String server;
        // The server base is chosen by comparing fixed string literals, so the same branch is
        // taken on every call. path is appended with no separator, so a path without a leading
        // slash is joined straight onto the host.
        if ("ALPHA".equals("BETA")) {
            server = "http://192.168.0.220:8088";
        } else if ("BETA".equals("BETA")) {
            server = "http://test.ad-server.example";
        } else {
            server = "http://ad-server.example";
        }
        return server + path;
    }
}
