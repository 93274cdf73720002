/*
 * Checks that the report helpers both call an ad's tracker URLs over HTTP and append event nodes
 * to the ad's row in the "stat" table. Requests are read back from StandInServer by host and path.
 * statRows reads the table in insertion order (by _id) and reduces each row to its title and node
 * types, so one string can compare a whole row.
 */
package com.zz.sdk.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.RelativeLayout;

import com.ads.display.AdDispatcher;
import com.ixrator.app.Idle;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.dao.EventDatabase;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Empties the request log so the request counts below come only from this test.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** "title: node types" of each recorded stat row. */
    private static List<String> statRows() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Cursor c = EventDatabase.getInstance().getReadableDatabase()
                .rawQuery("SELECT ad_info, nodes FROM stat ORDER BY _id", null)) {
            while (c.moveToNext()) {
                // ad_info holds the ad as JSON; optString gives "" when there is no title, so such
                // a row reads ": ...".
                StringBuilder row = new StringBuilder(new JSONObject(c.getString(0)).optString("title") + ":");
                // nodes holds a JSON array of objects, each with a "type".
                JSONArray nodes = new JSONArray(c.getString(1));
                for (int i = 0; i < nodes.length(); i++) {
                    row.append(' ').append(nodes.getJSONObject(i).getString("type"));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void aShownAdReachesItsTrackerAndIsRecorded() throws Exception {
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        // Shows a banner through AdDispatcher and then waits until its show tracker is hit.
        AdDispatcher.showAdviewBanner(activity, container);
        assertTrue(Idle.until(() -> !server.received("track.example", "/show").isEmpty()));
        assertEquals("p=NATIVEql43lgds29jk", server.received("track.example", "/show").get(0).query);
        // Passing the rows as the message prints them if the check fails. All four nodes are
        // expected on one row, in this order.
        assertTrue(statRows().toString(), statRows().contains("Ad NATIVEql43lgds29jk: LOADED RECEIVED RES_DOWNLOADED SHOW"));
    }

    private static List<String> url(String event) {
        return Collections.singletonList("http://track.example/" + event + "?p=rules");
    }

    @Test
    public void eachReportSendsItsOwnUrlsAndRecordsItsNode() throws Exception {
        DspAdManager.getInstance().init(activity);
        ZZAdEntity ad = new ZZAdEntity();
        ad.setTitle("rules");
        ad.setEventShowUrlList(url("show"));
        ad.setEventClickUrlList(url("click"));
        ad.setEventOpenUrlList(url("open"));
        ad.setEventStartDownloadUrlList(url("download_start"));
        ad.setEventDownloadSuccessUrlList(url("download_success"));
        ad.setEventStartInstallUrlList(url("install_start"));
        ad.setEventInstallFaildUrlList(url("install_failed"));
        ad.setEventInstallSuccessUrlList(url("install_success"));
        ad.setEventActiveUrlList(url("active"));
        // Ten reports make ten nodes on one row, in call order. The show URL is never requested
        // because no show is reported.
        UrlUtils.reportInstallStart(activity, ad, false);
        UrlUtils.reportClickSuccess(activity, ad);
        UrlUtils.reportClick(activity, ad);
        UrlUtils.reportInstalled(activity, ad);
        UrlUtils.reportDownloadStart(activity, ad);
        UrlUtils.reportDownloadSuccess(activity, ad);
        UrlUtils.reportInstallStart(activity, ad, true);
        UrlUtils.reportInstallFailed(activity, ad);
        UrlUtils.reportInstallComplete(activity, ad);
        UrlUtils.reportAppOpened(activity, ad);
        // Waits for eight tracker requests. Their paths are compared as a set, so the order of
        // requests is not checked.
        assertTrue(Idle.until(() -> server.received("track.example", "/").size() == 8));
        Set<String> paths = new HashSet<>();
        for (StandInServer.Request r : server.received("track.example", "/")) {
            paths.add(r.path);
        }
        assertEquals(new HashSet<>(List.of("/click", "/open", "/download_start", "/download_success",
                "/install_start", "/install_failed", "/install_success", "/active")), paths);
        assertEquals(List.of("rules: INSTALL_START CLICK_SUCCESS CLICK OPEN BEGIN_DOWNLOAD DOWNLOAD INSTALL_START"
                + " INSTALL_FAILED INSTALL ACTIVE"), statRows());
    }
}
