/*
 * Shows the ads of showAdviewBanner, showAdviewScreen and showFastapiSplash one after another in a
 * single container. After each one it waits until the display_report SharedPreferences holds one
 * more key, so each count is stored before the next show starts. The three keys end as
 * impressions, closes and clicks, each at 1.
 */
package com.ads.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.ixrator.app.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayReporterTest {

    @Test
    public void loadedBannerScreenAndSplashAdsAreCounted() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        // Mode 0 is Context.MODE_PRIVATE; getAll() is read again on every check, so new counts
        // show up while the test waits.
        SharedPreferences counts = activity.getSharedPreferences("display_report", 0);
        AdDispatcher.showAdviewBanner(activity, container);
        assertTrue(Idle.until(() -> counts.getAll().size() == 1));
        AdDispatcher.showAdviewScreen(activity, container);
        assertTrue(Idle.until(() -> counts.getAll().size() == 2));
        AdDispatcher.showFastapiSplash(activity, container, null);
        assertTrue(Idle.until(() -> counts.getAll().size() == 3));
        assertEquals(Map.of("impressions", 1, "closes", 1, "clicks", 1), counts.getAll());
    }
}
