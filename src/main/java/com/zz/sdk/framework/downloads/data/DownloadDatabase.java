/*
 * SQLite store for download tasks, used through static helpers over one shared open helper bound
 * to the application context. insert creates a row in status 190 with its target path, and queries
 * turn rows into DownloadInfo through fromCursor. Every update stamps last_modified_time. Id-based
 * delete, query and update build an IN clause with one placeholder per id and skip the database
 * when given no ids. A schema version change drops the table and recreates it, so all rows are
 * lost.
 */
package com.zz.sdk.framework.downloads.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zz.sdk.framework.downloads.DownloadManager.DownloadRequest;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载任务表 (downloads). 文件下载到down_cache_path (file_path + ".tmp"), 成功后改名为file_path.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "downloads";
    /**
     * Shared helper. db() replaces it when called with a different application context.
     */
    private static DownloadDatabase helper;
    private final Context app;

    private DownloadDatabase(Context app) {
        super(app, "zz_downloads.db", null, 1);
        this.app = app;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns that insert does not set start at their defaults: control 0, current_bytes 0,
        // total_bytes -1 (size unknown), failure count 0 and total consumption 0.
        // single_day_consum_size holds JSON text keyed by day.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT,"
                + " title TEXT, headers TEXT, file_path TEXT, down_cache_path TEXT,"
                + " visibility INTEGER, status INTEGER, control INTEGER DEFAULT 0,"
                + " current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1,"
                + " down_failed_count INTEGER DEFAULT 0, single_day_consum_size TEXT,"
                + " total_consum_size INTEGER DEFAULT 0, insert_time INTEGER,"
                + " last_modified_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the existing tasks instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Synchronized so that concurrent callers never build two helpers or close one that another
     * caller is replacing.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        // Application contexts are compared by identity. A different one closes the old helper and
        // opens a new one; otherwise the cached helper is reused.
        if (helper == null || helper.app != context.getApplicationContext()) {
            if (helper != null) {
                helper.close();
            }
            helper = new DownloadDatabase(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    public static Cursor queryAll(Context context) {
        // Returns all rows in id order, or null if the query threw.
        return query(context, null, null, null, "_id");
    }

    public static Cursor query(Context context, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        // Failures are logged and reported as a null cursor, so callers must check for null before
        // iterating.
        try {
            return db(context).query(TABLE, projection, selection, selectionArgs, null, null, orderBy);
        } catch (Throwable t) {
            Logger.error(t);
            return null;
        }
    }

    public static DownloadInfo fromCursor(Cursor c) {
        try {
            // Reads every column by name and throws if one is missing. A null headers column stays
            // null, while a null daily-consumption column becomes an empty object that callers can
            // read without a check. Any failure, including malformed JSON, is logged and returns
            // null.
            DownloadInfo info = new DownloadInfo();
            info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            info.uri = c.getString(c.getColumnIndexOrThrow("uri"));
            info.title = c.getString(c.getColumnIndexOrThrow("title"));
            String headers = c.getString(c.getColumnIndexOrThrow("headers"));
            info.headers = headers != null ? new JSONObject(headers) : null;
            info.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
            info.cachePath = c.getString(c.getColumnIndexOrThrow("down_cache_path"));
            info.visibility = c.getInt(c.getColumnIndexOrThrow("visibility"));
            info.status = c.getInt(c.getColumnIndexOrThrow("status"));
            info.currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
            info.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
            info.failedCount = c.getInt(c.getColumnIndexOrThrow("down_failed_count"));
            String daily = c.getString(c.getColumnIndexOrThrow("single_day_consum_size"));
            info.dailyConsumption = daily != null ? new JSONObject(daily) : new JSONObject();
            info.totalConsumption = c.getLong(c.getColumnIndexOrThrow("total_consum_size"));
            info.insertTime = c.getLong(c.getColumnIndexOrThrow("insert_time"));
            info.lastModified = c.getLong(c.getColumnIndexOrThrow("last_modified_time"));
            return info;
        } catch (Throwable t) {
            Logger.error(t);
            return null;
        }
    }

    public static long insert(Context context, DownloadRequest request) {
        // Without a requested directory, files go under a downloads folder in the app's files dir.
        String dir = request.downloadCachePath != null ? request.downloadCachePath
                : new File(context.getFilesDir(), "downloads").getPath();
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("uri", JsonUtils.toUrl(request.uri));
        values.put("title", request.title != null ? request.title.toString() : null);
        values.put("headers", request.headers != null ? request.headers.toString() : null);
        // Without a file name, the current millisecond count becomes the name. down_cache_path is
        // left empty here; startIfReady later fills it with this path plus ".tmp".
        values.put("file_path", new File(dir, request.fileName != null ? request.fileName
                : String.valueOf(now)).getPath());
        // Visibility 1 makes DownloadNotifier show progress; a request without a notification gets
        // 2.
        values.put("visibility", request.showNotification ? 1 : 2);
        // New tasks start pending (190), which startIfReady treats as ready to run.
        values.put("status", 190);
        values.put("insert_time", now);
        values.put("last_modified_time", now);
        // Returns the new row id, which is the download id. Unlike query, any failure propagates
        // to the caller.
        return db(context).insertOrThrow(TABLE, null, values);
    }

    public static int delete(Context context, long... ids) {
        // With no ids, no statement runs and the result is 0. inIds always emits at least one
        // placeholder, so it must not be called with zero ids.
        return ids.length == 0 ? 0 : deleteWhere(context, inIds(ids.length), toArgs(ids));
    }

    public static int deleteByUri(Context context, String uri) {
        // Removes every row with exactly this uri and returns how many rows went.
        return deleteWhere(context, "uri = ?", new String[] {
            uri
        });
    }

    public static int deleteWhere(Context context, String where, String[] args) {
        // A null where deletes every row, as SQLiteDatabase.delete does.
        return db(context).delete(TABLE, where, args);
    }

    public static List<DownloadInfo> queryByIds(Context context, long... ids) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        // Rows come back in id order. A row that fromCursor cannot read is added as null, which
        // getStatus accounts for.
        Cursor c = ids.length == 0 ? null : query(context, null, inIds(ids.length), toArgs(ids), "_id");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            } finally {
                // The cursor is closed even if reading throws.
                c.close();
            }
        }
        return list;
    }

    public static DownloadInfo queryByUri(Context context, String uri) {
        // Newest row first (_id DESC), so a uri with several tasks yields the most recent one.
        Cursor c = query(context, null, "uri = ?", new String[] {
            uri
        }, "_id DESC");
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    public static int getStatus(Context context, long id) {
        List<DownloadInfo> list = queryByIds(context, id);
        // Returns -1 when the id has no row or its row could not be read; for example, an id
        // deleted a moment ago gives -1.
        return list.isEmpty() || list.get(0) == null ? -1 : list.get(0).status;
    }

    public static int update(Context context, ContentValues values, List<Long> ids) {
        // Unboxes the list into a long array for inIds and toArgs. An empty list updates nothing
        // and returns 0.
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array.length == 0 ? 0 : updateWhere(context, values, inIds(array.length), toArgs(array));
    }

    public static int updateWhere(Context context, ContentValues values, String where,
            String[] args) {
        // Every update, including progress saves, refreshes last_modified_time, and
        // nextActionMillis counts retry delays from that value. The caller's ContentValues object
        // keeps this key afterwards.
        values.put("last_modified_time", System.currentTimeMillis());
        return db(context).update(TABLE, values, where, args);
    }

    private static String inIds(int count) {
        // For example, count 3 gives "_id IN (?,?,?)". Count 0 and count 1 both give a single
        // placeholder.
        StringBuilder sb = new StringBuilder("_id IN (?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.append(')').toString();
    }

    private static String[] toArgs(long[] ids) {
        // Ids become strings, bound to the placeholders in the same order.
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }
}
