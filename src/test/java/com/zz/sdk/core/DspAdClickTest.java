/*
 * Drives ad clicks end to end under Robolectric and checks what each click leaves behind: the
 * intents started on the activity, the tracking requests StandInServer received, the node types
 * written to the stat table of EventDatabase, and the DownloadInfoStore record. showAndClick loads
 * a banner through DspAdManager.loadDspAd and clicks its BannerImageView; downloaded builds on it
 * and waits for the download to be reported; install registers the package with the shadow
 * PackageManager so launches resolve. DspAdManager.lastClickTime is set to 0 before clicks,
 * because a click that follows another too closely is dropped, as
 * clicksAreThrottledAndCarryTheirCoordinates shows.
 */
package com.zz.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixrator.app.AppLauncher;
import com.ixrator.app.Idle;
import com.zz.sdk.core.banner.BannerImageView;
import com.zz.sdk.core.common.config.entity.DspConfig;
import com.zz.sdk.core.common.database.dao.DownloadInfoStore;
import com.zz.sdk.core.common.database.dao.EventDatabase;
import com.zz.sdk.core.common.database.entity.DownloadInfo;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.model.request.RequestParams;
import com.zz.sdk.core.common.view.DetailWebView;
import com.zz.sdk.framework.downloads.DownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DspAdClickTest {
    /**
     * PKG and APK must match the package name and download URL of the server's download ad, since
     * record(APK), packageNameMap and install all key on them.
     */
    private static final String PKG = "com.example.adapp", APK = "http://apk.example/app-adapp.apk";
    /** Mediav (360 format, with open and active URLs) and the test DSP (DspResponse format). */
    private static final String MEDIAV = "dsp_21343060", TEST = "dsp_23332323";
    private StandInServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Cleared so that hits and received only see requests made by the current test.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DspAdManager.getInstance().init(activity);
        // Reset so that a click made by an earlier test cannot throttle the first click here.
        DspAdManager.lastClickTime = 0;
    }

    /** Shows a banner ad of the DSP's stand-in (placement, query: action, deeplink) and clicks it. */
    private ZZAdEntity showAndClick(String dsp, String place, String query) {
        RelativeLayout box = new RelativeLayout(activity);
        // The container becomes the content view so the banner is attached to a window and can be
        // found and clicked.
        activity.setContentView(box);
        DspConfig config = new DspConfig();
        config.setAdType(1);
        config.setDspId(dsp);
        config.setPlacementId(place);
        RequestParams params = new RequestParams();
        // MEDIAV requests go to one host and every other DSP to the test host, and the query tells
        // the server which action and deep link the returned ad carries.
        String host = dsp.equals(MEDIAV) ? "show.m.mediav.com" : "test.dsp.example";
        params.setParams(new HashMap<>(Map.of("req_url", "http://" + host + "/a?" + query)));
        config.setRequestParams(params);
        // A one-element array lets the anonymous listener hand the loaded entity back, because a
        // captured local cannot be reassigned.
        ZZAdEntity[] ad = new ZZAdEntity[1];
        DspAdManager.getInstance().loadDspAd(box, 0, 30, config, DspAdManager.getDspAdapter(dsp), new DspAdManager.AdLoadListener() {
            public void onLoaded(ZZAdEntity e) {
                ad[0] = e;
            }

            public void onResourceLoaded(ZZAdEntity e) {
            }

            public void onError(int code) {
            }
        });
        // Idle.until returns false if the banner never appears, so the test fails here instead of
        // on a null view.
        assertTrue(Idle.until(() -> AppLauncher.find(box, BannerImageView.class) != null));
        // Reset again right before the click so that no click time recorded since start can
        // throttle it.
        DspAdManager.lastClickTime = 0;
        AppLauncher.find(box, BannerImageView.class).performClick();
        // This is the entity passed to onLoaded, or null if onLoaded never ran.
        return ad[0];
    }

    private List<String> hits(String path) {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request r : server.received("track.example", path)) {
            // Each entry is path and query, for example "/download_start?p=adapp", so tests can
            // compare whole lists.
            found.add(r.path + "?" + r.query);
        }
        return found;
    }

    /** Node types recorded for the ad with this title, and its stored entity. */
    private static String nodes(String title, JSONObject[] info) {
        // All matching rows are read in _id order, and their node types are joined with spaces;
        // info[0] gets the ad_info of the last match.
        StringBuilder out = new StringBuilder();
        try (Cursor c = EventDatabase.getInstance().getReadableDatabase()
                .rawQuery("SELECT ad_info, nodes FROM stat ORDER BY _id", null)) {
            while (c.moveToNext()) {
                JSONObject ad = new JSONObject(c.getString(0));
                if (title.equals(ad.optString("title"))) {
                    JSONArray n = new JSONArray(c.getString(1));
                    for (int i = 0; i < n.length(); i++) {
                        out.append(' ').append(n.getJSONObject(i).getString("type"));
                    }
                    if (info != null) {
                        info[0] = ad;
                    }
                }
            }
        } catch (JSONException e) {
            // Rethrown unchecked so callers, including the lambdas passed to Idle.until, need not
            // handle JSONException.
            throw new IllegalStateException(e);
        }
        // The trim drops the leading space, so an unknown title gives an empty string.
        return out.toString().trim();
    }

    private static DownloadInfo record(String url) {
        // Only the download URL is set, so it is the sole filter; the first match is returned, or
        // null when the record is gone.
        DownloadInfo query = new DownloadInfo();
        query.setDownloadUrl(url);
        List<DownloadInfo> list = DownloadInfoStore.getInstance().query(query);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Clicks a download ad for the stand-in app and waits until the download's success is reported. */
    private DownloadInfo downloaded(String dsp) {
        showAndClick(dsp, "adapp", "action=download");
        // The leading space makes endsWith match a separate DOWNLOAD node rather than the tail of
        // BEGIN_DOWNLOAD, and both tracking calls must have arrived exactly once.
        assertTrue(Idle.until(() -> nodes("Ad adapp", null).endsWith(" DOWNLOAD")
                && hits("/download_start").size() == 1 && hits("/download_success").size() == 1));
        return record(APK);
    }

    private void install(String path) {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // sourceDir points at the given APK path, so the package looks installed from that file.
        info.applicationInfo.sourceDir = path;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = PKG;
        main.activityInfo.name = PKG + ".Main";
        // A launcher activity is registered for the package so that a launch intent for PKG
        // resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), main);
    }

    @Test
    public void actionOneOpensTheLandingPageInDetailWebView() throws Exception {
        ZZAdEntity ad = showAndClick(MEDIAV, "landing1", "action=landing");
        assertTrue(Idle.until(() -> hits("/click").size() == 1));
        // The click starts DetailWebView with the landing URL as the "url" extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/detail/detailInfo?id=ad", page.getStringExtra("url"));
        // DetailWebView takes the entity from a static field, so the same instance must be passed,
        // not a copy.
        assertSame(ad, DetailWebView.adEntity);
        // The page is built from the started intent to check that its WebView loads that URL.
        Activity web = Robolectric.buildActivity(DetailWebView.class, page).setup().get();
        WebView view = AppLauncher.find(web.getWindow().getDecorView(), WebView.class);
        assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(nodes("Ad landing1", null).endsWith("SHOW CLICK CLICK_SUCCESS"));
    }

    @Test
    public void actionTwoOpensTheBrowser() {
        showAndClick(MEDIAV, "browser2", "action=browser");
        // The browser intent is already started when the click returns, while the click tracking
        // arrives later.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/detail/detailInfo?id=ad", browser.getDataString());
        assertTrue(Idle.until(() -> hits("/click").size() == 1));
    }

    @Test
    public void actionThreeDownloadsTheApkThroughTheEngine() throws Exception {
        DownloadInfo info = downloaded(TEST);
        assertEquals(List.of("/download_start?p=adapp"), hits("/download_start"));
        assertEquals(PKG, info.getPackageName());
        // This DownloadManager in the common download package maps the APK URL to the package
        // name; it is a different class from the framework DownloadManager imported above.
        assertEquals(PKG, com.zz.sdk.core.common.download.DownloadManager.packageNameMap.get(APK));
        assertEquals(200, DownloadManager.getDownloadStatus(activity, info.getDownloadId()));
        File apk = new File(DownloadManager.getDownloadPath(activity, info.getDownloadId()));
        // The saved file must have the same length as the APK file the server sends.
        assertEquals(new File("target/standin-app.apk").length(), apk.length());
        assertEquals(PKG, info.getAdEntity().getPackageName());
        assertTrue(nodes("Ad adapp", null).endsWith("CLICK BEGIN_DOWNLOAD DOWNLOAD"));
    }

    @Test
    public void aClickOnAnApkDownloadedBeforeReportsTheInstallWithTheStoredUrls() throws Exception {
        ZZAdEntity first = new ZZAdEntity();
        first.setTitle("again");
        // The first click seeds a download record whose stored entity holds the install tracking
        // URLs.
        first.setActionType(3);
        first.setDownloadUrl(APK);
        first.setEventStartInstallUrlList(List.of("http://track.example/install_start?p=again"));
        first.setEventInstallFaildUrlList(List.of("http://track.example/install_failed?p=again"));
        DspAdManager.onAdClick(first, null);
        assertTrue(Idle.until(() -> nodes("again", null).endsWith(" DOWNLOAD")));
        // Install start time stays 0 until an install begins.
        assertEquals(0, record(APK).getInstallStartTime());
        // This entity carries no tracking URLs, so the install reports must use the URLs of the
        // stored record.
        ZZAdEntity again = new ZZAdEntity();
        again.setTitle("again");
        again.setActionType(3);
        again.setDownloadUrl(APK);
        DspAdManager.lastClickTime = 0;
        DspAdManager.onAdClick(again, null);
        assertTrue(Idle.until(() -> hits("/install_failed").size() == 1 && hits("/install_start").size() == 1));
        assertEquals(List.of("/install_start?p=again"), hits("/install_start"));
        assertEquals(PKG, again.getPackageName());
        // Only one APK fetch: the second click reuses the earlier download instead of downloading
        // again.
        assertEquals(1, server.received("apk.example", "/").size());
        assertTrue(record(APK).getInstallStartTime() > 0);
        // The stored entity still holds one start-install URL, so the second click did not add a
        // duplicate.
        assertEquals(1, record(APK).getAdEntity().getEventStartInstallUrlList().size());
        assertTrue(nodes("again", null).endsWith("CLICK INSTALL_START INSTALL_FAILED"));
    }

    @Test
    public void openAppReportsInstallAndOpenThenForgetsTheDownload() throws Exception {
        DownloadInfo info = downloaded(MEDIAV);
        String path = DownloadManager.getDownloadPath(activity, info.getDownloadId());
        install(path);
        // Opening the installed package triggers the install and active reports and removes the
        // download.
        DspAdManager.getInstance().openApp(PKG);
        assertTrue(Idle.until(() -> hits("/active").size() == 1 && hits("/install_success").size() == 1));
        assertEquals(List.of("/install_success?p=adapp"), hits("/install_success"));
        assertNull(record(APK));
        // The framework download entry is gone, so its status reads -1, and its file is deleted.
        assertEquals(-1, DownloadManager.getDownloadStatus(activity, info.getDownloadId()));
        assertFalse(new File(path).exists());
    }

    @Test
    public void aDeepLinkThatOpensWinsAndAnInstalledAppIsLaunched() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zzapp://ad/1"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = PKG;
        handler.activityInfo.name = "Link";
        // A handler is registered for the deep link so that it resolves and is started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, handler);
        showAndClick(MEDIAV, "deep", "action=landing&deeplink=zzapp://ad/1");
        assertEquals("zzapp://ad/1", shadowOf(activity).getNextStartedActivity().getDataString());
        // Exactly one activity was started: the deep link replaces the landing page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(nodes("Ad deep", null).endsWith("CLICK DEEPLINK_OPEN CLICK_SUCCESS"));

        // a deep link nothing handles falls through; the ad's installed app is launched
        install("/nowhere.apk");
        showAndClick(MEDIAV, "adapp", "action=download&deeplink=none://x");
        assertEquals(PKG, shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(Idle.until(() -> hits("/open").size() == 1));
        assertTrue(server.received("apk.example", "/").isEmpty());
    }

    @Test
    public void clicksAreThrottledAndCarryTheirCoordinates() throws Exception {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setTitle("rules");
        ad.setEventClickUrlList(List.of("http://track.example/click?p=rules"));
        ad.setActionType(9);
        Map<String, Integer> touch = Map.of("DX_A", 12, "UY_R", 34);
        // The second click comes right after the first and is dropped by the throttle, so only one
        // CLICK node and one click request exist.
        DspAdManager.onAdClick(ad, touch);
        DspAdManager.onAdClick(ad, touch);
        JSONObject[] stored = new JSONObject[1];
        assertEquals("CLICK", nodes("rules", stored));
        assertEquals(12, stored[0].getJSONObject("clickCoordinatesMap").getInt("DX_A"));
        assertEquals(34, stored[0].getJSONObject("clickCoordinatesMap").getInt("UY_R"));
        assertTrue(Idle.until(() -> hits("/click").size() == 1));
        // Waiting a further 300 ms shows that no late second click request arrives.
        Idle.forMillis(300);
        assertEquals(1, hits("/click").size());
        // Action type 9 starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a download ad without a download URL: logged, nothing started
        DspAdManager.lastClickTime = 0;
        ad.setActionType(3);
        // A download ad without a download URL logs a second CLICK node but creates no download
        // record.
        DspAdManager.onAdClick(ad, null);
        assertEquals("CLICK CLICK", nodes("rules", null));
        assertTrue(DownloadInfoStore.getInstance().query(new DownloadInfo()).isEmpty());
    }

    @Test
    public void actionFourAsksForTheDownloadLinkThenDownloads() throws Exception {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setTitle("second");
        ad.setActionType(4);
        // The dstlink parameter holds the encoded APK URL, which the secondary request must
        // extract.
        ad.setDownloadUrl("http://click.example/s?clickid=c7&dstlink=" + Uri.encode(APK));
        ad.setEventStartDownloadUrlList(List.of("http://track.example/download_start?p=second"));
        DspAdManager.onAdClick(ad, null);
        assertTrue(Idle.until(() -> hits("/download_start").size() == 1));
        // After the secondary request the entity is rewritten into a plain download: its URL
        // becomes APK, its action type becomes 3, and the clickid c7 is stored in the entity and
        // in the record.
        assertEquals(APK, ad.getDownloadUrl());
        assertEquals(3, ad.getActionType());
        assertEquals("c7", ad.getDownClickId());
        assertEquals("c7", record(APK).getAdEntity().getDownClickId());
        assertTrue(Idle.until(() -> nodes("second", null).endsWith(" DOWNLOAD")));
        assertEquals("CLICK SECONDARY_REQUEST SECONDARY_SUCCESS BEGIN_DOWNLOAD DOWNLOAD", nodes("second", null));
        assertEquals(200, DownloadManager.getDownloadStatus(activity, record(APK).getDownloadId()));
    }

    @Test
    public void aSecondaryAnswerWithoutALinkIsAFailure() throws Exception {
        // Each URL gives a secondary answer without a download link.
        String[] urls = {"http://click.example/s?clickid=c8", "http://track.example/empty",
                "http://test.ad-server.example/s?clickid=c9"};
        for (String url : urls) {
            ZZAdEntity ad = new ZZAdEntity();
            ad.setTitle(url);
            ad.setActionType(4);
            ad.setDownloadUrl(url);
            DspAdManager.lastClickTime = 0;
            DspAdManager.onAdClick(ad, null);
            assertTrue(Idle.until(() -> nodes(url, null).endsWith("SECONDARY_FAILED")));
            // On failure the entity keeps action type 4 and its original URL.
            assertEquals(4, ad.getActionType());
            assertEquals(url, ad.getDownloadUrl());
        }
        // The extra 300 ms shows that no download record appears late.
        Idle.forMillis(300);
        assertTrue(DownloadInfoStore.getInstance().query(new DownloadInfo()).isEmpty());
    }
}
