/*
 * Starts SplashScreenActivity against StandInServer and checks the handover from the splash ad to
 * the news page. With the normal slot, the splash shows the slot id as text and there is no news
 * list during the first second; then the list fills and the loading view is hidden. With an empty
 * slot id, the list appears within 200 ms of looper time but stays empty until the news answer
 * arrives.
 */
package com.ixrator.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.core.AdIdConfig;
import com.aizhuan.xiaoshuo.yuedu.R;
import com.ixrator.app.AppLauncher;
import com.ixrator.app.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * Read when the test instance is built, before a test blanks it, so it holds the value to
     * restore.
     */
    private final String slotId = AdIdConfig.GDT_SLOT_ID_ACTIVITY;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void restoreSlot() {
        // The slot id is a mutable static, so without this a blanked value would carry into later
        // tests in the same run.
        AdIdConfig.GDT_SLOT_ID_ACTIVITY = slotId;
    }

    private static ListView newsList(SplashScreenActivity activity) {
        return AppLauncher.find(activity.getWindow().getDecorView(), ListView.class);
    }

    private static String firstTitle(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_msg)).getText().toString();
    }

    @Test
    public void startShowsTheSplashAdThenTheNewsPage() {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Idle.forMillis(1000);
        // find returns the first TextView in the tree, so this expects the slot text to be the
        // first one.
        TextView splash = AppLauncher.find(activity.getWindow().getDecorView(), TextView.class);
        assertEquals(slotId, splash.getText().toString());
        assertNull(newsList(activity));

        assertTrue(Idle.until(() -> newsList(activity) != null && newsList(activity).getChildCount() > 0));
        assertEquals("City opens new riverside park", firstTitle(newsList(activity)));
        assertEquals(View.GONE, activity.findViewById(com.zzdm.ad.R.id.ll_loading).getVisibility());
    }

    @Test
    public void failedSplashGoesStraightToTheNewsPage() {
        AdIdConfig.GDT_SLOT_ID_ACTIVITY = "";
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Idle.forMillis(200);
        assertNotNull(newsList(activity));
        // The news page has already replaced the splash, but its first page has not arrived.
        assertFalse(newsList(activity).getChildCount() > 0);
        assertTrue(Idle.until(() -> newsList(activity).getChildCount() > 0));
        assertEquals("City opens new riverside park", firstTitle(newsList(activity)));
    }
}
