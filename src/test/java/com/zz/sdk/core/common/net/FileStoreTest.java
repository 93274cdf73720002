/*
 * Checks FileStore text round trips and FileUtils' long slots in a file, both under the app's
 * files directory. The store is an anonymous subclass whose getBaseDir points at that directory.
 */
package com.zz.sdk.core.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileStoreTest {
    /**
     * Both tests write into the same directory, so file names differ between them.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zz/store");

    @Test
    public void stringsAreWrittenAndReadBack() {
        FileStore store = new FileStore() {
            @Override
            protected File getBaseDir() {
                return dir;
            }
        };
        // Non-ASCII text round-trips intact.
        store.writeText("note", "第一条 longer text");
        assertEquals("第一条 longer text", store.readText("note"));
        // The shorter second write must leave no tail of the longer first one.
        store.writeText("note", "short");
        assertEquals("short", store.readText("note"));
        // A name never written reads as null.
        assertNull(store.readText("missing"));
    }

    @Test
    public void longsAreWrittenAndReadBackAtTheirPositions() {
        File file = new File(dir, "slots");
        // Writing at offset 16 first makes the file grow past the unwritten slot at 8.
        FileUtils.writeLongAt(file, 16, 42L);
        FileUtils.writeLongAt(file, 0, -7L);
        assertEquals(-7L, FileUtils.readLong(file, 0));
        // The gap left before offset 16 reads as 0.
        assertEquals(0L, FileUtils.readLong(file, 8));
        assertEquals(42L, FileUtils.readLong(file, 16));
        // Reading past the end of the file, or from a missing file, gives 0, not an error.
        assertEquals(0L, FileUtils.readLong(file, 24));
        assertEquals(0L, FileUtils.readLong(new File(dir, "missing"), 0));
    }
}
