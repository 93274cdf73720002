/*
 * Keeps one download engine per process that mirrors the rows of DownloadDatabase in an in-memory
 * map keyed by download id. The static entry points write requests or status changes to the
 * database and then call requestUpdate, which raises a needsUpdate flag and starts an UpdateThread
 * when none is running and the network is available. That thread repeats passes while the flag
 * keeps being raised: it trims old rows, reconciles each database row with the map by inserting,
 * updating or removing entries, lets each entry start itself, and refreshes notifications. When it
 * exits with a pending retry, it sets an alarm for the DOWNLOAD_WAKEUP action, which the
 * registered receiver listens for; the singleton, its map and updateThread are shared between
 * callers and that thread.
 */
package com.zz.sdk.framework.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.NetworkUtils;
import com.zz.sdk.framework.util.TimeUtils;
import com.zz.sdk.framework.downloads.data.DownloadDatabase;
import com.zz.sdk.framework.downloads.data.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 任务管理.
 * 
 */
public class DownloadManager {

    /**
     * Flag values are powers of two, so STATUS_FAILED is 16; they are compared with the result of
     * DownloadInfo.toStatusFlag, not with the raw status column values such as 190 or 192 used
     * elsewhere in this class.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 1 << 4;

    /**
     * Created lazily by ensureInstance and replaced by init when it is given a different
     * application context.
     */
    private static DownloadManager instance;
    /**
     * Non-null while an UpdateThread owns the update loop; it is set in updateFromProvider and
     * cleared by the thread itself, both while holding the manager's monitor.
     */
    private UpdateThread updateThread;
    /**
     * Raised by updateFromProvider and cleared by the thread at the start of each pass, so a
     * request arriving mid-pass causes one more pass instead of a second thread.
     */
    private boolean needsUpdate;
    private Context context;
    private DownloadReceiver receiver;
    private DownloadIdStore idStore;
    private DownloadNotifier notifier;
    /**
     * loadDownloads and getRunningTaskCount lock this map itself, while insertDownload and
     * updateDownload run while holding the manager's lock.
     */
    private Map<Long, DownloadInfo> downloads;

    /**
     * Chainable description of one download; addDownload hands it to DownloadDatabase.insert, and
     * every setter returns the same object.
     */
    public static class DownloadRequest {
        public static final int FLAG_BIT_1 = 1;
        public static final int FLAG_BIT_2 = 2;
        public Uri uri;
        public Uri destination;
        public String packageName;
        public CharSequence title;
        public CharSequence description;
        public String mimeType;
        public String downloadCachePath;
        public String fileName;
        public JSONObject headers;
        /**
         * Defaults when no setter is called: metered networks allowed, priority -1, a notification
         * shown, and the file kept after completion.
         */
        public boolean allowMetered = true;
        public int priority = -1;
        public boolean showNotification = true;
        public boolean deleteOnComplete = false;

