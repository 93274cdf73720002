package com.zz.sdk.framework.net.config;

/**
 * Request options. isColdAuto marks an automatic background request to the SDK's own server
 * (config, statistics): only such requests are retried on I/O failure.
 */
public class RequestConfig {

    public final boolean isColdAuto;

    public RequestConfig(boolean isColdAuto) {
        this.isColdAuto = isColdAuto;
    }
}
