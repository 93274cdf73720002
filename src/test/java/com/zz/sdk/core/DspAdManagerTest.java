/*
 * Tests DspAdManager.showAd and AdDispatcher.forwardAd: the DSP configs of a group are fetched
 * once by POST from the config server and stored, filterDsp picks up to three DSPs, the first
 * loads at once and the others follow at 10 s steps, and the first ad that loads is shown in the
 * layout and reported to the callback. No network, a config server error, an empty group and no ad
 * within 60 s all reach onAdFailed. got records every callback, and dspRequests lists the ad
 * requests the server saw. Each test reads from a fresh activity and layout, and serverOk restores
 * the config server status afterwards.
 */
package com.zz.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.display.AdDispatcher;
import com.ixrator.app.Idle;
import com.zz.sdk.core.banner.BannerImageAndTextView;
import com.zz.sdk.core.banner.BannerImageView;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DspAdManagerTest {
    /**
     * Requests to these hosts count as DSP ad requests.
     */
    private static final List<String> DSP_HOSTS = Arrays.asList("show.m.mediav.com", "open.adview.cn",
            "ws.voiceads.cn", "x.fastapi.net", "test.dsp.example");
    private StandInServer server;
    private Activity activity;
    private RelativeLayout layout;
    /** What the show callback heard: "success configId title: msg" or "failed msg". */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final AdSdk.AdShowCallback callback = new AdSdk.AdShowCallback() {
        public void onAdSuccess(String configId, Bundle data) {
            // The shown entity arrives in the Bundle under "zzAdEntity" and the text under "msg".
            ZZAdEntity ad = (ZZAdEntity) data.getSerializable("zzAdEntity");
            got.add("success " + configId + " " + ad.getTitle() + ": " + data.getString("msg"));
        }

        public void onAdFailed(String configId, Bundle data) {
            got.add("failed " + data.getString("msg"));
        }
    };

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        DspAdManager.getInstance().init(activity);
    }

    @After
    public void serverOk() {
        // Restored after every test because noNetworkAndAConfigServerErrorReachOnAdFailed sets it
        // to "error".
        server.configStatus = "ok";
    }

    /** The DSP ad requests received, as "host placement_id". */
    private List<String> dspRequests() {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request r : new ArrayList<>(server.requests)) {
            // Image fetches under /img/ are skipped so only ad requests count.
            if (DSP_HOSTS.contains(r.host) && !r.path.startsWith("/img/")) {
                // The regex keeps only the placement_id value: "a=1&placement_id=zz_native_x&b=2"
                // gives "zz_native_x", and an empty value leaves only the host and a space.
                found.add(r.host + " " + r.query.replaceAll(".*placement_id=([^&]*).*", "$1"));
            }
        }
        return found;
    }

    private Class<?> shownView() {
        // The layout's first child wraps the shown view, so the class of that wrapper's first
        // child is returned, or null when nothing is shown.
        ViewGroup item = layout.getChildCount() > 0 ? (ViewGroup) layout.getChildAt(0) : null;
        return item != null && item.getChildCount() > 0 ? item.getChildAt(0).getClass() : null;
    }

    @Test
    public void showAdLoadsTheGroupsConfigsAndShowsTheFirstLoadedAd() throws Exception {
        AdDispatcher.forwardAd(4, layout, callback);
        assertTrue(Idle.until(() -> got.size() == 1 && shownView() != null));
        List<StandInServer.Request> posts = server.received("test.ad-server.example", "/ps/getDspConfigOnline.do");
        assertEquals(1, posts.size());
        assertEquals("POST", posts.get(0).method);
        assertTrue(posts.get(0).body, posts.get(0).body.contains("\"pkgName\""));
        // The five configs of group 0 are now stored.
        assertEquals(5, DspConfig.queryByGroupId(0).size());
        // The first of the picked DSPs (highest priority) loads at once and is shown.
        String placement = dspRequests().get(0).split(" ")[1];
        // The backreference ties the config id suffix to the placement: cfg_1003_x must go with Ad
        // zz_native_x.
        assertTrue(got.get(0), got.get(0).matches("success cfg_100\\d_(\\w+) Ad zz_native_\\1: 展示Dsp\\[dsp_\\d+\\]广告成功."));
        assertTrue(got.get(0), got.get(0).contains(" Ad " + placement + ":"));
        assertEquals(BannerImageView.class, shownView());
        // The other two picked DSPs still load, by priority, at 10 s and 20 s; their ads are dropped.
        assertTrue(Idle.until(() -> dspRequests().size() == 3));
        // One more second passes to show that the later ads are dropped and never reported.
        Idle.forMillis(1000);
        assertEquals(1, got.size());
        List<String> picked = new ArrayList<>();
        for (String request : dspRequests()) {
            picked.add(request.replaceAll(".* zz_native_", ""));
        }
        // The HashSet removes repeats, so if any DSP had been requested twice the sorted list
        // would be shorter and the check would fail; equality also proves the requests went in
        // priority order.
        List<String> byPriority = new ArrayList<>(new HashSet<>(picked));
        byPriority.sort(Comparator.comparing(Arrays.asList("mediav", "adview", "voiceads", "fastapi", "test")::indexOf));
        assertEquals(byPriority, picked);

        // Next time the stored configs are read, with no config request.
        DspAdManager.getInstance().showAd(layout, 0, 0, 4, callback);
        assertTrue(Idle.until(() -> got.size() == 2));
        assertTrue(got.get(1), got.get(1).startsWith("success cfg_100"));
        // Still one config POST: the second show used the stored configs.
        assertEquals(1, server.received("test.ad-server.example", "/ps/getDspConfigOnline.do").size());
    }

    @Test
    public void theNextDspLoadsTenSecondsLaterWhenTheFirstHasNoAd() {
        long start = SystemClock.uptimeMillis();
        DspAdManager.getInstance().showAd(layout, 0, 1, 1, callback);
        assertTrue(Idle.until(() -> dspRequests().size() == 1));
        // The first DSP has an empty placement and returns no ad.
        assertEquals("[x.fastapi.net ]", dspRequests().toString());
        // Time already spent is subtracted so this check falls 9.5 s after showAd, before the 10 s
        // step.
        Idle.forMillis(9500 - (SystemClock.uptimeMillis() - start));
        assertEquals(1, dspRequests().size());
        assertTrue(Idle.until(() -> got.size() == 1 && shownView() != null));
        assertEquals("[x.fastapi.net , open.adview.cn zz_banner_icontext]", dspRequests().toString());
        assertEquals("success cfg_2002_icontext Ad zz_banner_icontext: 展示Dsp[dsp_25919584]广告成功.", got.get(0));
        assertEquals(BannerImageAndTextView.class, shownView());
    }

    @Test
    public void aNewShowDropsTheAdOfTheShowStillLoading() {
        // Group 99 has no configs and fails at once; its report is then cleared.
        DspAdManager.getInstance().showAd(layout, 0, 99, 4, callback);
        assertTrue(Idle.until(() -> got.size() == 1));
        got.clear();
        DspAdManager.getInstance().showAd(layout, 0, 0, 4, callback);
        // The group 1 show starts before the group 0 show has loaded, so only the group 1 ad is
        // reported.
        DspAdManager.getInstance().showAd(layout, 0, 1, 1, callback);
        assertTrue(Idle.until(() -> got.size() == 1));
        assertEquals("success cfg_2002_icontext Ad zz_banner_icontext: 展示Dsp[dsp_25919584]广告成功.", got.get(0));
    }

    @Test
    public void noNetworkAndAConfigServerErrorReachOnAdFailed() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the failure is reported at once, before any idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        DspAdManager.getInstance().showAd(layout, 2, 0, 4, callback);
        assertEquals("[failed 网络不可用, GorupType[2], GorupId[0].]", got.toString());
        // The saved network is restored so the config error case below can reach the server.
        shadowOf(cm).setActiveNetworkInfo(network);

        server.configStatus = "error";
        DspAdManager.getInstance().showAd(layout, 0, 0, 4, callback);
        assertTrue(Idle.until(() -> got.size() == 2));
        assertEquals("failed 加载组ID[0]对应DSP配置数据失败, 终止广告展示(错误代码[-1], 内容[DSP配置信息解析[{\"status\":\"error\"}]异常.]).", got.get(1));
        // After a failure nothing is added to the layout.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void noConfigForTheGroupAndNoAdInSixtySecondsReachOnAdFailed() {
        DspAdManager.getInstance().showAd(layout, 0, 99, 4, callback);
        assertTrue(Idle.until(() -> got.size() == 1));
        assertEquals("failed 加载组ID[99]对应的DSP配置数据为空, 终止广告展示.", got.get(0));

        long start = SystemClock.uptimeMillis();
        DspAdManager.getInstance().showAd(layout, 0, 1, 2, callback);
        assertTrue(Idle.until(() -> dspRequests().equals(Arrays.asList("ws.voiceads.cn "))));
        // At 59.8 s after the show there is still no timeout report, and 0.3 s later there is.
        Idle.forMillis(59800 - (SystemClock.uptimeMillis() - start));
        assertEquals(1, got.size());
        Idle.forMillis(300);
        assertEquals("failed 加载Dsp广告展示超时!", got.get(1));
        assertEquals(0, layout.getChildCount());
    }

    /**
     * Reads priority and weight in pairs; ids come from the array index, so pairs give dsp_0,
     * dsp_2, dsp_4 and so on.
     */
    private static List<DspConfig> configs(int... priorityWeight) throws Exception {
        List<DspConfig> list = new ArrayList<>();
        for (int i = 0; i < priorityWeight.length; i += 2) {
            list.add(DspConfig.fromJson(new JSONObject().put("dspId", "dsp_" + i).put("adType", 4)
                    .put("priority", priorityWeight[i]).put("weight", priorityWeight[i + 1])));
        }
        return list;
    }

    @Test
    public void filterDspPicksUpToThreeDistinctDspsByWeight() throws Exception {
        // Ranges follow the weights in priority order; the priority sets the match flag.
        List<DspConfig> five = configs(5, 10, 10, 30, 7, 20, 6, 15, 9, 25);
        assertEquals(1, DspAdManager.filterDsp(1, null, five).size());
        StringBuilder ranges = new StringBuilder();
        for (DspConfig c : five) {
            // Keeps only the matchFlag and range text of each config's toString.
            ranges.append(c.toString().replaceAll(".*\\[(matchFlag=.*)\\]", "$1")).append("; ");
        }
        // The loop reads five after filterDsp, and the range widths 30, 25, 20, 15 and 10 are the
        // weights of priorities 10, 9, 7, 6 and 5, so the list now runs by priority, with the
        // ranges covering 1 to 100.
        assertEquals("matchFlag=32, range=1-30; matchFlag=16, range=31-55; matchFlag=4, range=56-75; "
                + "matchFlag=2, range=76-90; matchFlag=1, range=91-100; ", ranges.toString());

        List<DspConfig> three = DspAdManager.filterDsp(3, null, configs(5, 10, 10, 30, 7, 20, 6, 15, 9, 25));
        HashSet<String> ids = new HashSet<>();
        for (DspConfig c : three) {
            ids.add(c.getDspId());
        }
        assertEquals(3, ids.size());
        // With only two configs, at most two are returned.
        assertEquals(2, DspAdManager.filterDsp(3, null, configs(5, 1, 6, 1)).size());
        // Once only weight 0 is left, no more are picked.
        assertEquals(1, DspAdManager.filterDsp(3, null, configs(5, 10, 6, 0)).size());
        // An empty list gives null, not an empty list.
        assertNull(DspAdManager.filterDsp(3, null, new ArrayList<DspConfig>()));

        // Weight 30 against 10: picked about three times in four.
        int heavy = 0;
        for (int i = 0; i < 4000; i++) {
            // dsp_0 has weight 30 out of 40, so about 3000 of 4000 draws are expected, and 2800 to
            // 3200 allows for chance.
            heavy += DspAdManager.filterDsp(1, null, configs(9, 30, 8, 10)).get(0).getDspId().equals("dsp_0") ? 1 : 0;
        }
        assertTrue("picked " + heavy, heavy > 2800 && heavy < 3200);
    }
}
