/*
 * Holds one download record as DownloadInfoStore reads and writes it, and turns the stored ad JSON
 * back into a ZZAdEntity. The same class serves as a row and as a query example. Any field left at
 * null or 0 is ignored by DownloadInfoStore, so a fresh instance matches every row. An instance
 * that has only its id and a few fields updates just those columns.
 */
package com.zz.sdk.core.common.database.entity;

import com.zz.sdk.core.common.dsp.ZZAdEntity;

import org.json.JSONObject;

/**
 * 广告下载信息: the ad of an APK download (entity JSON), the framework download id, the APK's
 * package name and MD5, and the install times. Unset values (null, 0) are left out of queries and
 * updates by DownloadInfoStore.
 */
public class DownloadInfo {

    /**
     * The row id: 0 until saved, then the id returned by insert (-1 if that insert failed).
     */
    private long id;
    private String downloadUrl;
    /**
     * The id the framework download engine gave this download; DownloadManager looks up records by
     * it when a download completes.
     */
    private long downloadId;
    private String packageName;
    private String entityJson;
    private String apkMd5;
    private long installStartTime;
    private long installCompleteTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getEntityJson() {
        return entityJson;
    }

    public void setEntityJson(String entityJson) {
        this.entityJson = entityJson;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public long getInstallStartTime() {
        return installStartTime;
    }

    public void setInstallStartTime(long installStartTime) {
        this.installStartTime = installStartTime;
    }

    public long getInstallCompleteTime() {
        return installCompleteTime;
    }

    public void setInstallCompleteTime(long installCompleteTime) {
        this.installCompleteTime = installCompleteTime;
    }

    /**
     * 由entityJson重建广告对象; 没有或无法解析时为null.
     */
    public ZZAdEntity getAdEntity() {
        try {
            return entityJson != null ? ZZAdEntity.parseJsonObjectForDB(new JSONObject(entityJson)) : null;
        } catch (Throwable t) {
            // Any failure, not only bad JSON syntax, gives null instead of reaching the caller.
            return null;
        }
    }
}
