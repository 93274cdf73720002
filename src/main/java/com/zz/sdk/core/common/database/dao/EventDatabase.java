/*
 * Owns the SQLite file shared by StatDatabase and RequestStats, which have no helpers of their own
 * and reach their tables through getInstance. It creates both tables, and on a version change it
 * drops and recreates them, which loses unsent stats and the request count. The helper is tied to
 * the application context DspAdManager holds; init reopens it when that context changes.
 */
package com.zz.sdk.core.common.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zz.sdk.core.DspAdManager;

/**
 * The SDK's event database: the recorded stat nodes (read through StatDatabase) and the config
 * requests made (read through RequestStats).
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static EventDatabase instance;

    private final Context app;

    private EventDatabase(Context app) {
        super(app, "zz_event.db", null, 1);
        this.app = app;
    }

    /** Opens the database of the application DspAdManager.init was given, creating its tables on first use. */
    public static synchronized void init() {
        Context app = DspAdManager.getInstance().getContext().getApplicationContext();
        if (instance != null && instance.app != app) {
            instance.close();
            instance = null;
        }
        // Asking for the writable database runs onCreate now instead of at the first stat or
        // request write.
        getInstance().getWritableDatabase();
    }

    public static synchronized EventDatabase getInstance() {
        if (instance == null) {
            instance = new EventDatabase(DspAdManager.getInstance().getContext().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per ad and batch; batch_no stays null until the row is handed out for upload.
        db.execSQL("CREATE TABLE stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_key TEXT, ad_info TEXT, nodes TEXT, batch_no TEXT)");
        // time holds System.currentTimeMillis of each request; RequestStats only counts the rows.
        db.execSQL("CREATE TABLE config_request (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS stat");
        db.execSQL("DROP TABLE IF EXISTS config_request");
        onCreate(db);
    }
}