        public DownloadRequest(Uri uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)
                    || (!scheme.equalsIgnoreCase("http") && !"https".equalsIgnoreCase(scheme))) {
                throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
            }
            this.uri = uri;
        }

        public DownloadRequest setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DownloadRequest setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public DownloadRequest setDownloadCachePath(String downCachePath) {
            // An empty string is rejected here too, and with NullPointerException rather than
            // IllegalArgumentException.
            if (TextUtils.isEmpty(downCachePath)) {
                throw new NullPointerException("downCachePath cannot be null");
            }
            this.downloadCachePath = downCachePath;
            return this;
        }

        public DownloadRequest setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequest setAllowMetered(boolean allowMetered) {
            this.allowMetered = allowMetered;
            return this;
        }

        public DownloadRequest setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public DownloadRequest setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public DownloadRequest setDeleteOnComplete(boolean deleteOnComplete) {
            this.deleteOnComplete = deleteOnComplete;
            return this;
        }

        /**
         * Synchronized so two concurrent calls cannot each create their own headers object. A
         * repeated header name replaces the earlier value, because JSONObject.put overwrites; a
         * null value is stored as "". A failure inside put is only printed, and the builder is
         * still returned.
         */
        public synchronized DownloadRequest addHeader(String header, String value) {
            if (header == null) {
                throw new NullPointerException("header cannot be null");
            }
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            if (value == null) {
                value = "";
            }
            if (headers == null) {
                headers = new JSONObject();
            }
            try {
                headers.put(header, value);
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            return this;
        }

    }// end DownloadRequest class;

    /**
     * Order matters: idStore is built first, then the notifier and the notification sweep that use
     * it, then the map that loadDownloads locks and fills; receiver registration comes last.
     */
    private DownloadManager(Context context) {
        this.context = context;

        // idStore must exist before the notifier and cancelAllNotifications, which both use it.
        idStore = new DownloadIdStoreImpl(this.context);
        notifier = new DownloadNotifier(this.context, idStore);
        cancelAllNotifications();

        downloads = new HashMap<Long, DownloadInfo>();
        loadDownloads();

        // A registration failure is only logged, so the engine still works, but without the
        // connectivity and wakeup broadcasts.
        try {
            receiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("android.intent.action.DOWNLOAD_WAKEUP");
            filter.addAction("android.intent.action.DOWNLOAD_OPEN");
            filter.addAction("android.intent.action.DOWNLOAD_LIST");
            filter.addAction("android.intent.action.DOWNLOAD_HIDE");
            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this
            // receiver.
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * The context is stored exactly as given; init passes the application context, but a static
     * method called before init stores whatever context its caller used.
     */
    private static void ensureInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
    }

    /** Binds the engine to the context's application; another application's context gets a new engine. */
    public static void init(Context context) {
        synchronized (DownloadManager.class) {
            // Identity comparison: the old engine is dropped only when its stored context is a
            // different object from this application context.
            if (instance != null && instance.context != context.getApplicationContext()) {
                instance = null;
            }
        }
        ensureInstance(context.getApplicationContext());
    }

    /**
     * Rebuilds the map from scratch under its lock. Rows that fromCursor turns into null are
     * skipped, and each loaded entry gets idStore attached. If reading fails midway, the rows read
     * so far stay in the map and the cursor is still closed.
     */
    private void loadDownloads() {
        synchronized (downloads) {
            downloads.clear();
            Cursor cursor = DownloadDatabase.queryAll(context);
            if (cursor != null) {
                try {
                    // On an empty cursor isAfterLast is already true, so the loop body never runs.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DownloadInfo downInfo = DownloadDatabase.fromCursor(cursor);
                        if (downInfo != null) {
                            downInfo.idStore = idStore;
                            downloads.put(downInfo.id, downInfo);
                        }
                        cursor.moveToNext();
                    }
                } catch (Throwable t) {
                    Logger.error(t);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
    
    /**
     * 根据下载url获取对应的下载任务信息.
     * 
     * @param context
     * @param downloadUri
     * @return
     */
    public static DownloadInfo getDownloadByUri(Context context, String downloadUri) {
        // An empty or null url returns null before the singleton is created.
        if (TextUtils.isEmpty(downloadUri)) {
            return null;
        }
        ensureInstance(context);
        // The lookup matches on the string produced by JsonUtils.toUrl, not on the raw argument.
        return lookupDownload(context, instance.idStore, JsonUtils.toUrl(Uri.parse(downloadUri)));
    }

    /**
     * 获得当前正在下载的任务数量.
     * 
     * @param context
     * @return
     */
    public static int getRunningTaskCount(Context context) {
        ensureInstance(context);
        // Reads only the in-memory map, so the count reflects the last update pass rather than the
        // database. Values are copied while the map is locked, and entries whose raw status equals
        // 192 are counted.
        synchronized (instance.downloads) {
            int count = 0;
            List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>(
                    instance.downloads.values());
            if (downloadInfoList.isEmpty()) {
                return 0;
            }

            // 统计正在下载的任务数量.
            for (DownloadInfo info : downloadInfoList) {
                if (info.status == 192) {
                    count++;
                }
            }
            Logger.debug("DSP_DOWNLOAD", "DownloadListManager.getRunningTaskCount(" + count
                    + ")");
            return count;
        }
    }
    
    /**
     * 根据id获取对应下载任务的文件路径.
     * @param context
     * @param id
     * @return
     */
    public static String getDownloadPath(Context context, long id) {
        // Looks only at the map, without locking it; an id that has been inserted but not yet
        // loaded by an update pass, such as one just returned by addDownload, yields null.
        ensureInstance(context);
        String path = null;
        if (instance.downloads != null && instance.downloads.containsKey(id)) {
            DownloadInfo info = instance.downloads.get(id);
            if (info == null) {
                return null;
            }
            path = info.filePath;
        }
        return path;
    }
    
    
    /**
     * 新增下载任务.
     */
    public static long addDownload(Context context, DownloadRequest request) {
        // Returns -1 if the insert throws; requestUpdate is reached only after the insert
        // succeeds.
        long id = -1;
        try {
            // 添加到数据库中.
            id = DownloadDatabase.insert(context, request);

            // 申请更新，激活更新线程来处理新插入的下载任务.
            requestUpdate(context);

            Logger.debug("DSP_DOWNLOAD", "<DSP下载>添加下载任务[" + (request != null ? request.uri : "-null-")
                    + "]成功, 下载任务Id[" + id + "].");
        } catch (Throwable t) {
            Logger.error("DSP_DOWNLOAD", "<DSP下载>添加下载任务[" + (request != null ? request.uri : "-null-")
                    + "]异常.", t);
        }
        return id;
    }
    

    /**
     * 删除下载任务（可以是一个也可以是多个）.
     * 
     * @param context
     * @param ids
     * @return
     */
    public static int deleteDownloads(Context context, long... ids) {
        // Calling deleteDownloads(ctx) with no ids throws. Rows are removed only from the database
        // and no update is requested here; the map entry and its cache file go away when a later
        // pass finds the row missing.
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        } else {
            return DownloadDatabase.delete(context, ids);
        }
    }

    public static int deleteDownloadByUri(Context context, String downloadUri) {
        // Like deleteDownloads, this touches only the database and requests no update pass.
        return DownloadDatabase.deleteByUri(context, downloadUri);
    }
    
    /**
     * 恢复下载.
     */
    public static void resumeDownload(Context context, long... ids) {
        // Reads current rows from the database rather than the map; ids whose flag is neither
        // paused nor failed are logged and left unchanged. Any exception is logged and swallowed.
        try {
            List<DownloadInfo> savedDowns = DownloadDatabase.queryByIds(context, ids);
            if (savedDowns == null || savedDowns.isEmpty()) {
                return;
            }

            List<Long> needRestartDownIds = new ArrayList<Long>();
            for (DownloadInfo savedDown : savedDowns) {
                if (savedDown == null) {
                    continue;
                }

                // The stored status is mapped to a flag value by DownloadInfo.toStatusFlag before
                // it is compared with the STATUS_ constants.
                int status = DownloadInfo.toStatusFlag(savedDown.status);
                if (status == STATUS_PAUSED || status == STATUS_FAILED) {
                    needRestartDownIds.add(savedDown.id);
                } else {
                    Logger.warn("DSP_DOWNLOAD", "Cann only resume a paused download: "
                            + savedDown.id);
                }
            }

            // One update call rewrites every accepted id with status 190 and control 0; the update
            // and requestUpdate run even when no id was accepted.
            final ContentValues contentValues = new ContentValues();
            contentValues.put("status", 190);
            contentValues.put("control", 0);
            DownloadDatabase.update(context, contentValues, needRestartDownIds);

            requestUpdate(context);
        } catch (Throwable t) {
            Logger.error("DSP_DOWNLOAD", "DownloadManger.resumeDownload(error, "
                    + t.getMessage() + ")", t);
        }
    }

    /**
     * 重启下载.
     */
    public static void restartDownload(Context ctx, long... ids) {
        try {
            List<DownloadInfo> savedDowns = DownloadDatabase.queryByIds(ctx, ids);
            if (savedDowns == null || savedDowns.isEmpty()) {
                return;
            }

            List<Long> needRestartDownIds = new ArrayList<Long>();
            for (DownloadInfo savedDown : savedDowns) {
                if (savedDown == null) {
                    continue;
                }
                int status = DownloadInfo.toStatusFlag(savedDown.status);
                // Only status flags 8 and 16 can be restarted. Progress is reset to 0 bytes with
                // an unknown total, and the cache path is cleared so the file is fetched again by
                // the update pass requested after.
                if (status == STATUS_SUCCESSFUL || status == STATUS_FAILED) {
                    needRestartDownIds.add(savedDown.id);
                } else {
                    Logger.warn("DSP_DOWNLOAD", "Cannot restart incomplete download: "
                            + savedDown.id);
                }
            }

            // Unlike resumeDownload, the control column is not written here; only progress, the
            // cache path and status are reset.
            final ContentValues contentValues = new ContentValues();
            contentValues.put("current_bytes", 0);
            contentValues.put("total_bytes", -1);
            contentValues.putNull("down_cache_path");
            contentValues.put("status", 190);

            DownloadDatabase.update(ctx, contentValues, needRestartDownIds);

            requestUpdate(ctx);
        } catch (Throwable t) {
            Logger.error("DSP_DOWNLOAD", "DownloadManger.restartDownload(error, "
                    + t.getMessage() + ")", t);
        }
    }
    
    /**
     * 根据最后的下载url查找对应的下载任务信息.
     * @param context
     * @param idStore 下载任务管理器(内部辅助器)
     * @param downloadUri
     * @return
     */
    public static DownloadInfo lookupDownload(Context context, DownloadIdStore idStore,
            String downloadUri) {
        // Queries the database directly rather than the map, and attaches idStore so the result
        // carries the same helper as the entries in the map.
        if (TextUtils.isEmpty(downloadUri)) {
            return null;
        }
        DownloadInfo downInfo = DownloadDatabase.queryByUri(context, downloadUri);
        if (downInfo != null) {
            downInfo.idStore = idStore;
        }
        return downInfo;
    }
    
    public static int getDownloadStatus(Context context, long downloadId) {
        // Returns whatever DownloadDatabase.getStatus returns for the id, with no map lookup and
        // no flag conversion.
        return DownloadDatabase.getStatus(context, downloadId);
    }
    
    /**
     * 遍历数据库中的全部下载任务id, 逐个交给idStore处理.
     */
    private void cancelAllNotifications() {
        // Runs from the constructor, before any download is loaded, and asks idStore to cancel the
        // notification for every stored id. A failure stops the sweep, and the cursor is always
        // closed.
        Cursor cursor = DownloadDatabase.queryAll(context);
        if (cursor == null) {
            return;
        }
        try {
            int columnId = cursor.getColumnIndexOrThrow("_id");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idStore.cancelNotification(cursor.getLong(columnId));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }
    
    public static void requestUpdate(Context context) {
        // An ordinary request, so the thread it may start is not marked as triggered by a network
        // switch.
        updateFromProvider(context, false);
    }
    
    public static void updateFromProvider(Context context, boolean isNetworkSwitch) {
        ensureInstance(context);
        // The flag is raised even when no thread can start. A new thread is started only when none
        // is running and the network is available; if a thread is already running, isNetworkSwitch
        // is not passed on, and that thread simply makes another pass because of the flag.
        synchronized (instance) {
            //标记一下, 后面需要更新线程了
            instance.needsUpdate = true;
            // 激活一个更新线程,进行数据库更新/ 下载启动.
            Logger.debug("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->当前类["
                    + instance + ", " + instance.updateThread + "]");
            if (instance.updateThread == null && NetworkUtils.isNetworkAvailable(instance.context)) {
                instance.updateThread = instance.new UpdateThread(instance.context, isNetworkSwitch);
                instance.idStore.startThread(instance.updateThread);
            } else if (instance.updateThread == null) {
                Logger.info("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->网络不可用.");
            }
        }
    }
    
    /**
     * waitTime is a delay in milliseconds added to idStore's clock: a wait of 1800000 sets an
     * RTC_WAKEUP alarm 30 minutes from now that sends the DOWNLOAD_WAKEUP broadcast once.
     */
    private void scheduleRetry(long waitTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Logger.debug("DSP_DOWNLOAD", "<DSP下载>couldn't get alarm manager");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.DOWNLOAD_WAKEUP");
        alarmManager.set(AlarmManager.RTC_WAKEUP, (idStore.currentTimeMillis() + waitTime),
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        Logger.info("DSP_DOWNLOAD", "<DSP下载>启动定时任务进行重试, 执行等待时间" + waitTime + "ms.");
    }
    
    /**
     * 避免整个数据库中同时出现的下载任务太多，当多于指定值100时会删除现有数据中状态码不小于200的数据.
     */
    private void trimDatabase(Context context) {
        // Rows matching status >= '200' are read ordered by last_modified_time ascending, so the
        // oldest come first. All of them beyond the first 100 are deleted one at a time by id,
        // starting from the oldest; newer rows are kept.
        Cursor cursor = null;
        try {
            cursor = DownloadDatabase.query(context,
                    new String[] {
                        "_id"
                    }, " status >= '200'", null,
                    "last_modified_time");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // For example, 130 matching rows give numDelete 30, and the loop deletes the
                    // 30 oldest. With 100 or fewer rows numDelete is not positive and nothing is
                    // deleted.
                    int numDelete = cursor.getCount() - 100;
                    int columnId = cursor.getColumnIndexOrThrow("_id");
                    while (numDelete > 0) {
                        DownloadDatabase.deleteWhere(context, " _id = ?",
                                new String[] {
                                    String.valueOf(cursor.getLong(columnId))
                                });
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        numDelete--;
                    }
                }
            } else {
                Logger.warn("DSP_DOWNLOAD", "<DSP下载>trimDatabase::->null cursor in trimDatabase");
            }
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
    /**
     * 重置流量消耗.
     * 
     * @param context
     * @param downloadId
     *            下载任务ID
     * @param maxConsumedData
     *            消耗流量值.
     */
    public static void resetConsumption(Context context, long downloadId, long maxConsumedData) {
        // Ids of 0 or below are ignored. The stored amount is the larger of the argument and the
        // entry's currentBytes: with currentBytes of 5 MB and an argument of 2 MB, 5 MB is
        // written. If the entry is in the map, it receives the same values as the database row.
        if (downloadId <= 0) {
            return;
        }

        // 检查是否存在该下载任务.
        ensureInstance(context);
        DownloadInfo info = null;
        if (instance.downloads != null && instance.downloads.containsKey(downloadId)) {
            info = instance.downloads.get(downloadId);
        }
        if (info != null && info.currentBytes > maxConsumedData) {
            maxConsumedData = info.currentBytes;
        }

        // 更新信息.
        ContentValues values = new ContentValues();
        values.put("down_failed_count", 0);
        if (info != null) {
            info.failedCount = 0;
        }

        try {
            JSONObject countJson = new JSONObject();
            // The per-day object is replaced, not merged, so it ends up with a single key for
            // today's yyyyMMdd date and earlier days' values are dropped. If building it fails,
            // only this column is skipped.
            countJson.put(TimeUtils.formatNow("yyyyMMdd"), maxConsumedData);
            values.put("single_day_consum_size", countJson.toString());
            if (info != null) {
                info.dailyConsumption = countJson;
            }
        } catch (Throwable t) {
            Logger.error(t);
        }

        values.put("total_consum_size", maxConsumedData);// 保存了实际/总消耗流量信息.
        if (info != null) {
            info.totalConsumption = maxConsumedData;
        }

        // Uses the system clock, not idStore.currentTimeMillis like the update thread does.
        values.put("insert_time", System.currentTimeMillis());

        DownloadDatabase.updateWhere(context, values, " _id = ?",
                new String[] {
                    String.valueOf(downloadId)
                });
        Logger.debug("DSP_DOWNLOAD", "<DSP下载>重置下载任务[" + downloadId + ", "
                + (info != null ? info.title : "NULL") + "]对应流量消耗["
                + maxConsumedData + "]信息.");
    }
    
    
    /**
     * 添加一个新的下载任务.
     * 
     * @param context
     * @param downloadInfo
     *            下载信息对象.
     * @param currentTime
     *            当前时间.
     * @param networkChanged
     *            当前是否为网络切换开启的下载.
     * @return
     */
    private synchronized DownloadInfo insertDownload(Context context, DownloadInfo downloadInfo,
            long currentTime, boolean networkChanged) {
        // 添加到任务列表.
        downloads.put(downloadInfo.id, downloadInfo);
        Logger.debug("DSP_DOWNLOAD", "<DSP下载>insertDownload::->添加下载任务["
                + downloadInfo.id + "], 是否为网络切换[" + networkChanged + "]");
        downloadInfo.startIfReady(context, currentTime, networkChanged);
        
        return downloadInfo;
    }
    
    /**
     * 更新当前正在进行的任务状态.
     * 
     * @param context
     * @param newInfo
     * @param currentTime
     * @param networkChanged
     */
    private synchronized void updateDownload(Context context, DownloadInfo oldInfo,
            DownloadInfo newInfo, long currentTime, boolean networkChanged) {
        // Visibility and status are read before syncWith, so the comparisons below use the values
        // the map held before this pass.
        int oldVisibility = oldInfo.visibility;
        int oldStatus = oldInfo.status;
        newInfo.syncWith(oldInfo);

        // lostVisibility needs a visibility that was 1, is no longer 1, and a new status that
        // counts as completed. justCompleted needs a change from not completed to completed.
        // Either one cancels the notification, but only justCompleted calls onDownloadCompleted,
        // once per transition.
        boolean lostVisibility = oldVisibility == 1
                && newInfo.visibility != 1
                && DownloadStatus.isCompleted(newInfo.status);
        boolean justCompleted = !DownloadStatus.isCompleted(oldStatus) && DownloadStatus.isCompleted(newInfo.status);
        if (lostVisibility || justCompleted) {
            idStore.cancelNotification(oldInfo.id);
            if (justCompleted) {
                idStore.onDownloadCompleted(oldInfo);
            }
        }
        Logger.debug("DSP_DOWNLOAD", "<DSP下载>updateDownload::->修改下载任务[" + newInfo.id
                + ", " + lostVisibility + ", " + justCompleted + "], 是否为网络切换["
                + networkChanged + "]");
        // startIfReady is called on oldInfo, the object that stays in the map, not on the freshly
        // read newInfo.
        oldInfo.startIfReady(context, currentTime, networkChanged);
    }
    
    
    /**
     * 从任务列表中删除下载任务.
     * 
     * @param id
     */
    private void removeDownload(long id) {
        // Called for ids the map held but the current pass did not keep, including rows the pass
        // just deleted through shouldDelete. A raw status of 192 is changed to 490 on the object
        // before its cache file is deleted (the delete result is ignored), its notification is
        // cancelled and the entry is removed.
        DownloadInfo oldInfo = downloads.get(id);
        if (oldInfo.status == 192) {
            oldInfo.status = 490;
        }
        
        // 删除下载的文件.
        if (!TextUtils.isEmpty(oldInfo.cachePath)) {
            new File(oldInfo.cachePath).delete();
        }

        // 更新当前内存数据/缓存.
        idStore.cancelNotification(oldInfo.id);
        downloads.remove(oldInfo.id);
    }
    
    /**
     * 更新线程.
     * <p>
     * 主要是管理下载（插入/修改/删除）数据表操作，同时创建新的任务.
     * </p>
     */
    private class UpdateThread extends Thread {

        // 该类作用就是更新数据表（同时包含添加/删除DownloadManager中管理的列表数据）和notify通知或Alarm重新启动.
        private Context context;
        /**
         * Applies to the first pass only; it is reset to false after that pass.
         */
        private boolean isNetworkSwitch;// 主要用来区分当前是否为网络切换时触发的更新线程.

        public UpdateThread(Context context, boolean isNetworkSwitch) {
            super("DownloadManager");
            this.context = context;
            this.isNetworkSwitch = isNetworkSwitch;
        }

        @Override
        public void run() {
            Logger.debug("DSP_DOWNLOAD", "<DSP下载>UpdateThread.run()");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // 清理过多的任务数据.
            trimDatabase(context);
            // 用来跟踪等待再次调整的下次最小间隔时间戳.
            long earliestRetry = Long.MAX_VALUE;
            Cursor cursor = null;
            while (true) {
                synchronized (DownloadManager.this) {
                    // Only the thread recorded in updateThread may run the loop, so a second one
                    // fails fast here.
                    if (updateThread != this) {
                        throw new IllegalStateException(
                                "multiple UpdateThreads in DownloadManager");
                    }
                    cursor = null;
                    // Clearing updateThread and returning under the same lock that
                    // updateFromProvider holds means a request either finds a live thread that
                    // will see its flag, or finds null and starts a new thread.
                    if (!needsUpdate) {// needsUpdate该值在requestUpdate()
                                       // / updateFromProvider()方法中被修改成true
                        updateThread = null;
                        if (earliestRetry != Long.MAX_VALUE) {
                            // scheduleRetry()方法会通过Broadcast广播更新
                            scheduleRetry(earliestRetry);
                        }
                        return;
                    }
                    // Cleared before the pass, so a request made while rows are being read
                    // triggers another pass.
                    needsUpdate = false;
                }

                // 记录这次更新的时间戳.
                long now = idStore.currentTimeMillis();

                // 复制一个现有任务列表Map集合downloadIds用来存储，后续循环中会按照将id从downloadIds中删除，最后在判断里面剩余的数据（无法配对的数据）
                // 将会从请求列表（downloads）中删除。其中downloads是一个Map，而downloadIds是一个key的Set集合.
                Set<Long> currentIds = null;
                if (downloads != null) {
                    // A snapshot of the keys; ids still in it after the row loop have no matching
                    // row and are removed from the map.
                    currentIds = new HashSet<Long>(downloads.keySet());
                }

                earliestRetry = Long.MAX_VALUE;
                try {
                    cursor = DownloadDatabase.queryAll(context);
                    // A null cursor skips the cleanup and notifier steps for this pass and goes
                    // back to the flag check.
                    if (cursor == null) {
                        // 查询不到数据时跳过本轮清理, 直接进入下一轮.
                        continue;
                    }
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // 将游标对应的DB转换成DownloadInfo对象.
                        DownloadInfo downloadInfo = DownloadDatabase.fromCursor(cursor);
                        if (downloadInfo == null) {
                            continue;
                        }

                        // Rows with raw status 192 bypass both the deletion check and the daily
                        // quota check.
                        if (downloadInfo.status != 192) {
                            // The id is not removed from currentIds, so if the map held it,
                            // removeDownload drops it later in this same pass.
                            if (downloadInfo.shouldDelete()) {
                                DownloadDatabase.delete(context, new long[] {
                                    downloadInfo.id
                                });
                                continue;
                            }

                            // 超出当日可消耗流量时, 最多等待30分钟后再重试.
                            if (!downloadInfo.isWithinDailyQuota()) {
                                // The map entry is kept but is neither updated nor started in this
                                // pass. The wait is capped at 1800000 ms: from Long.MAX_VALUE it
                                // becomes 1800000, while an earlier 60000 stays 60000, and later
                                // rows can still lower it.
                                if (currentIds != null) {
                                    currentIds.remove(downloadInfo.id);
                                }
                                long waitTime = earliestRetry > 1800000L ? 1800000L : earliestRetry;
                                Logger.info("DSP_DOWNLOAD", "<DSP下载>下载任务已经超时当日可消耗流量, 下载ID["
                                        + downloadInfo.id + "], 下载状态[" + downloadInfo.status
                                        + "], 需等待" + waitTime + "再进行重试.");
                                earliestRetry = waitTime;
                                continue;
                            }
                        }

                        Logger.debug("DSP_DOWNLOAD", "<DSP下载>从DB中查询出最新信息, 下载ID["
                                + downloadInfo.id + "], 下载状态["
                                + downloadInfo.status + "].");

                        downloadInfo.idStore = idStore;
                        if (currentIds != null) {
                            currentIds.remove(downloadInfo.id);
                        }

                        DownloadInfo existingInfo = downloads.get(downloadInfo.id);// 先根据下载任务id从请求列表（downloads）获取到当前信息.
                        if (existingInfo != null) {
                            // 如果匹配到了，通过updateDownload更新.
                            updateDownload(context, existingInfo, downloadInfo, now,
                                    isNetworkSwitch);
                        } else {
                            // 如果没有匹配到，则通过insertDownload来添加到请求列表（downloads）
                            existingInfo = insertDownload(context, downloadInfo, now,
                                    isNetworkSwitch);
                        }

                        // A positive result is treated as a delay, and the smallest one wins: rows
                        // returning 0, 45000 and 120000 leave 45000.
                        long next = existingInfo.nextActionMillis(now);
                        if (next > 0 && next < earliestRetry) {
                            earliestRetry = next;
                        }
                    }
                } catch (Throwable t) {
                    // An exception ends the row loop for this pass; ids not yet reached remain in
                    // currentIds and are therefore removed from the map below.
                    Logger.error(t);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Passes after the first are not treated as network-switch passes, even when more
                // requests arrive.
                isNetworkSwitch = false;

                // 清理工作：currentIds这个Set集合用来判断当前请求列表（downloads）哪些数据不在数据库中的（已经被删除的数据还在downloads请求列表中）.
                for (Long id : currentIds) {
                    // Each id left over here is handed to removeDownload, which deletes its cache
                    // file and drops its notification and map entry.
                    removeDownload(id);
                }

                // 更新通知.
                notifier.updateNotifications(downloads.values());

            }// end while...
        }// end thread run...
    }// end UpdateThread class...
}
