/*
 * Shows one self-rendered ad through GdtAdManager.showSelfRenderAd in an empty FrameLayout and
 * follows it from attach to close. After one idle of the main looper, the container's first child
 * must be a NativeAdContainer holding the slot's title and loaded images, and the Recorder must
 * hold attached then shown. A click on the ad body and a tap on its close button then add click
 * and closed, and the close leaves the container empty.
 */
package com.ads.core.gdt;

import static android.os.Looper.getMainLooper;
import static com.ads.core.AdManagerTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.core.AdIdConfig;
import com.ads.core.AdManagerTest.Recorder;
import com.aizhuan.xiaoshuo.yuedu.R;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;

/**
 * The qualifiers give a 360 dp wide screen at xxhdpi, three pixels per dp, so 1080 px wide; every
 * size asserted below is derived from that width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GdtAdManagerTest {

    @Test
    public void selfRenderAdFillsLayoutSizesImageReportsAndCloses() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        Recorder cb = new Recorder();
        String slot = AdIdConfig.GDT_SLOT_ID_CONTEXT;
        GdtAdManager.showSelfRenderAd(activity, AdIdConfig.GDT_APP_ID, slot, container, cb);
        // Runs the work the ad code posted to the main thread; without it neither the ad view nor
        // its callbacks would be there yet.
        shadowOf(getMainLooper()).idle();
        View ad = container.getChildAt(0);
        assertTrue(ad instanceof NativeAdContainer);
        assertEquals(Arrays.asList("attached", "shown"), cb.calls);
        assertNull(cb.attached);
        assertNull(cb.shown);
        assertEquals("GDT ad for " + slot, ((TextView) ad.findViewById(R.id.ad_title_textview)).getText().toString());
        // 1080 - 2 x 51 = 978 wide, 640x360 ratio: 550 high; the bitmap is decoded at screen width, same ratio.
        ImageView big = ad.findViewById(R.id.ad_big_imageview);
        assertEquals(978, big.getLayoutParams().width);
        assertEquals(550, big.getLayoutParams().height);
        assertEquals(1080, loaded(big).getBitmap().getWidth());
        // 1080 × 360 / 640 is 607.5, truncated to 607, just as the 550 above comes from 550.125.
        assertEquals(607, loaded(big).getBitmap().getHeight());
        loaded(ad.findViewById(R.id.ad_icon_imageview));
        ad.findViewById(R.id.native_container_layout).performClick();
        ad.findViewById(R.id.ad_close_btn).performClick();
        // The close tap leaves the container empty, and the click recorded before it comes first
        // in the calls.
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("attached", "shown", "click", "closed"), cb.calls);
    }
}
