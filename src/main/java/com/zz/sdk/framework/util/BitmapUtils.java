/*
 * Maps an image URL to a fixed cache file and turns that file into a Bitmap, downloading it on
 * first use. getCachePath and getCacheKey give the same path, which callers pass back as
 * loadBitmap's path argument. The download goes to a temp file in the same directory and is
 * renamed into place only after the whole body has been copied, so a missing or zero-length target
 * means the image is not cached yet. loadBitmap does network and disk work on the calling thread.
 */
package com.zz.sdk.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 图片缓存: downloads images into the SDK cache directory and decodes them.
 */
public class BitmapUtils {

    /** The cache file for an image URL (a name-based UUID of the URL in the SDK cache directory). */
    public static String getCachePath(Context context, String url) {
        // nameUUIDFromBytes is deterministic, so the same URL always yields the same file name;
        // String.valueOf turns a null URL into the text null rather than failing.
        String name = UUID.nameUUIDFromBytes(String.valueOf(url).getBytes(StandardCharsets.UTF_8)).toString();
        return new File(FileUtils.getCacheDir(context), name).getPath();
    }

    public static String getCacheKey(Context context, String url) {
        return getCachePath(context, url);
    }

    /** 下载图片: decodes the cached file, downloading the URL into it first when missing; null on failure. Blocking. */
    public static Bitmap loadBitmap(Context context, String url, String path) {
        try {
            File file = new File(path);
            // length() is 0 both for a missing file and for an empty one, so either case triggers
            // a download.
            if (file.length() == 0) {
                // The result of mkdirs is ignored; if the directory still does not exist,
                // createTempFile throws and the catch below logs it.
                file.getParentFile().mkdirs();
                // The temp file sits in the target's own directory, so renameTo moves it within
                // one filesystem.
                File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        FileUtils.copy(in, out);
                    } finally {
                        conn.disconnect();
                    }
                    // When the rename fails, the finally below still deletes the temp file, and
                    // null is returned without decoding.
                    if (!tmp.renameTo(file)) {
                        return null;
                    }
                } finally {
                    // gone once renamed; a failed download leaves no temp file behind
                    tmp.delete();
                }
            }
            // decodeFile returns null for data it cannot decode, so a corrupt cache file yields
            // null here too.
            return BitmapFactory.decodeFile(path);
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>下载图片[" + url + "]异常.", e);
        }
        return null;
    }
}
