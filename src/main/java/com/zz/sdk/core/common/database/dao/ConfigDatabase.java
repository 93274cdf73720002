/*
 * Keeps the DSP configs received from the config server in a SQLite table so they survive
 * restarts. One shared helper is opened on the application context DspAdManager holds, and init
 * reopens it when that context changes. replaceAll swaps the whole table in one transaction and
 * queryByGroupId reads one group back as DspConfig objects. Both are synchronized on the helper,
 * so a read never sees a half-written replacement.
 */
package com.zz.sdk.core.common.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The stored DSP config table: one row per config (its group id and its JSON form), replaced as a
 * whole by each config server answer.
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "dsp_config";

    /**
     * volatile so that the unlocked null check in getInstance sees a fully built helper published
     * by another thread.
     */
    private static volatile ConfigDatabase instance;

    private final Context app;

    private ConfigDatabase(Context context) {
        super(context, "zz_dsp_config.db", null, 1);
        app = context;
    }

    /**
     * Creates the store for the application of the context given to DspAdManager.init.
     */
    public static synchronized void init() {
        // Compares identity with the current application context: a helper opened for an earlier
        // context is closed and dropped, and the getInstance call below opens a new one.
        if (instance != null && instance.app != DspAdManager.getInstance().getContext().getApplicationContext()) {
            instance.close();
            instance = null;
        }
        getInstance();
    }

    public static ConfigDatabase getInstance() {
        if (instance == null) {
            synchronized (ConfigDatabase.class) {
                Context context = DspAdManager.getInstance().getContext();
                // Checked again under the lock so that two racing callers build only one helper;
                // while DspAdManager has no context nothing is built and getInstance returns null.
                if (instance == null && context != null)
                    instance = new ConfigDatabase(context.getApplicationContext());
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored configs; the table is filled again by the next
        // replaceAll.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The stored configs of a group, in stored order; rows that no longer parse are skipped.
     */
    public synchronized List<DspConfig> queryByGroupId(long groupId) {
        List<DspConfig> list = new ArrayList<DspConfig>();
        // Ordering by the autoincrement _id returns the configs in the order replaceAll inserted
        // them.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM " + TABLE + " WHERE group_id = ? ORDER BY _id",
                new String[]{String.valueOf(groupId)});
        try {
            while (cursor.moveToNext()) {
                try {
                    list.add(DspConfig.fromJson(new JSONObject(cursor.getString(0))));
                } catch (Exception e) {
                    // The unparseable row is only logged and left out, so the list can be shorter
                    // than the number of rows stored for the group.
                    Logger.warn("DSP_CONFIG", "<DSP配置>存储的Dsp配置信息解析失败::->" + cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Replaces every stored config with the given list, in one transaction.
     */
    public synchronized void replaceAll(List<DspConfig> configs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first means an empty list leaves the table empty; if toJson or an insert
            // throws, endTransaction runs without setTransactionSuccessful and rolls back, so the
            // old rows stay.
            db.delete(TABLE, null, null);
            for (DspConfig config : configs) {
                ContentValues values = new ContentValues();
                values.put("group_id", config.getGroupId());
                values.put("data", config.toJson().toString());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
