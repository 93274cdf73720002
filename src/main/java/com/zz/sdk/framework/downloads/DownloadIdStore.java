/*
 * Gathers the clock, thread start, notification cancel and completion hook that downloads rely on.
 * DownloadInfo starts its worker through startThread, and DownloadNotifier stamps notifications
 * with currentTimeMillis.
 */
package com.zz.sdk.framework.downloads;

import com.zz.sdk.framework.downloads.data.DownloadInfo;

/**
 * DownloadManager的辅助器: 时钟, 下载线程, 通知的清除和下载完成的回调.
 */
public interface DownloadIdStore {

    /**
     * 下载完成(成功或失败)的监听.
     */
    interface CompletionListener {
        void onDownloadCompleted(DownloadInfo info);
    }

    void cancelNotification(long id);

    long currentTimeMillis();

    void onDownloadCompleted(DownloadInfo info);

    void startThread(Thread thread);
}
