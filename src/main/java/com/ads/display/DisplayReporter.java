/*
 * Counts each report as an int in a private preferences file. Every report method goes through
 * increment, which reads the current count (0 when the key is absent) and commits count plus one.
 */
package com.ads.display;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps running counts of DSP ad impressions, closes and clicks in the app's SharedPreferences
 * (file "display_report", keys "impressions", "closes", "clicks").
 */
public class DisplayReporter {
    private final SharedPreferences prefs;

    private DisplayReporter(Context context) {
        prefs = context.getSharedPreferences("display_report", Context.MODE_PRIVATE);
    }

    /**
     * A light wrapper over the preferences file, so it always follows the current application.
     */
    public static DisplayReporter getInstance(Context context) {
        return new DisplayReporter(context.getApplicationContext());
    }

    public void reportImpression() {
        increment("impressions");
    }

    public void reportClose() {
        increment("closes");
    }

    public void reportClick() {
        increment("clicks");
    }

    private void increment(String key) {
        // getInstance returns a new object each call, so the lock is on the class, not the
        // instance. It makes the read and write one step across all objects; without it, two
        // threads could both read 3 and both write 4.
        synchronized (DisplayReporter.class) {
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
        }
    }
}
