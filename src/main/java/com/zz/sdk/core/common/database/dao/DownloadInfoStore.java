/*
 * Stores one row per ad APK download so that DownloadManager can find the ad again when the
 * framework reports the download finished. Rows are matched by example: toValues turns every set
 * field of a DownloadInfo (non-null, non-zero) into a column value, query joins them with AND into
 * a WHERE clause, and save writes only those fields. Null and 0 therefore mean "unset" in both
 * queries and updates. The shared helper follows the application context DspAdManager currently
 * holds.
 */
package com.zz.sdk.core.common.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.entity.DownloadInfo;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告下载信息表 (ad_download): one row per ad APK download, see DownloadInfo.
 */
public class DownloadInfoStore extends SQLiteOpenHelper {

    private static final String TABLE = "ad_download";
    private static DownloadInfoStore instance;
    private final Context app;

    private DownloadInfoStore(Context app) {
        super(app, "zz_ad_download.db", null, 1);
        this.app = app;
    }

    /** The store of the application DspAdManager.init was given. */
    public static synchronized DownloadInfoStore getInstance() {
        Context app = DspAdManager.getInstance().getContext().getApplicationContext();
        // A helper opened for a different application context is closed and replaced; otherwise
        // the same helper is returned on every call.
        if (instance == null || instance.app != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DownloadInfoStore(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " download_url TEXT, download_id INTEGER, package_name TEXT, entity_json TEXT,"
                + " apk_md5 TEXT, install_start_time INTEGER, install_complete_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * 按例查询: every set value of the example must match; newest first.
     */
    public synchronized List<DownloadInfo> query(DownloadInfo example) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        ContentValues values = toValues(example);
        // _id is added only here, so queries can select by row id while save's update never tries
        // to rewrite it.
        if (example.getId() > 0) {
            values.put("_id", example.getId());
        }
        StringBuilder where = new StringBuilder();
        String[] args = new String[values.size()];
        int i = 0;
        // Example: an example with downloadId 7 and id 5 gives "download_id = ? AND _id = ?" (in
        // ContentValues' key order) with args "7" and "5"; an empty example gives no WHERE clause
        // and returns every row.
        for (String key : values.keySet()) {
            where.append(i == 0 ? "" : " AND ").append(key).append(" = ?");
            args[i++] = values.getAsString(key);
        }
        Cursor c = null;
        try {
            c = getReadableDatabase().query(TABLE, null, i == 0 ? null : where.toString(),
                    i == 0 ? null : args, null, null, "_id DESC");
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                info.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("download_url")));
                info.setDownloadId(c.getLong(c.getColumnIndexOrThrow("download_id")));
                info.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
                info.setEntityJson(c.getString(c.getColumnIndexOrThrow("entity_json")));
                info.setApkMd5(c.getString(c.getColumnIndexOrThrow("apk_md5")));
                info.setInstallStartTime(c.getLong(c.getColumnIndexOrThrow("install_start_time")));
                info.setInstallCompleteTime(c.getLong(c.getColumnIndexOrThrow("install_complete_time")));
                list.add(info);
            }
        } catch (Throwable t) {
            // Any failure, including a missing column, is only logged, and the rows read before it
            // are returned.
            Logger.error(t);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * 保存: with an id the set values update that row, else a new row is added and its id set.
     */
    public synchronized long save(DownloadInfo info) {
        try {
            // The update writes only the set fields, so save cannot reset a column to null or 0;
            // if no row has that id nothing changes and the id is still returned.
            if (info.getId() > 0) {
                getWritableDatabase().update(TABLE, toValues(info), "_id = ?", new String[] {
                    String.valueOf(info.getId())
                });
            } else {
                // insert returns the new row id, or -1 when it fails, and that value is put on the
                // entity and returned.
                info.setId(getWritableDatabase().insert(TABLE, null, toValues(info)));
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return info.getId();
    }

    /**
     * _id is the primary key, so the result is 1 for an existing row and 0 otherwise.
     */
    public synchronized int delete(long id) {
        return getWritableDatabase().delete(TABLE, "_id = ?", new String[] {
            String.valueOf(id)
        });
    }

    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        putIfSet(values, "download_url", info.getDownloadUrl());
        putIfSet(values, "download_id", info.getDownloadId());
        putIfSet(values, "package_name", info.getPackageName());
        putIfSet(values, "entity_json", info.getEntityJson());
        putIfSet(values, "apk_md5", info.getApkMd5());
        putIfSet(values, "install_start_time", info.getInstallStartTime());
        putIfSet(values, "install_complete_time", info.getInstallCompleteTime());
        return values;
    }

    private static void putIfSet(ContentValues values, String key, Object value) {
        // Boxed longs equal to 0 count as unset. For example, downloadId 0 is skipped and 12 is
        // stored as "12". Every value is written as text.
        if (value != null && !value.equals(0L)) {
            values.put(key, value.toString());
        }
    }
}
