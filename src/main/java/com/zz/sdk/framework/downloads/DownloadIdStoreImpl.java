/*
 * Android-backed helper for downloads: it reads wall-clock time, starts threads at once, cancels a
 * notification by download id and forwards completion to the static listener.
 */
package com.zz.sdk.framework.downloads;

import android.app.NotificationManager;
import android.content.Context;

import com.zz.sdk.framework.downloads.data.DownloadInfo;

/**
 * DownloadIdStore的实现: 系统时钟, 直接启动线程, 通过NotificationManager清除通知,
 * 并把下载完成交给completionListener.
 */
public class DownloadIdStoreImpl implements DownloadIdStore {

    /** 下载完成时被通知 (由广告层的下载管理设置). */
    public static volatile CompletionListener completionListener;

    private final Context context;

    public DownloadIdStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public void cancelNotification(long id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The download id is narrowed to int, the same cast DownloadNotifier uses when it
            // posts the notification, so both refer to one notification.
            manager.cancel((int) id);
        }
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void onDownloadCompleted(DownloadInfo info) {
        // The volatile field is read once into a local. A reassignment to null between the check
        // and the call therefore cannot make the call fail.
        CompletionListener listener = completionListener;
        if (listener != null) {
            listener.onDownloadCompleted(info);
        }
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }
}
