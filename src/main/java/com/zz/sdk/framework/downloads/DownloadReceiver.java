/*
 * Turns any broadcast it receives into a DownloadManager.updateFromProvider pass. The flag is true
 * only for the connectivity-change action.
 */
package com.zz.sdk.framework.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络切换和定时重试(DOWNLOAD_WAKEUP)等广播触发DownloadManager的更新.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager.updateFromProvider(context,
                ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()));
    }
}
