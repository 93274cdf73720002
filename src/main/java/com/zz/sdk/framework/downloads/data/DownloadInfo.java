/*
 * A download task mirroring one database row. startIfReady decides from the status whether to run,
 * marks the row running and starts a worker through idStore. The worker streams the URL into
 * cachePath, resumes with a Range header from currentBytes and renames the file to filePath on
 * success. It writes progress and its final status only to the database, then calls
 * DownloadManager.requestUpdate; the in-memory task is refreshed when syncWith is applied from a
 * freshly read row. A daily byte quota throttles tasks, retries wait a growing delay, and stale or
 * over-consumed tasks are removed.
 */
package com.zz.sdk.framework.downloads.data;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.framework.downloads.DownloadIdStore;
import com.zz.sdk.framework.downloads.DownloadManager;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.NetworkUtils;
import com.zz.sdk.framework.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 下载任务 (downloads表的一行). startIfReady在idStore启动的线程中把文件下载到cachePath, 用Range从
 * currentBytes续传, 成功后改名为filePath. 状态只写入数据库, 由更新线程通过syncWith合并到内存中的任务.
 */
public class DownloadInfo {

    /** 单日可消耗流量. */
    private static final long DAILY_QUOTA = 200L << 20;
    /** 未完成的任务保留的时间. */
    private static final long EXPIRE_MILLIS = 7L * 24 * 3600 * 1000;
    /**
     * Number of caught failures before a task gives up: the fifth one sets failure status 495
     * instead of another retry.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Base retry delay, which grows linearly with failedCount. For example, 3 failures wait 90
     * seconds after the row was last modified.
     */
    private static final long RETRY_DELAY = 30000L;

    /**
     * Must be set before startIfReady, which starts the worker through it.
     */
    public DownloadIdStore idStore;
    public long id;
    public String uri;
    public String title;
    public JSONObject headers;
    public String filePath;
    public String cachePath;
    public int visibility;
    /**
     * volatile because the update path can change it while the worker loop polls it. The loop
     * stops as soon as the status is no longer 192.
     */
    public volatile int status;
    public long currentBytes;
    /**
     * -1 means the size is unknown.
     */
    public long totalBytes = -1;
    public int failedCount;
    /**
     * JSON object mapping a yyyyMMdd day to the bytes used that day. The worker keeps only the
     * current day's entry.
     */
    public JSONObject dailyConsumption = new JSONObject();
    public long totalConsumption;
    /**
     * Expiry in shouldDelete is measured from this time.
     */
    public long insertTime;
    /**
     * Retry waits in nextActionMillis are measured from this time.
     */
    public long lastModified;
    /** 本进程中为该任务启动的最后一个下载线程. */
    private Thread thread;

    /**
     * 状态码转成DownloadManager的STATUS_*: 1 等待, 2 下载中, 4 暂停/等待重试, 8 成功, 16 失败.
     */
    public static int toStatusFlag(int status) {
        // For example, 190 maps to pending, 192 to running, 193-196 to paused and 200 to success.
        // Anything else, such as 404 or 495, maps to failed.
        if (status == 190 || status == 192) {
            return status == 190 ? DownloadManager.STATUS_PENDING : DownloadManager.STATUS_RUNNING;
        }
        if (status >= 193 && status <= 196) {
            return DownloadManager.STATUS_PAUSED;
        }
        return status == 200 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED;
    }

    /**
     * 把从数据库读出的最新数据合并到内存中的任务old; 下载线程运行中的进度由线程自己维护.
     */
    public void syncWith(DownloadInfo old) {
        // Status, title and visibility always take the stored values. This is how a status change
        // written to the database reaches a running worker's loop.
        old.title = title;
        old.visibility = visibility;
        old.status = status;
        // While this process's worker is alive, its own in-memory progress is newer than the row,
        // so the progress fields are left alone.
        if (old.thread != null && old.thread.isAlive()) {
            return;
        }
        old.cachePath = cachePath;
        old.currentBytes = currentBytes;
        old.totalBytes = totalBytes;
        old.failedCount = failedCount;
        old.dailyConsumption = dailyConsumption;
        old.totalConsumption = totalConsumption;
        old.insertTime = insertTime;
        old.lastModified = lastModified;
    }

