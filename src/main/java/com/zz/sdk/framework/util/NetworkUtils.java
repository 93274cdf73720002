/*
 * Answers two questions about the running app: whether an active network is connected, via
 * ConnectivityManager, and its own version code and name, via AppUtils.getPackageInfo on its
 * package name. Failures come back as false, -1 or null.
 */
package com.zz.sdk.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与应用版本信息.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Null active network info means there is no default network, which is reported as
            // unavailable.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<参数>获取网络状态异常!", e);
        }
        return false;
    }

    /** 获取APP版本号; -1 when unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = AppUtils.getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : -1;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = AppUtils.getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : null;
    }
}
