/*
 * Connects ad downloads to the framework download engine and to DownloadInfoStore. init hooks
 * onCompleted into the engine; without it, completions are not handled. startDownload either
 * resumes an unfinished download of the same URL, or adds a new download and saves its record.
 * When the engine reports completion, onCompleted finds the record by download id, stores the
 * APK's MD5 and package name, fills packageNameMap and reports success. packageNameMap also serves
 * as the lock that keeps adding a download and saving its record atomic with respect to the
 * completion lookup.
 */
package com.zz.sdk.core.common.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.dao.DownloadInfoStore;
import com.zz.sdk.core.common.database.entity.DownloadInfo;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.framework.downloads.DownloadIdStore;
import com.zz.sdk.framework.downloads.DownloadIdStoreImpl;
import com.zz.sdk.framework.downloads.DownloadStatus;
import com.zz.sdk.framework.util.FileUtils;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告下载管理: runs an ad's APK download on the framework download engine, keeps its record in
 * DownloadInfoStore, reports download start and success, and maps download URLs to the package
 * names of the downloaded APKs.
 */
public class DownloadManager {

    /** 下载链接 -> 下载得到的APK包名 (an ad without a download URL looks up the null key). */
    public static final Map<String, String> packageNameMap = Collections.synchronizedMap(new HashMap<String, String>());

    public static void init() {
        final Context context = DspAdManager.getInstance().getContext();
        // The listener is a static field, so a second init replaces the listener of the first and
        // keeps the newer context.
        DownloadIdStoreImpl.completionListener = new DownloadIdStore.CompletionListener() {
            @Override
            public void onDownloadCompleted(com.zz.sdk.framework.downloads.data.DownloadInfo task) {
                onCompleted(context, task);
            }
        };
        com.zz.sdk.framework.downloads.DownloadManager.init(context);
    }

    /**
     * 恢复下载: resumes the paused or failed downloads of the stored ads and starts the pending ones.
     */
    public static void resumePending() {
        Context context = DspAdManager.getInstance().getContext();
        // An empty example matches every row, so every recorded download id, whatever its state,
        // is passed to resumeDownload.
        List<DownloadInfo> list = DownloadInfoStore.getInstance().query(new DownloadInfo());
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getDownloadId();
        }
        com.zz.sdk.framework.downloads.DownloadManager.resumeDownload(context, ids);
        com.zz.sdk.framework.downloads.DownloadManager.requestUpdate(context);
    }

    /**
     * 开启下载. A download of the same URL that has not finished is resumed instead.
     */
    public static void startDownload(Context context, String url, ZZAdEntity ad) {
        com.zz.sdk.framework.downloads.data.DownloadInfo existing = com.zz.sdk.framework.downloads.DownloadManager
                .getDownloadByUri(context, url);
        // A finished earlier download does not block a new one: the same URL is downloaded again
        // and gets a new record.
        if (existing != null && !DownloadStatus.isCompleted(existing.status)) {
            com.zz.sdk.framework.downloads.DownloadManager.resumeDownload(context, existing.id);
            // Resuming adds no record and reports no download start.
            return;
        }
        // The file name depends only on the URL: its hashCode in hex, so a hash of -1 gives
        // ffffffff.apk.
        com.zz.sdk.framework.downloads.DownloadManager.DownloadRequest request =
                new com.zz.sdk.framework.downloads.DownloadManager.DownloadRequest(Uri.parse(url))
                        .setTitle(ad.getTitle())
                        .setDownloadCachePath(FileUtils.getCacheDir(context).getPath())
                        .setFileName(Integer.toHexString(url.hashCode()) + ".apk");
        // The record is saved before onCompleted may look for it.
        synchronized (packageNameMap) {
            long downloadId = com.zz.sdk.framework.downloads.DownloadManager.addDownload(context, request);
            // A negative id means the engine did not accept the download, so nothing is saved and
            // no start is reported.
            if (downloadId < 0) {
                return;
            }
            DownloadInfo record = new DownloadInfo();
            // The record keeps the ad's download URL rather than the url argument, and
            // packageNameMap is later keyed by this stored value.
            record.setDownloadUrl(ad.getDownloadUrl());
            record.setDownloadId(downloadId);
            record.setPackageName(ad.getPackageName());
            record.setEntityJson(JsonUtils.encode(ZZAdEntity.generateJsonObjectToDB(ad)));
            DownloadInfoStore.getInstance().save(record);
        }
        UrlUtils.reportDownloadStart(context, ad);
    }

    /**
     * 下载结束: for a successful download records the APK's package name and MD5 and reports the
     * download success of its ad.
     */
    private static void onCompleted(Context context, com.zz.sdk.framework.downloads.data.DownloadInfo task) {
        DownloadInfo record;
        synchronized (packageNameMap) {
            DownloadInfo query = new DownloadInfo();
            query.setDownloadId(task.id);
            List<DownloadInfo> list = DownloadInfoStore.getInstance().query(query);
            record = list.isEmpty() ? null : list.get(0);
        }
        Logger.info("DSP_DOWNLOAD", "<DSP下载>下载任务[" + task.id + "]结束, 状态[" + task.status + "]");
        // Only status 200 counts as success; any other status, or a download with no record,
        // leaves the stored record untouched and reports nothing.
        if (record == null || task.status != 200) {
            return;
        }
        // A fresh entity holding only the id and the new values, so save updates just the MD5 and
        // package name columns.
        DownloadInfo update = new DownloadInfo();
        update.setId(record.getId());
        update.setApkMd5(FileUtils.getFileMd5(task.filePath));
        // getPackageArchiveInfo returns null for a file it cannot read as an APK; then only the
        // MD5 is stored and packageNameMap is not changed.
        PackageInfo apk = context.getPackageManager().getPackageArchiveInfo(task.filePath, 0);
        if (apk != null) {
            update.setPackageName(apk.packageName);
            if (record.getDownloadUrl() != null) {
                packageNameMap.put(record.getDownloadUrl(), apk.packageName);
            }
        }
        DownloadInfoStore.getInstance().save(update);
        ZZAdEntity ad = record.getAdEntity();
        if (ad != null) {
            if (apk != null) {
                // The reported ad carries the package name of the downloaded APK, which can differ
                // from the one the ad announced.
                ad.setPackageName(apk.packageName);
            }
            UrlUtils.reportDownloadSuccess(context, ad);
        }
    }
}
