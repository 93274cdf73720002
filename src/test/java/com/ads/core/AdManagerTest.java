/*
 * Robolectric tests that drive AdManager's public show methods, plus one GdtAdManager entry, and
 * check the views they add, the order of AdCallback calls and what closing leaves behind. Each
 * test builds a fresh activity whose content view is a FrameLayout container. The ad code posts
 * work to the main looper, so the tests run idle or idleFor before asserting. The Config
 * qualifiers give a 360 x 640 dp screen at xxhdpi, that is density 3 and 1080 px wide, which the
 * size assertions rely on. The AdIdConfig slot ids are shared statics, and the one test that
 * blanks them restores them in finally.
 */
package com.ads.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.core.gdt.GdtAdManager;
import com.aizhuan.xiaoshuo.yuedu.R;
import com.ixrator.app.Idle;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** AdManager's entries on the Baidu and GDT stand-ins, in an activity at 1080 px wide, density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdManagerTest {
    private Activity activity;
    private FrameLayout container;

    /** Records the callbacks in order; adds the attached view to {@link #host} as NewsView does. */
    public static class Recorder implements AdManager.AdCallback {
        /**
         * Each callback appends a fixed tag (failures add their code and message), so one
         * assertEquals compares the whole call sequence.
         */
        public final List<String> calls = new ArrayList<>();
        public View shown, clicked;
        public ViewGroup attached, host;

        public void onAdShown(View view) { calls.add("shown"); shown = view; }
        public void onClick(View view) { calls.add("click"); clicked = view; }
        public void onAdClosed() { calls.add("closed"); }
        public void onAdFailed(int code, String message) { calls.add("adFailed " + code + " " + message); }
        public void onLoadFailed(int code, String message) { calls.add("loadFailed " + code + " " + message); }
        public void onAdAttached(ViewGroup view) {
            calls.add("attached");
            attached = view;
            // Without host, the attached view is only recorded. The express feed test sets host so
            // the view enters the container, where its removal on close can be seen.
            if (host != null) {
                host.addView(view);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock; delayed
        // tasks keep waiting.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for Picasso to put a bitmap in the view, and gives it. */
    public static BitmapDrawable loaded(ImageView view) {
        // Polls rather than asserting once, because the bitmap may not be set yet; a false result
        // from Idle.until fails the test.
        assertTrue(Idle.until(() -> view.getDrawable() instanceof BitmapDrawable));
        return (BitmapDrawable) view.getDrawable();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void splashShowsInContainerTicksAndCloses() {
        // Both types run in one test; ShadowLog.clear keeps the tick list from picking up the
        // previous type's logs.
        for (String type : new String[]{AdManager.TYPE_BD, AdManager.TYPE_GDT}) {
            Recorder cb = new Recorder();
            ShadowLog.clear();
            AdManager.showAd(activity, container, type, cb);
            idle();
            View ad = container.getChildAt(0);
            // The splash view shows its slot id as text, which proves the slot of the matching
            // type was used.
            assertEquals(AdManager.TYPE_BD.equals(type) ? AdIdConfig.BD_SLOT_ID_ACTIVITY : AdIdConfig.GDT_SLOT_ID_ACTIVITY, text(ad));
            ad.performClick();
            // Advancing five seconds runs any timed work. By then the sequence must end with
            // closed and the container must be empty.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(Arrays.asList("shown", "click", "closed"), cb.calls);
            // For the splash, onAdShown receives the container itself and onClick a null view,
            // unlike the feed entries, which pass the ad view.
            assertSame(container, cb.shown);
            assertNull(cb.clicked);
            assertEquals(0, container.getChildCount());
            List<String> ticks = new ArrayList<>();
            // Countdown messages are logged under the <FileM> tag; replaceAll keeps only their
            // digits, so each entry is the number the message carries.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("<FileM>")) {
                if (item.msg.contains("倒计时")) {
                    ticks.add(item.msg.replaceAll("\\D", ""));
                }
            }
            // TYPE_GDT logs one tick per second from 5 down to 1; TYPE_BD logs none.
            assertEquals(AdManager.TYPE_BD.equals(type) ? Arrays.asList() : Arrays.asList("5", "4", "3", "2", "1"), ticks);
        }
    }

    @Test
    public void baiduFeedAdFillsLayoutSizesImageAndCloses() {
        Recorder cb = new Recorder();
        // The Context cast selects the showAd overload that shows feed ads rather than the
        // Activity one used for the splash.
        AdManager.showAd((Context) activity, container, AdManager.TYPE_BD, cb);
        idle();
        View ad = container.getChildAt(0);
        assertEquals(Arrays.asList("attached", "shown"), cb.calls);
        // For this type onAdAttached is called with null, and AdManager itself places the view in
        // the container.
        assertNull(cb.attached);
        assertSame(ad, cb.shown);
        String slot = AdIdConfig.BD_SLOT_ID_CONTEXT;
        assertEquals("Baidu ad for " + slot, text(ad.findViewById(R.id.ad_title_textview)));
        assertEquals("Stand-in Baidu feed ad, slot " + slot, text(ad.findViewById(R.id.ad_desc_textview)));
        // 1080 - 2 x 51 = 978 wide, 640x360 ratio: 550 high; the bitmap is decoded at screen width, same ratio.
        ImageView big = ad.findViewById(R.id.ad_big_imageview);
        assertEquals(978, big.getLayoutParams().width);
        assertEquals(550, big.getLayoutParams().height);
        // 607 is 1080 x 360 / 640 = 607.5 truncated; the layout's 550 likewise comes from 978 x
        // 360 / 640 = 550.125.
        assertEquals(1080, loaded(big).getBitmap().getWidth());
        assertEquals(607, loaded(big).getBitmap().getHeight());
        // The logo and icon only need to load; their sizes are not checked.
        loaded(ad.findViewById(R.id.ad_logo_imageview));
        loaded(ad.findViewById(R.id.ad_icon_imageview));
        big.performClick();
        assertSame(big, cb.clicked);
        // The click starts an ACTION_VIEW activity, which the shadow records instead of launching.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // An extra child added before closing shows that close empties the whole container, not
        // only the ad view.
        container.addView(new View(activity));
        ad.findViewById(R.id.ad_close_btn).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("attached", "shown", "click", "closed"), cb.calls);
    }

    @Test
    public void gdtExpressFeedAdAttachesThenRendersClicksAndCloses() {
        Recorder cb = new Recorder();
        cb.host = container;
        AdManager.showAd((Context) activity, container, AdManager.TYPE_GDT, cb);
        idle();
        assertEquals(Arrays.asList("attached", "shown"), cb.calls);
        // The attached view is the express ad view: child 0 shows the slot id and takes the click,
        // and child 1 closes it.
        NativeExpressADView ad = (NativeExpressADView) cb.attached;
        assertSame(ad, cb.shown);
        assertEquals(AdIdConfig.GDT_SLOT_ID_CONTEXT, text(ad.getChildAt(0)));
        ad.getChildAt(0).performClick();
        assertSame(ad, cb.clicked);
        ad.getChildAt(1).performClick();
        // Close removes the view from the container that host added it to.
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("attached", "shown", "click", "closed"), cb.calls);
    }

    @Test
    public void gdtInterstitialShowsOnReceiveAndClickClosesIt() {
        Recorder cb = new Recorder();
        // The interstitial goes into the activity's content frame, not into container.
        AdManager.showGdtSecondAd(activity, container, AdManager.TYPE_GDT, cb);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the container set as the content view, and child 1 is the interstitial.
        assertEquals(2, content.getChildCount());
        View body = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals(AdIdConfig.GDT_SLOT_ID_SECOND, text(body));
        body.performClick();
        assertEquals(1, content.getChildCount());
        // No shown call occurs here, and a click on the body both reports the click and closes the
        // interstitial.
        assertEquals(Arrays.asList("attached", "click", "closed"), cb.calls);
    }

    @Test
    public void gdtBannerReplacesChildrenAtFullWidthAndCloses() {
        Recorder cb = new Recorder();
        // A child already present must be replaced by the banner.
        container.addView(new View(activity));
        AdManager.showGdtThirdAd(activity, container, AdManager.TYPE_GDT, cb);
        // Checked before idle, so the banner is added synchronously during the call.
        assertEquals(1, container.getChildCount());
        UnifiedBannerView banner = (UnifiedBannerView) container.getChildAt(0);
        // Full width at this configuration is 360 dp x 3 = 1080 px.
        assertEquals(1080, banner.getLayoutParams().width);
        assertEquals(169, banner.getLayoutParams().height);
        idle();
        assertEquals(AdIdConfig.GDT_SLOT_ID_THIRD, text(banner.getChildAt(0)));
        // A second call replaces the banner and releases the first.
        AdManager.showGdtThirdAd(activity, container, AdManager.TYPE_GDT, cb);
        idle();
        // The first banner is left with no children once the second call releases it.
        assertEquals(0, banner.getChildCount());
        banner = (UnifiedBannerView) container.getChildAt(0);
        banner.getChildAt(0).performClick();
        // Child 1 is the close control; afterwards the container is empty.
        banner.getChildAt(1).performClick();
        assertEquals(0, container.getChildCount());
        // Each call produces its own attached and shown pair, followed by the click and close of
        // the second banner.
        assertEquals(Arrays.asList("attached", "shown", "attached", "shown", "click", "closed"), cb.calls);
    }

    @Test
    public void unknownOrNullTypeDoesNothing() {
        Recorder cb = new Recorder();
        // TYPE_TT and null are passed to every entry, and each entry must ignore them.
        for (String type : new String[]{AdManager.TYPE_TT, null}) {
            AdManager.showAd(activity, container, type, cb);
            AdManager.showAd((Context) activity, container, type, cb);
            AdManager.showGdtSecondAd(activity, container, type, cb);
            AdManager.showGdtThirdAd(activity, container, type, cb);
        }
        // The second and third entries act only on TYPE_GDT, so TYPE_BD is ignored there too.
        AdManager.showGdtSecondAd(activity, container, AdManager.TYPE_BD, cb);
        AdManager.showGdtThirdAd(activity, container, AdManager.TYPE_BD, cb);
        // Six seconds is longer than the five-second splash countdown, so any delayed work would
        // have run by now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, container.getChildCount());
        // Only the container remains in the content frame, which shows that no interstitial was
        // added.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(Arrays.asList(), cb.calls);
    }

    @Test
    public void emptySlotIdReachesEachLoadersFailureCallback() {
        // The slot ids are static and other tests read them, so they are saved here for the
        // finally block to restore.
        String[] saved = {AdIdConfig.BD_SLOT_ID_ACTIVITY, AdIdConfig.BD_SLOT_ID_CONTEXT, AdIdConfig.GDT_SLOT_ID_ACTIVITY,
                AdIdConfig.GDT_SLOT_ID_CONTEXT, AdIdConfig.GDT_SLOT_ID_SECOND, AdIdConfig.GDT_SLOT_ID_THIRD};
        AdIdConfig.BD_SLOT_ID_ACTIVITY = AdIdConfig.BD_SLOT_ID_CONTEXT = AdIdConfig.GDT_SLOT_ID_ACTIVITY = "";
        AdIdConfig.GDT_SLOT_ID_CONTEXT = AdIdConfig.GDT_SLOT_ID_SECOND = AdIdConfig.GDT_SLOT_ID_THIRD = "";
        try {
            // One Recorder per entry, seven in all, so each failure can be tied to one entry.
            Recorder[] cbs = new Recorder[7];
            for (int i = 0; i < cbs.length; i++) {
                cbs[i] = new Recorder();
            }
            AdManager.showAd(activity, container, AdManager.TYPE_BD, cbs[0]);
            AdManager.showAd(activity, container, AdManager.TYPE_GDT, cbs[1]);
            AdManager.showAd((Context) activity, container, AdManager.TYPE_BD, cbs[2]);
            AdManager.showAd((Context) activity, container, AdManager.TYPE_GDT, cbs[3]);
            AdManager.showGdtSecondAd(activity, container, AdManager.TYPE_GDT, cbs[4]);
            AdManager.showGdtThirdAd(activity, container, AdManager.TYPE_GDT, cbs[5]);
            // Calls the GDT self-render loader directly, with an empty slot id.
            GdtAdManager.showSelfRenderAd(activity, AdIdConfig.GDT_APP_ID, "", container, cbs[6]);
            idle();
            // Splash entries, the Activity overload of showAd, report through onLoadFailed and all
            // others through onAdFailed. TYPE_BD failures carry code -1, and every GDT failure
            // carries 5004.
            String[] expected = {"loadFailed -1 no ad: empty slot id or app sid", "loadFailed 5004 no ad",
                    "adFailed -1 LOAD_AD_FAILED", "adFailed 5004 no ad", "adFailed 5004 no ad",
                    "adFailed 5004 no ad", "adFailed 5004 no ad"};
            for (int i = 0; i < cbs.length; i++) {
                // Each Recorder must hold exactly one failure call and nothing else; the message
                // names the entry index.
                assertEquals("entry " + i, Arrays.asList(expected[i]), cbs[i].calls);
            }
        } finally {
            AdIdConfig.BD_SLOT_ID_ACTIVITY = saved[0];
            AdIdConfig.BD_SLOT_ID_CONTEXT = saved[1];
            AdIdConfig.GDT_SLOT_ID_ACTIVITY = saved[2];
            AdIdConfig.GDT_SLOT_ID_CONTEXT = saved[3];
            AdIdConfig.GDT_SLOT_ID_SECOND = saved[4];
            AdIdConfig.GDT_SLOT_ID_THIRD = saved[5];
        }
    }
}
