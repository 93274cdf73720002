/*
 * Loads one URL from four threads at the same moment and checks that every call returns an image.
 * Five rounds are run. In each, a latch releases the four threads together into
 * BitmapUtils.loadBitmap with the same URL and cache path, and the test joins them before the next
 * round. The count of non-null results must reach 5 × 4 = 20.
 */
package com.zz.sdk.framework.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void loadsOfOneUrlAtTheSameTimeAllGetTheImage() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger loaded = new AtomicInteger();
        for (int round = 0; round < 5; round++) {
            // A new URL each round, so no round reuses another round's file.
            String url = "http://x.fastapi.net/img/shared" + round + ".png";
            // The threads block on the latch until all four have started, then go together.
            CountDownLatch go = new CountDownLatch(1);
            List<Thread> threads = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                threads.add(new Thread(() -> {
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        // An interrupted thread returns without counting, which makes the final
                        // check fail.
                        return;
                    }
                    if (BitmapUtils.loadBitmap(app, url, BitmapUtils.getCachePath(app, url)) != null) {
                        loaded.incrementAndGet();
                    }
                }));
                threads.get(i).start();
            }
            go.countDown();
            for (Thread t : threads) {
                t.join();
            }
        }
        // Five rounds of four threads, each of which must get the image.
        assertEquals(20, loaded.get());
    }
}
