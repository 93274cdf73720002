/*
 * Collects stat events per ad in EventDatabase's stat table and hands them out in batches for
 * upload. insert appends a node to the ad's open row (batch_no null). queryRecords stamps up to
 * max open rows with a fresh batch number and returns them, and deleteByBatchNo drops a batch once
 * it is uploaded. All public methods are synchronized on the one instance, so stamping a batch and
 * appending a node never interleave.
 */
package com.zz.sdk.core.common.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zz.sdk.core.common.db.model.StatRecord;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recorded stat nodes, one row per ad (its entity JSON and a JSON array of nodes) in the event
 * database. Rows handed out by queryRecords carry their batch number until deleteByBatchNo, so a
 * batch whose upload failed comes back from queryFailedRecords.
 */
public class StatDatabase {

    private static StatDatabase instance;

    private StatDatabase() {
    }

    public static void init() {
        getInstance();
    }

    public static synchronized StatDatabase getInstance() {
        if (instance == null) {
            instance = new StatDatabase();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return EventDatabase.getInstance().getWritableDatabase();
    }

    /** Records one node (event type and time) for the ad, appended to the ad's row not yet handed out. */
    public synchronized void insert(ZZAdEntity ad, String type) {
        try {
            JSONObject node = new JSONObject().put("type", type).put("time", System.currentTimeMillis());
            // Ad key example: config id c1, ad id 9, group type 2 and group id 100 give
            // "c1|9|2|100"; a missing config id becomes the text null in the key.
            String key = ad.getConfigId() + "|" + ad.getAdId() + "|" + ad.getGroupType() + "|" + ad.getGroupId();
            ContentValues values = new ContentValues();
            // ad_info is rewritten on every event, so the row keeps the entity as it was at its
            // latest node.
            values.put("ad_info", ZZAdEntity.generateJsonObjectToDB(ad).toString());
            Cursor c = db().query("stat", new String[]{"_id", "nodes"}, "ad_key=? AND batch_no IS NULL", new String[]{key}, null, null, null);
            try {
                // Only an open row is reused; once a row carries a batch number, the next event
                // for the same key starts a new row.
                if (c.moveToFirst()) {
                    values.put("nodes", new JSONArray(c.getString(1)).put(node).toString());
                    db().update("stat", values, "_id=?", new String[]{c.getString(0)});
                } else {
                    values.put("ad_key", key);
                    values.put("nodes", new JSONArray().put(node).toString());
                    db().insert("stat", null, values);
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            // Any failure, including a stored nodes value that no longer parses as a JSON array,
            // is logged and that event is dropped.
            Logger.error("DSP_STATISTICS", "<DSP统计>记录统计数据[" + type + "]失败.", e);
        }
    }

    /** Batches handed out earlier and not deleted, keyed by batch number. */
    public synchronized Map<String, List<StatRecord>> queryFailedRecords() {
        // Every stamped row counts, so a batch just returned by queryRecords and not yet deleted
        // is included as well.
        return query("batch_no IS NOT NULL", null);
    }

    /** Hands out up to max rows not yet handed out, as one batch under a new batch number. */
    public synchronized Map<String, List<StatRecord>> queryRecords(int max) {
        // A random UUID without dashes (32 hex characters), so each call gets its own batch key.
        String batchNo = UUID.randomUUID().toString().replace("-", "");
        // The oldest open rows are marked first; with max 0 nothing is marked and the result is an
        // empty map.
        db().execSQL("UPDATE stat SET batch_no=? WHERE _id IN (SELECT _id FROM stat WHERE batch_no IS NULL ORDER BY _id LIMIT ?)",
                new Object[]{batchNo, max});
        return query("batch_no=?", new String[]{batchNo});
    }

    public synchronized boolean deleteByBatchNo(String batchNo) {
        return db().delete("stat", "batch_no=?", new String[]{batchNo}) > 0;
    }

    private Map<String, List<StatRecord>> query(String selection, String[] args) {
        Map<String, List<StatRecord>> batches = new LinkedHashMap<String, List<StatRecord>>();
        Cursor c = db().query("stat", new String[]{"batch_no", "ad_info", "nodes"}, selection, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Rows arrive in _id order, and the LinkedHashMap keeps the batches in the order
                // their first row appears.
                List<StatRecord> records = batches.get(c.getString(0));
                if (records == null) {
                    batches.put(c.getString(0), records = new ArrayList<StatRecord>());
                }
                records.add(new StatRecord(c.getString(1), c.getString(2)));
            }
        } finally {
            c.close();
        }
        return batches;
    }
}