    /**
     * 未完成且过期, 或者消耗流量超过文件大小3倍的任务需要删除.
     */
    public boolean shouldDelete() {
        // Successful tasks are never deleted here. A 10 MB file that has consumed more than 30 MB
        // qualifies, and so does any unfinished task inserted over seven days ago.
        return status != 200 && (System.currentTimeMillis() - insertTime > EXPIRE_MILLIS
                || (totalBytes > 0 && totalConsumption > 3 * totalBytes));
    }

    public boolean isWithinDailyQuota() {
        // Compares today's usage against 200 MiB (200 << 20 bytes); a day with no entry counts as
        // 0.
        return dailyConsumption.optLong(TimeUtils.formatNow("yyyyMMdd")) < DAILY_QUOTA;
    }

    /**
     * 等待重试(194)的任务距下次重试的时间, 其他任务返回-1.
     */
    public long nextActionMillis(long now) {
        // For example, lastModified 1,000,000, failedCount 2 and now 1,050,000 give 1,000,000 +
        // 60,000 - 1,050,000 = 10,000 ms left. Zero or less means the retry is due.
        return status == 194 ? lastModified + RETRY_DELAY * failedCount - now : -1;
    }

    public void startIfReady(final Context context, long now, boolean networkChanged) {
        // 192 without a thread of this process: the download was cut off by the process ending.
        boolean ready = status == 190 || (status == 192 && thread == null) || status == 195
                || (status == 194 && nextActionMillis(now) <= 0);
        // A live thread takes precedence over readiness, so one task never runs two workers.
        // Status 195 always counts as ready and is checked against the network below.
        if ((thread != null && thread.isAlive()) || !ready) {
            return;
        }
        ContentValues values = new ContentValues();
        // With no network the task is parked at 195 instead of starting, and a later call to
        // startIfReady will consider it again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            status = 195;
            values.put("status", status);
            save(context, values);
            return;
        }
        // On a first start, or when no cache path is stored, the download goes to filePath plus
        // ".tmp" from byte zero. A stored path keeps its byte count for resuming.
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = filePath + ".tmp";
            currentBytes = 0;
        }
        // Status 192 and the cache path are saved before the thread starts, so a row read in the
        // meantime already shows the task running.
        status = 192;
        values.put("status", status);
        values.put("down_cache_path", cachePath);
        save(context, values);
        Logger.debug("DSP_DOWNLOAD", "<DSP下载>开始下载[" + id + ", " + uri + "], 网络切换["
                + networkChanged + "]");
        thread = new Thread("DownloadThread-" + id) {
            @Override
            public void run() {
                download(context);
            }
        };
        // idStore decides how the thread starts; DownloadIdStoreImpl starts it immediately.
        idStore.startThread(thread);
    }

    private void download(Context context) {
        ContentValues values = new ContentValues();
        // result is the status that the finally block saves; each exit path below assigns it
        // first.
        int result = 192;
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        File file = new File(cachePath);
        try {
            file.getParentFile().mkdirs();
            // The resume offset is the smaller of the saved progress and the bytes on disk. For
            // example, saved 5,000 with a 4,096-byte file resumes at 4,096; a missing file
            // restarts at 0.
            long start = file.exists() ? Math.min(currentBytes, file.length()) : 0;
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // Stored headers are copied as request properties; a null headers object adds none.
            for (Iterator<String> it = headers != null ? headers.keys() : null; it != null && it.hasNext();) {
                String key = it.next();
                conn.setRequestProperty(key, headers.optString(key));
            }
            if (start > 0) {
                // Requests the rest of the file from start onward, for example "bytes=4096-".
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // A 5xx code is thrown to the catch block so that it counts as a retryable failure.
            // Any other code except 200 or 206 ends the task at once: 4xx keeps its own code, and
            // anything else, such as 3xx, becomes 494.
            if (code >= 500) {
                throw new IOException("HTTP " + code);
            } else if (code != 200 && code != 206) {
                result = code >= 400 ? code : 494;
                return;
            }
            // A 200 means the server ignored the range and is sending the whole file, so writing
            // restarts at 0.
            start = code == 206 ? start : 0;
            long length = conn.getContentLengthLong();
            // The content length covers what remains after start. For example, start 4,096 and
            // length 6,000 give a total of 10,096; an unknown length gives -1.
            totalBytes = length >= 0 ? start + length : -1;
            currentBytes = start;
            out = new RandomAccessFile(file, "rw");
            // Truncating the file to start drops any bytes past the resume point before appending.
            out.setLength(start);
            out.seek(start);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long lastSave = 0;
            int n;
            // The loop also ends when syncWith changes status away from 192.
            while (status == 192 && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                currentBytes += n;
                String today = TimeUtils.formatNow("yyyyMMdd");
                // A fresh object holds only today's count, so earlier days are dropped from the
                // stored JSON and a new day starts again from 0.
                JSONObject daily = new JSONObject();
                daily.put(today, dailyConsumption.optLong(today) + n);
                dailyConsumption = daily;
                totalConsumption += n;
                // Crossing the daily quota stops the download mid-file with 194. The partial file,
                // cache path and progress are saved in finally for a later resume.
                if (!isWithinDailyQuota()) {
                    result = 194;
                    return;
                }
                // Progress is written to the database at most about once a second, to limit
                // writes.
                if (System.currentTimeMillis() - lastSave > 1000) {
                    lastSave = System.currentTimeMillis();
                    save(context, progress(values));
                }
            }
            in.close();
            out.close();
            out = null;
            // If the status changed during the loop, that status is kept as the result and the
            // partial file is removed.
            if (status != 192) {
                result = status;
                file.delete();
            } else if (totalBytes > 0 && currentBytes < totalBytes) {
                throw new IOException("closed at " + currentBytes + "/" + totalBytes);
            } else if (file.renameTo(new File(filePath))) {
                cachePath = filePath;
                result = 200;
            } else {
                result = 492;
            }
        } catch (Throwable t) {
            Logger.error("DSP_DOWNLOAD", "<DSP下载>下载任务[" + id + "]异常.", t);
            failedCount++;
            // With no network the result is 195. Fewer than MAX_RETRIES failures give 194, a retry
            // later; otherwise the result is 495.
            result = !NetworkUtils.isNetworkAvailable(context) ? 195
                    : failedCount < MAX_RETRIES ? 194 : 495;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            Logger.debug("DSP_DOWNLOAD", "<DSP下载>下载任务[" + id + "]结束, 状态[" + result + "]");
            // The final save writes progress, status, failure count and cache path in one update.
            // DownloadManager is then asked to refresh so that the in-memory tasks pick up the
            // result.
            values = progress(values);
            values.put("status", result);
            values.put("down_failed_count", failedCount);
            values.put("down_cache_path", cachePath);
            save(context, values);
            DownloadManager.requestUpdate(context);
        }
    }

    private ContentValues progress(ContentValues values) {
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);
        values.put("single_day_consum_size", dailyConsumption.toString());
        values.put("total_consum_size", totalConsumption);
        return values;
    }

    /**
     * Writes only the given columns for this row, plus last_modified_time through updateWhere.
     * Errors are logged and never thrown, so the worker carries on.
     */
    private void save(Context context, ContentValues values) {
        try {
            DownloadDatabase.updateWhere(context, values, "_id = ?", new String[] {
                String.valueOf(id)
            });
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
