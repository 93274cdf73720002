/*
 * Checks FileLogger output as Robolectric's ShadowLog records it under the tag <FileM>, cleared
 * before each test so index 0 is this test's first entry. It covers filling {} placeholders,
 * appending extra arguments, leaving the pattern alone for a null argument array, rendering
 * collections, maps, arrays and throwables, and splitting a long entry into numbered chunks.
 */
package com.ads.sdk.core.base.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    @Before
    public void clear() {
        ShadowLog.clear();
    }

    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("<FileM>");
    }

    @Test
    public void placeholdersFillLeftToRightAndExtraArgumentsAreAppended() {
        // $ and backslash are special in regex replacement strings; the expected text shows they
        // are inserted literally.
        FileLogger.info("a={} b={} end", 1, "$x\\y");
        // One placeholder takes 1 and the spare 2 is appended with no separator, giving n=12.
        FileLogger.warn("n={}", 1, 2);
        // The cast passes a null array rather than an array holding one null element.
        FileLogger.error("{} kept", (Object[]) null);
        assertEquals("a=1 b=$x\\y end", logs().get(0).msg);
        assertEquals(Log.INFO, logs().get(0).type);
        assertEquals("n=12", logs().get(1).msg);
        assertEquals(Log.WARN, logs().get(1).type);
        assertEquals("{} kept", logs().get(2).msg);
    }

    @Test
    public void argumentsAreRendered() {
        FileLogger.debug("{}|{}|{}", Arrays.asList("x", "y"), Collections.singletonMap("k", 2), new int[]{7});
        FileLogger.debug("e:{}", new IllegalStateException("boom"));
        assertEquals("[\n\tx\n\ty\n]|[\n\t(k, 2)\n]|[\n\t7\n]", logs().get(0).msg);
        assertTrue(logs().get(1).msg.startsWith("e:\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void longEntriesAreSplitIntoNumberedChunks() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 8000; i++) {
            text.append((char) ('a' + i % 26));
        }
        FileLogger.info(text.toString());
        assertEquals(3, logs().size());
        assertTrue(logs().get(0).msg.startsWith("(@1/3)"));
        // 8000 characters split into 2666, 2666 and the remainder 2668, each behind the
        // six-character (@i/3) prefix.
        assertEquals(6 + 2666, logs().get(0).msg.length());
        assertEquals(6 + 2668, logs().get(2).msg.length());
        assertEquals(text.toString(), logs().get(0).msg.substring(6) + logs().get(1).msg.substring(6)
                + logs().get(2).msg.substring(6));
    }
}
