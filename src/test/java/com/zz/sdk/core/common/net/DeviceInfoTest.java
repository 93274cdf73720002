/*
 * Checks that the DeviceInfo getters report what the Robolectric device reports. Screen, build and
 * locale values are compared with the Android APIs directly. The device id must be 36 characters
 * and stay the same between calls, and the operator name follows the SIM operator set on the
 * telephony shadow. Memory and CPU values are only range-checked.
 */
package com.zz.sdk.core.common.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zz.sdk.core.DspAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void gettersReadTheDevice() {
        // The manager is initialised with a set-up activity before any getter is read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DspAdManager.getInstance().init(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertArrayEquals(new int[]{dm.widthPixels, dm.heightPixels}, DeviceInfo.getScreenSize(activity));
        assertEquals(dm.heightPixels, DeviceInfo.getScreenHeight(activity));
        assertEquals(dm.density, DeviceInfo.getScreenDensity(activity), 0f);
        assertEquals(Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT + " " + Build.BRAND + " " + Build.MODEL,
                DeviceInfo.getOsVersion() + " " + DeviceInfo.getSdkInt() + " " + DeviceInfo.getBrand() + " "
                        + DeviceInfo.getModel());
        assertEquals(Locale.getDefault().getLanguage(), DeviceInfo.getLanguage(activity));
        assertTrue(DeviceInfo.isNetworkAvailable(activity));
        assertFalse(DeviceInfo.getUserAgent(activity).isEmpty());
        assertEquals(Build.SERIAL, DeviceInfo.getSerialNumber(activity));
        // isMainProcess returns an int, and 1 for the test's own process.
        assertEquals(1, DeviceInfo.isMainProcess(activity));

        String id = DeviceInfo.getDeviceId(activity);
        assertEquals(36, id.length());
        // A second call must return the same id, not a new one.
        assertEquals(id, DeviceInfo.getDeviceId(activity));
        // The Android id is read through Settings.Secure at call time, so a value written here is
        // seen.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceInfo.getAndroidId(activity));
        // With no SIM operator set the name is "other"; setting the operator code changes it to
        // "unicom".
        assertEquals("other", DeviceInfo.getOperatorName(activity));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("unicom", DeviceInfo.getOperatorName(activity));

        assertTrue(DeviceInfo.getAvailableMemory() > 0);
        assertTrue(DeviceInfo.getTotalMemory() >= DeviceInfo.getAvailableMemory());
        // The core count is at least what the JVM reports.
        assertTrue(DeviceInfo.getCpuCoreCount() >= Runtime.getRuntime().availableProcessors());
    }
}
