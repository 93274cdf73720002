/*
 * Wraps PackageManager lookups and startActivity calls behind methods that catch every Throwable,
 * so callers get false, null or nothing instead of an exception. The download checks go through
 * getDownloadedApkInfo, which turns a download id into a file path via DownloadManager and reads
 * that archive's PackageInfo without installing it. isDownloadInstalled then compares the
 * archive's versionCode with that of the installed package of the same name.
 */
package com.zz.sdk.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.framework.downloads.DownloadManager;

/**
 * 应用工具: opening links and apps, installed packages and downloaded APKs.
 */
public class AppUtils {

    /** Opens the deep link with an ACTION_VIEW intent; false when nothing handles it or it fails. */
    public static boolean openDeepLink(Context context, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context such as the
            // application context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Checking resolveActivity first returns false when no app claims the link, instead of
            // relying on startActivity to throw.
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>打开DeepLink[" + url + "]异常.", e);
        }
        return false;
    }

    /** 打开应用 through its launch intent. */
    public static void launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Logger.warn("DSP_UTILS", "<工具>应用[" + packageName + "]没有启动界面.");
            }
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>打开应用[" + packageName + "]异常.", e);
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            // Unlike openDeepLink, nothing is resolved first; if no activity handles the URL, the
            // exception is caught and logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>浏览器打开[" + url + "]异常.", e);
        }
    }

    /** The package name of the APK the download produced; null when it is not downloaded (yet). */
    public static String getPackageNameByDownloadId(Context context, long downloadId) {
        PackageInfo apk = getDownloadedApkInfo(context, downloadId);
        return apk != null ? apk.packageName : null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** Whether the downloaded APK's package is installed at its version or later. */
    public static boolean isDownloadInstalled(Context context, long downloadId) {
        PackageInfo apk = getDownloadedApkInfo(context, downloadId);
        PackageInfo installed = apk != null ? getPackageInfo(context, apk.packageName) : null;
        // Example: archive versionCode 12 with 12 or 15 installed gives true, with 11 installed
        // gives false; no archive info or no installed package gives false.
        return installed != null && installed.versionCode >= apk.versionCode;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // every Throwable maps to null, which isPackageInstalled reads as absent.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    private static PackageInfo getDownloadedApkInfo(Context context, long downloadId) {
        String path = DownloadManager.getDownloadPath(context, downloadId);
        // getPackageArchiveInfo returns null for a file it cannot parse as an APK, which callers
        // treat the same as no download.
        return TextUtils.isEmpty(path) ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
    }
}
