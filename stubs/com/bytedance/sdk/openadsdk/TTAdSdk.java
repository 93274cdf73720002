package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (ByteDance) SDK's entry point, for running the project without the real
 * SDK.
 */
public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
