/*
 * Calls each AdDispatcher show method with a fresh RelativeLayout and checks what ends up in it.
 * It checks the class of the image view inside the first child, that child's layout size, the
 * request the provider's host received from StandInServer, the image file in the BitmapUtils cache
 * and the events a Heard listener records. The wait in shown() drives the looper until the layout
 * holds a child that has a child of its own, so each check sees a finished load. A provider with
 * no ad must end in one error event and add nothing, and the random variants must land on one of
 * their listed providers.
 */
package com.ads.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixrator.app.Idle;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.banner.BannerImageView;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.interstitial.InterstitialImageView;
import com.zz.sdk.core.interstitial.SplashImageView;
import com.zz.sdk.framework.util.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Recorded requests are cleared before each test, because request() takes the first one
        // for a host and would otherwise see an earlier test's.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records what the loader's listener hears: "loaded dspId viewType title", "resource status", "error code". */
    private static class Heard implements DspAdManager.AdLoadListener {
        /**
         * A copy-on-write list lets callbacks append from any thread while the test reads it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onLoaded(ZZAdEntity ad) {
            events.add("loaded " + ad.getDspId() + " " + ad.getViewType() + " " + ad.getTitle());
        }

        public void onResourceLoaded(ZZAdEntity ad) {
            events.add("resource " + ad.getResDownloadStatus());
        }

        public void onError(int code) {
            events.add("error " + code);
        }
    }

    private RelativeLayout layout() {
        RelativeLayout layout = new RelativeLayout(activity);
        // Setting the content view replaces the previous layout, so each scenario starts from an
        // empty, attached one.
        activity.setContentView(layout);
        return layout;
    }

    /** The view shown in the layout, once there, and its size. */
    private static String shown(RelativeLayout layout) {
        // Both levels are awaited because the outer item can appear before the image view is
        // placed inside it; a result reads like BannerImageView 320x180.
        assertTrue(Idle.until(() -> layout.getChildCount() > 0 && ((ViewGroup) layout.getChildAt(0)).getChildCount() > 0));
        ViewGroup item = (ViewGroup) layout.getChildAt(0);
        return item.getChildAt(0).getClass().getSimpleName() + " " + item.getLayoutParams().width + "x"
                + item.getLayoutParams().height;
    }

    private String request(String host) {
        // Returns the first recorded request to the host as text; get(0) throws if that host
        // received nothing.
        return server.received(host, null).get(0).toString();
    }

    private boolean cached(String url) {
        // File.length() is 0 for a file that doesn't exist, so this is true only when the image
        // was written to the cache.
        return new File(BitmapUtils.getCachePath(activity, url)).length() > 0;
    }

    @Test
    public void eachProviderShowsItsAdInTheViewItsAdTypeNames() {
        // Mediav: 360 format; banner through BannerAdManager.
        RelativeLayout layout = layout();
        AdDispatcher.showMediavBanner(activity, layout);
        assertEquals(BannerImageView.class.getSimpleName() + " 320x180", shown(layout));
        // The request itself is the failure message, so a mismatch shows what was actually sent.
        assertTrue(request("show.m.mediav.com"), request("show.m.mediav.com").matches(
                "GET http://show.m.mediav.com/a\\?type=2&.*placement_id=FFFbGNrV6W.*"));
        assertTrue(cached("http://show.m.mediav.com/img/FFFbGNrV6W.png"));

        // Fastapi: DspResponse format; screen through InterstitialAdManager.
        layout = layout();
        AdDispatcher.showFastapiScreen(activity, layout);
        // 288x162 keeps the 16:9 shape of 320x180 at a smaller width.
        assertEquals(InterstitialImageView.class.getSimpleName() + " 288x162", shown(layout));
        assertTrue(cached("http://x.fastapi.net/img/1025708.png"));

        // Voiceads: splash through SplashAdManager, full screen width.
        layout = layout();
        Heard heard = new Heard();
        AdDispatcher.showVoiceadsSplash(activity, layout, heard);
        assertEquals(SplashImageView.class.getSimpleName() + " 320x180", shown(layout));
        assertEquals("[loaded dsp_27040896 61 Ad 679EB59E4CFBF5853F0706C855588711, resource 2]", heard.events.toString());

        // Adview: a native image keeps the layout's own size.
        layout = layout();
        heard = new Heard();
        AdDispatcher.showAdviewNative(activity, layout, heard);
        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        assertEquals(BannerImageView.class.getSimpleName() + " -1x-2", shown(layout));
        assertEquals("[loaded dsp_25919584 1 Ad NATIVEql43lgds29jk, resource 2]", heard.events.toString());
        assertTrue(request("open.adview.cn"), request("open.adview.cn").contains("ad_type=4"));
    }

    @Test
    public void aProviderWithNoAdEndsInTheEmptyAdCodeAndShowsNothing() {
        RelativeLayout layout = layout();
        Heard heard = new Heard();
        AdDispatcher.showTestNative(activity, layout, heard);
        assertTrue(Idle.until(() -> !heard.events.isEmpty()));
        // Half a second more of looper time gives any late callback, view or tracking request the
        // chance to appear before the checks that none did.
        Idle.forMillis(500);
        assertEquals("[error 10002]", heard.events.toString());
        // The request went out with an empty placement_id value.
        assertTrue(request("test.dsp.example").contains("placement_id=&"));
        assertEquals(0, layout.getChildCount());
        assertTrue(server.received("track.example", null).isEmpty());
    }

    @Test
    public void randomShowsPickFromTheirProviderLists() {
        RelativeLayout layout = layout();
        Heard heard = new Heard();
        AdDispatcher.showRandomNative(activity, layout, heard);
        assertTrue(shown(layout).startsWith(BannerImageView.class.getSimpleName()));
        // Either of two provider ids is accepted because the pick is random.
        assertTrue(heard.events.toString(), heard.events.get(0).matches("loaded dsp_(21343060|24332988) 1 Ad .*"));

        layout = layout();
        AdDispatcher.showRandomScreen(activity, layout);
        assertTrue(shown(layout).startsWith(InterstitialImageView.class.getSimpleName()));
        // Several requests may reach this path, so one carrying ad_type=2 is enough.
        assertTrue(server.received("x.fastapi.net", "/s2s").stream().anyMatch(r -> r.query.contains("ad_type=2")));
    }
}
