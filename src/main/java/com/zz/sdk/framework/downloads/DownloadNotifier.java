/*
 * Posts an ongoing progress notification for each download that is visible (visibility 1) and not
 * yet finished, keyed by the download id. The constructor creates the channel once.
 * updateNotifications is then called with the current tasks and rebuilds every qualifying
 * notification from their byte counts.
 */
package com.zz.sdk.framework.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.zz.sdk.framework.downloads.data.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 显示未结束且可见(visibility 1)的下载任务的进度通知; 结束的通知由idStore清除.
 */
public class DownloadNotifier {

    private static final String CHANNEL_ID = "zz_download";

    private final Context context;
    private final DownloadIdStore idStore;
    private final NotificationManager manager;

    public DownloadNotifier(Context context, DownloadIdStore idStore) {
        this.context = context;
        this.idStore = idStore;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Creating a channel that already exists has no effect, so every instance can do this.
            // Low importance keeps the progress notification silent.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void updateNotifications(Collection<DownloadInfo> downloads) {
        if (manager == null) {
            return;
        }
        // Iterates over a copy, so the caller's collection can change while the notifications are
        // built.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(downloads)) {
            if (info.visibility != 1 || DownloadStatus.isCompleted(info.status)) {
                continue;
            }
            // Percent of bytes done: for example, 3,000 of 12,000 bytes gives 25. An unknown size
            // (-1 or 0) gives 0 and an indeterminate bar.
            int progress = info.totalBytes > 0 ? (int) (info.currentBytes * 100 / info.totalBytes) : 0;
            // The id is cast to int, matching the cast in DownloadIdStoreImpl.cancelNotification.
            manager.notify((int) info.id, new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(info.title)
                    .setProgress(100, progress, info.totalBytes <= 0)
                    .setWhen(idStore.currentTimeMillis())
                    .setOngoing(true)
                    .build());
        }
    }
}
