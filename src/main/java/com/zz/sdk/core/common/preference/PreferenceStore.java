/*
 * Process-wide holder of the private preference file "zz_sdk" for long values. init always
 * rebuilds the instance from DspAdManager's context, while getInstance builds it lazily on first
 * use. Both take the class lock, and writes go through apply, so they finish in the background.
 */
package com.zz.sdk.core.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zz.sdk.core.DspAdManager;

/**
 * The SDK's persisted values (last load and upload times) in SharedPreferences.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("zz_sdk", Context.MODE_PRIVATE);
    }

    /** Binds the store to the context DspAdManager.init was given. */
    public static synchronized void init() {
        // Replaces any earlier instance, so calling it again rebinds the store to the manager's
        // current context.
        instance = new PreferenceStore(DspAdManager.getInstance().getContext());
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            // The lazy path for callers that arrive before init. It binds to whatever context the
            // manager holds at that moment.
            instance = new PreferenceStore(DspAdManager.getInstance().getContext());
        }
        return instance;
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * defValue is returned for a key that has never been written.
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
