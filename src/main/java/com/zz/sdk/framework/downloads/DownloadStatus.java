/*
 * Classifies status codes. isCompleted counts only 2xx and 4xx/5xx as finished, so 194 (waiting to
 * retry) gives false and 495 gives true.
 */
package com.zz.sdk.framework.downloads;

/**
 * 下载状态码 (the codes of Android's Downloads.Impl): 190 pending, 192 running, 193-196 paused or
 * waiting, 200 success, 4xx/5xx failed.
 */
public class DownloadStatus {

    /**
     * 下载是否已结束 (成功或失败).
     */
    public static boolean isCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }
}
