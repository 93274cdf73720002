/*
 * Holds one immutable per-request flag; HttpRequest starts with a config whose flag is false, and
 * setConfig replaces that config.
 */
package com.zz.sdk.framework.net.config;

/**
 * Request options. isColdAuto marks an automatic background request to the SDK's own server
 * (config, statistics).
 */
public class RequestConfig {

    public final boolean isColdAuto;

    public RequestConfig(boolean isColdAuto) {
        this.isColdAuto = isColdAuto;
    }
}
