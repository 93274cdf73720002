/*
 * Supplies a random UUID that persists for each install. The first call that finds a context reads
 * the id from the private preference file "zz_sdk_device", creates and saves one if it is missing,
 * and caches it in a static field. Later calls return the cached value.
 */
package com.zz.sdk.core.common.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.zz.sdk.core.DspAdManager;

import java.util.UUID;

/**
 * 设备标识: a random id created once and kept in the app's preferences.
 */
public class DeviceIdProvider {

    /**
     * Shared by every caller, and only touched under the class lock taken by getDeviceId.
     */
    private static String deviceId;

    /** The stable device id; null before the SDK is initialised. */
    public static synchronized String getDeviceId() {
        Context context = DspAdManager.getInstance().getContext();
        // With no context the call returns null, and a later call tries again. Once the id is
        // cached, the preferences are never read again.
        if (deviceId == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences("zz_sdk_device", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes in the background. The id is returned at once, so it stays the same
                // for this process even before the write finishes.
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
