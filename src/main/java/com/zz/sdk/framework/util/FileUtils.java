/*
 * Provides file helpers for the SDK's own subdirectory of the app cache, plus a stream copy that
 * the other utilities reuse. Every cache user, including BitmapUtils with its images and temp
 * files, goes through getCacheDir. As a result, cleanTempFiles removes cached images as well as
 * temp leftovers once they are a day old. deleteDownload takes its Context from DspAdManager
 * rather than from a parameter, so that manager must already hold one.
 */
package com.zz.sdk.framework.util;

import android.content.Context;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.framework.downloads.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 文件工具: file digests, download record removal and cleanup of the SDK's cache files.
 */
public class FileUtils {

    /** Files in the SDK cache directory older than this are temporary leftovers. */
    private static final long TEMP_FILE_AGE = 24 * 60 * 60 * 1000L;

    /** The SDK's cache directory (images, unfinished downloads). */
    public static File getCacheDir(Context context) {
        // Only builds the path; the directory is created by its users, for example by the mkdirs
        // call in BitmapUtils.
        return new File(context.getCacheDir(), "zz_cache");
    }

    /** 获取文件MD5值 (lower-case hex); null when the file cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md5.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x pads each byte to two lower-case hex digits, so an MD5 always gives 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>计算文件[" + path + "]MD5异常.", e);
        }
        return null;
    }

    /** 删除下载记录 and the downloaded file. */
    public static void deleteDownload(long downloadId) {
        try {
            Context context = DspAdManager.getInstance().getContext();
            // The path is looked up before deleteDownloads removes the record it is looked up
            // from.
            String path = DownloadManager.getDownloadPath(context, downloadId);
            DownloadManager.deleteDownloads(context, downloadId);
            if (path != null) {
                new File(path).delete();
            }
        } catch (Throwable e) {
            Logger.error("DSP_UTILS", "<工具>删除下载记录[" + downloadId + "]异常.", e);
        }
    }

    /** 清理临时文件: files in the SDK cache directory not modified for a day. */
    public static void cleanTempFiles(Context context) {
        // listFiles returns null when the directory is missing or unreadable, so a cache that was
        // never created is a no-op.
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            // Subdirectories are skipped, and only failed deletions are logged, at debug level.
            // Example: a file last modified 25 h ago is deleted, while one modified 23 h ago is
            // kept.
            if (f.isFile() && now - f.lastModified() > TEMP_FILE_AGE && !f.delete()) {
                Logger.debug("DSP_UTILS", "<工具>删除临时文件失败: " + f);
            }
        }
    }

    /**
     * Neither closes nor flushes the streams; the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
