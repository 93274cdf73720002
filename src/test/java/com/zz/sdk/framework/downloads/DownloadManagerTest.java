/*
 * Drives DownloadManager under Robolectric. start() saves the default active network and then
 * removes it, so new downloads wait with status 190 until a test restores the network. The test
 * then broadcasts CONNECTIVITY_ACTION or calls requestUpdate. Rows are put into set states by
 * writing DownloadDatabase columns directly. Each finished file must match target/standin-app.apk
 * byte for byte. The status numbers asserted are 190 for waiting, 200 for finished and -1 for an
 * unknown id; 193 and 490 are states the tests write in.
 */
package com.zz.sdk.framework.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixrator.app.Idle;
import com.zz.sdk.framework.downloads.data.DownloadDatabase;
import com.zz.sdk.framework.downloads.data.DownloadInfo;
import com.zz.sdk.framework.util.TimeUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Read once per test instance, from a path relative to the working directory.
     */
    private final byte[] apk = read(new File("target/standin-app.apk"));
    private Application app;
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        DownloadManager.init(app);
        cm = app.getSystemService(ConnectivityManager.class);
        // Kept before it is cleared, so tests can go back online.
        online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Turns IOException into an unchecked exception so the method can be used in a field
     * initialiser.
     */
    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queues a download without a notification, named after the last path segment, and returns its
     * row id.
     */
    private long add(String name) {
        return DownloadManager.addDownload(app, new DownloadManager.DownloadRequest(
                Uri.parse("http://apk.example/" + name)).setFileName(name).setShowNotification(false));
    }

    private DownloadInfo row(long id) {
        // get(0) throws if the row no longer exists.
        return DownloadDatabase.queryByIds(app, id).get(0);
    }

    private void set(long id, ContentValues values) {
        DownloadDatabase.updateWhere(app, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    @Test
    public void aDownloadWaitsForTheNetworkThenRunsToAFile() {
        long id = add("one.apk");
        // Offline, the download waits with status 190 and nothing runs.
        assertEquals(190, DownloadManager.getDownloadStatus(app, id));
        assertEquals(id, DownloadManager.getDownloadByUri(app, "http://apk.example/one.apk").id);
        assertEquals(0, DownloadManager.getRunningTaskCount(app));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting the change starts the download.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Idle.until(() -> DownloadManager.getDownloadStatus(app, id) == 200));
        File file = new File(DownloadManager.getDownloadPath(app, id));
        assertEquals("one.apk", file.getName());
        assertArrayEquals(apk, read(file));
        assertTrue(Idle.until(() -> DownloadManager.getRunningTaskCount(app) == 0));
        // totalBytes ends equal to the size of the served file.
        assertEquals(apk.length, row(id).totalBytes);

        // One row is deleted, after which its status reads -1.
        assertEquals(1, DownloadManager.deleteDownloadByUri(app, "http://apk.example/one.apk"));
        assertEquals(-1, DownloadManager.getDownloadStatus(app, id));
        DownloadManager.requestUpdate(app);
        // The update pass removes the file, after which no path is returned.
        assertTrue(Idle.until(() -> DownloadManager.getDownloadPath(app, id) == null));
        assertFalse(file.exists());
        try {
            // Called with no ids, deleteDownloads throws IllegalArgumentException.
            DownloadManager.deleteDownloads(app);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resumeAndRestartTakeOnlyTheirStatusFlags() throws Exception {
        long paused = add("paused.apk"), failed = add("failed.apk"), done = add("done.apk");
        // The partial file sits next to the target, named with ".tmp", and holds the first 100
        // bytes.
        File part = new File(row(paused).filePath + ".tmp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(apk, 100));
        ContentValues v = new ContentValues();
        v.put("status", 193);
        v.put("current_bytes", 100);
        v.put("down_cache_path", part.getPath());
        set(paused, v);
        // The same values are reused, so this row also gets the partial file's cache path (with 50
        // bytes).
        v.put("status", 490);
        v.put("current_bytes", 50);
        set(failed, v);
        // Likewise, the done row keeps 50 bytes and the cache path.
        v.put("status", 200);
        set(done, v);

        // Resume changes only the 193 row, back to 190 with its 100 bytes kept. The 200 row is
        // left as it is.
        DownloadManager.resumeDownload(app, paused, done);
        assertEquals(190, row(paused).status);
        assertEquals(100, row(paused).currentBytes);
        assertEquals(200, row(done).status);
        // Restart resets the 490 and 200 rows to 190, 0 bytes and no cache path, and leaves the
        // other row's cache path alone.
        DownloadManager.restartDownload(app, paused, failed, done);
        assertEquals(part.getPath(), row(paused).cachePath);
        for (long id : new long[] {failed, done}) {
            assertEquals(190, row(id).status);
            assertEquals(0, row(id).currentBytes);
            assertNull(row(id).cachePath);
        }

        shadowOf(cm).setActiveNetworkInfo(online);
        DownloadManager.requestUpdate(app);
        assertTrue(Idle.until(() -> DownloadDatabase.queryByIds(app, paused, failed, done).stream()
                .allMatch(d -> d.status == 200)));
        // Only the bytes after the first 100 were fetched, so the download went on from the
        // partial file.
        assertEquals(apk.length - 100, row(paused).totalConsumption);
        assertArrayEquals(apk, read(new File(row(paused).filePath)));
        assertArrayEquals(apk, read(new File(row(failed).filePath)));

        // A restart alone sets the engine going again.
        v.put("status", 490);
        set(failed, v);
        // The network is already up, so the restart alone gets the download going again, without
        // requestUpdate.
        DownloadManager.restartDownload(app, failed);
        assertTrue(Idle.until(() -> row(failed).status == 200));
    }

    @Test
    public void overTheDailyQuotaADownloadWaitsUntilItsConsumptionIsReset() throws Exception {
        long id = add("quota.apk");
        String today = TimeUtils.formatNow("yyyyMMdd");
        ContentValues v = new ContentValues();
        // Today's entry, keyed by yyyyMMdd, is 200 MiB (209,715,200 bytes), which puts the
        // download over its daily quota.
        v.put("single_day_consum_size", new JSONObject().put(today, 200L << 20).toString());
        set(id, v);
        shadowOf(cm).setActiveNetworkInfo(online);
        DownloadManager.requestUpdate(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(Idle.until(() -> alarms.peekNextScheduledAlarm() != null));
        long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // Over quota, the engine sets an alarm about 30 minutes ahead: 1,800,000 ms, with up to 10
        // s allowed to have passed. The download stays at 190.
        assertTrue(String.valueOf(wait), wait > 1790000 && wait <= 1800000);
        assertEquals(190, DownloadManager.getDownloadStatus(app, id));

        // Resetting today's consumption to 0 lets the next update run the download.
        DownloadManager.resetConsumption(app, id, 0);
        assertEquals(0, row(id).dailyConsumption.getLong(today));
        DownloadManager.requestUpdate(app);
        assertTrue(Idle.until(() -> DownloadManager.getDownloadStatus(app, id) == 200));
        // the recorded consumption never drops below the bytes downloaded
        DownloadManager.resetConsumption(app, id, 1);
        assertEquals(apk.length, row(id).totalConsumption);
        assertEquals(apk.length, row(id).dailyConsumption.getLong(today));
        // A value above the downloaded size is stored as given: apk.length + 5.
        DownloadManager.resetConsumption(app, id, apk.length + 5);
        assertEquals(apk.length + 5, row(id).totalConsumption);
    }

    @Test
    public void anUpdatePassKeepsTheNewestHundredFinishedDownloads() throws Exception {
        long[] ids = new long[130];
        for (int i = 0; i < ids.length; i++) {
            // 130 queued downloads.
            ids[i] = add("trim" + i);
        }
        ContentValues v = new ContentValues();
        v.put("status", 200);
        // The first 30 rows are marked finished, and after a short pause the other 100 are. This
        // makes the first 30 the older finished rows.
        DownloadDatabase.updateWhere(app, v, "_id <= ?", new String[] {String.valueOf(ids[29])});
        Thread.sleep(5);
        DownloadDatabase.updateWhere(app, v, "_id > ?", new String[] {String.valueOf(ids[29])});
        shadowOf(cm).setActiveNetworkInfo(online);
        DownloadManager.requestUpdate(app);
        // The pass removes 30 rows, leaving 100, and the oldest left is ids[30].
        assertTrue(Idle.until(() -> DownloadDatabase.queryByIds(app, ids).size() == 100));
        assertEquals(ids[30], DownloadDatabase.queryByIds(app, ids).get(0).id);
    }
}
