/*
 * Checks that the statistics upload sends the events recorded through UrlUtils to the server and
 * then empties the local "stat" table. An upload pass posts the rows in batches to the stat
 * endpoint, and each accepted batch is confirmed by its adCountSeq on the confirm endpoint. A
 * rejected batch stays in the table and is sent again on the next pass. The helpers fake a restart
 * by nulling a singleton's static instance field after writing the relevant time to
 * PreferenceStore, because the fresh instance picks that time up. Passes run on TaskExecutor's
 * serial executor, which awaitPass relies on.
 */
package com.zz.sdk.core.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import com.ixrator.app.Idle;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.DspConfigLoader;
import com.zz.sdk.core.common.database.dao.EventDatabase;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.net.DeviceInfo;
import com.zz.sdk.core.common.preference.PreferenceStore;
import com.zz.sdk.core.common.util.UrlUtils;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DspStatUploaderTest {
    /**
     * Host whose requests posts() and confirmed() pick out of the server's log.
     */
    private static final String HOST = "test.ad-server.example";
    /**
     * Preference key holding the last upload time in epoch millis; newProcessAfter writes it and
     * the throttle test reads it back.
     */
    private static final String UPLOAD_TIME = "last_upload_statistics_time";
    /**
     * One minute in millis, so for example 6 * MINUTE is 360000.
     */
    private static final long MINUTE = 60000L;
    private StandInServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Status the server answers stat posts with: "ok" here, like "200" in the retry test, gets
        // batches confirmed, while "fail" leaves them unconfirmed.
        server.statStatus = "ok";
        // Empties the request log so every count a test asserts starts from this test's own
        // requests.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is set up with the activity before any test reports, polls or uploads.
        DspAdManager.getInstance().init(activity);
    }

    /** A process start: the singleton keeping the time in memory is made anew and reads it from preferences. */
    private static void newProcess(Class<?> type) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the class has no field named "instance".
        // Setting it to null makes the next getInstance() build a new object.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A new process, the given time after the last upload. */
    private static void newProcessAfter(long millis) throws Exception {
        // Stores "now minus millis" as the last upload. For example, 6 * MINUTE puts it 360000 ms
        // back, past the five-minute gap the throttle test shows.
        PreferenceStore.getInstance().putLong(UPLOAD_TIME, System.currentTimeMillis() - millis);
        // Must come after the preference write, so the new instance reads the time just stored.
        newProcess(DspStatUploader.class);
    }

    /**
     * An entity with only an ad id, which is enough to tell the rows apart in the posted
     * adCountList.
     */
    private static ZZAdEntity ad(String id) {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setAdId(id);
        return ad;
    }

    /** Waits until the upload pass queued on the serial executor has finished. */
    private static void awaitPass() {
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks in the order they were queued, so this marker runs only
        // after a pass queued before it has finished.
        TaskExecutor.runSerial(() -> done.set(true));
        assertTrue(Idle.until(done::get));
    }

    private List<JSONObject> posts() throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        // The adCounts object of each stat post, in the order the server received them.
        for (StandInServer.Request r : server.received(HOST, "/ps/dspofferlineStatNew.do")) {
            posts.add(new JSONObject(r.body).getJSONObject("adCounts"));
        }
        return posts;
    }

    private List<String> confirmed() throws Exception {
        List<String> seqs = new ArrayList<>();
        // The adCountSeq of each confirm request, in the order received.
        for (StandInServer.Request r : server.received(HOST, "/ps/offlineStatConfirm.do")) {
            seqs.add(new JSONObject(r.body).getString("adCountSeq"));
        }
        return seqs;
    }

    private static long rows(String where) {
        // A null selection counts every row of "stat".
        return DatabaseUtils.queryNumEntries(EventDatabase.getInstance().getReadableDatabase(), "stat", where);
    }

    /**
     * Renders entry i as its adId followed by its node types, for example "a1 CLICK" for an ad
     * with one click recorded.
     */
    private static String adIdAndNodes(JSONObject post, int i) throws Exception {
        JSONObject entry = post.getJSONArray("adCountList").getJSONObject(i);
        JSONArray nodes = entry.getJSONArray("statNodes");
        StringBuilder text = new StringBuilder(entry.getString("adId"));
        for (int n = 0; n < nodes.length(); n++) {
            text.append(' ').append(nodes.getJSONObject(n).getString("type"));
        }
        return text.toString();
    }

    @Test
    public void pollReloadsAStaleConfigCleansTempFilesAndUploadsTheRecordedStats() throws Exception {
        long now = System.currentTimeMillis();
        File cache = FileUtils.getCacheDir(activity);
        cache.mkdirs();
        File old = new File(cache, "old.tmp"), fresh = new File(cache, "fresh.tmp");
        // The old file is aged 25 hours (90,000,000 ms). The fresh file keeps its creation time.
        // The poll must delete only the old one.
        assertTrue(old.createNewFile() && fresh.createNewFile() && old.setLastModified(now - 25 * 60 * MINUTE));
        UrlUtils.reportClick(activity, ad("a1"));
        // A config loaded 31 minutes ago, which the poll must treat as stale and load again (one
        // getDspConfigOnline request is expected).
        PreferenceStore.getInstance().putLong("last_load_dsp_config_time", now - 31 * MINUTE);
        // The config loader is reset so it reads the stale time from preferences.
        newProcess(DspConfigLoader.class);
        newProcessAfter(6 * MINUTE);

        DspAdManager.getInstance().poll();
        // The confirm request is the last step of a pass, so waiting for it means the post has
        // been answered too.
        assertTrue(Idle.until(() -> server.received(HOST, "/ps/offlineStatConfirm.do").size() == 1));
        assertEquals(1, server.received(HOST, "/ps/getDspConfigOnline.do").size());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        JSONObject post = posts().get(0);
        assertEquals(1, posts().size());
        JSONObject body = new JSONObject(server.received(HOST, "/ps/dspofferlineStatNew.do").get(0).body);
        // The post carries the network type and the SIM operator. Under this test setup the type
        // is expected to be TYPE_MOBILE.
        assertEquals(ConnectivityManager.TYPE_MOBILE + " " + DeviceInfo.getOperatorName(activity),
                body.getString("network") + " " + body.getString("simOp"));
        assertEquals("a1 CLICK", adIdAndNodes(post, 0));
        // The confirm names the same sequence number as the batch it accepts.
        assertEquals(post.getString("adCountSeq"), confirmed().get(0));
        assertEquals(0, rows(null));

        // The config just loaded is not reloaded.
        long loaded = PreferenceStore.getInstance().getLong("last_load_dsp_config_time", 0);
        // The reload stored its own time, which is no earlier than the start of the test; a second
        // poll must leave that time unchanged.
        assertTrue(loaded >= now);
        DspAdManager.getInstance().poll();
        assertEquals(loaded, PreferenceStore.getInstance().getLong("last_load_dsp_config_time", 0));
    }

    @Test
    public void aFailedBatchStaysAndIsSentFirstOnTheNextPass() throws Exception {
        // The server rejects this batch, so it gets no confirm.
        server.statStatus = "fail";
        UrlUtils.reportClick(activity, ad("a1"));
        newProcessAfter(6 * MINUTE);
        DspStatUploader.getInstance().uploadStatistics();
        awaitPass();
        assertEquals(1, posts().size());
        assertEquals(0, confirmed().size());
        // The rejected row is kept with its batch number set, which ties it to the batch already
        // sent.
        assertEquals(1, rows("batch_no IS NOT NULL"));

        server.statStatus = "200";
        UrlUtils.reportClick(activity, ad("a2"));
        UrlUtils.reportShow(activity, ad("a1"));
        // Another fake restart after six minutes, so the second pass is not throttled.
        newProcessAfter(6 * MINUTE);
        DspStatUploader.getInstance().uploadStatistics();
        // Two confirms are expected: one for the retried batch and one for the new records.
        assertTrue(Idle.until(() -> server.received(HOST, "/ps/offlineStatConfirm.do").size() == 2));
        List<JSONObject> posts = posts();
        assertEquals(3, posts.size());
        // The retry reuses the first batch's sequence number and goes out before the new batch.
        assertEquals(posts.get(0).getString("adCountSeq"), posts.get(1).getString("adCountSeq"));
        assertEquals("a1 CLICK", adIdAndNodes(posts.get(1), 0));
        assertEquals("a2 CLICK", adIdAndNodes(posts.get(2), 0));
        // The show for a1 is a new record, so it joins a2's click in the new batch rather than the
        // retried one.
        assertEquals("a1 SHOW", adIdAndNodes(posts.get(2), 1));
        // The confirms are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(confirmed()), new HashSet<>(List.of(posts.get(1).getString("adCountSeq"),
                posts.get(2).getString("adCountSeq"))));
        assertEquals(0, rows(null));
    }

    @Test
    public void recordsGoUpInBatchesOfAtMostOneHundred() throws Exception {
        for (int i = 0; i < 250; i++) {
            UrlUtils.reportAdLoaded(activity, ad("b" + i));
        }
        newProcessAfter(6 * MINUTE);
        DspStatUploader.getInstance().uploadStatistics();
        // 250 records give three posts: 100, 100 and 50. After the third confirm, awaitPass makes
        // sure the pass has ended before rows are counted.
        assertTrue(Idle.until(() -> server.received(HOST, "/ps/offlineStatConfirm.do").size() == 3));
        awaitPass();
        List<JSONObject> posts = posts();
        assertEquals(3, posts.size());
        Set<String> ids = new HashSet<>();
        for (int p = 0; p < 3; p++) {
            JSONArray list = posts.get(p).getJSONArray("adCountList");
            assertEquals(p < 2 ? 100 : 50, list.length());
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getJSONObject(i).getString("adId"));
            }
        }
        // 250 distinct ids across the three posts means no record was dropped or sent twice.
        assertEquals(250, ids.size());
        assertEquals(0, rows(null));
    }

    @Test
    public void uploadsRunAtMostEveryFiveMinutesByTheTimeKeptInPreferences() throws Exception {
        UrlUtils.reportClick(activity, ad("a1"));
        // 5 minutes and 1 second since the last upload, which is just over the gap, so the pass
        // runs.
        newProcessAfter(5 * MINUTE + 1000);
        long before = System.currentTimeMillis();
        DspStatUploader.getInstance().uploadStatistics();
        awaitPass();
        assertEquals(1, posts().size());
        long stored = PreferenceStore.getInstance().getLong(UPLOAD_TIME, 0);
        // The pass stores a time no earlier than the moment before it started.
        assertTrue(stored >= before);

        UrlUtils.reportClick(activity, ad("a2"));
        // Straight after an upload the same instance refuses, so the stored time stays the same.
        DspStatUploader.getInstance().uploadStatistics();
        assertEquals(stored, PreferenceStore.getInstance().getLong(UPLOAD_TIME, 0));
        // After a fake restart only 4 minutes on, the upload is still refused and the post count
        // stays at 1.
        newProcessAfter(4 * MINUTE);
        DspStatUploader.getInstance().uploadStatistics();
        awaitPass();
        assertEquals(1, posts().size());

        // Past five minutes again, the a2 click that waited goes up in the second post.
        newProcessAfter(5 * MINUTE + 1000);
        DspStatUploader.getInstance().uploadStatistics();
        awaitPass();
        assertEquals(2, posts().size());
        assertEquals("a2 CLICK", adIdAndNodes(posts().get(1), 0));
    }
}
