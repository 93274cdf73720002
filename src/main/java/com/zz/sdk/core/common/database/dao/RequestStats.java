/*
 * Logs each config request as a timestamped row in EventDatabase's config_request table and
 * reports how many rows exist. This class removes no rows, so the count covers every request since
 * the table was last created.
 */
package com.zz.sdk.core.common.database.dao;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/**
 * Counts the config requests made, one row per request in the event database.
 */
public class RequestStats {

    private static RequestStats instance;

    private RequestStats() {
    }

    public static void init() {
        getInstance();
    }

    public static synchronized RequestStats getInstance() {
        if (instance == null) {
            instance = new RequestStats();
        }
        return instance;
    }

    /** Records one config request. */
    public void addRequest() {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        EventDatabase.getInstance().getWritableDatabase().insert("config_request", null, values);
    }

    public long getRequestCount() {
        // queryNumEntries runs a COUNT over the whole table, without a filter.
        return DatabaseUtils.queryNumEntries(EventDatabase.getInstance().getReadableDatabase(), "config_request");
    }
}
