package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's splash ad listener, for running the project without the real SDK.
 */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    /** Milliseconds left before the splash ad closes. */
    void onADTick(long millisLeft);

    void onADExposure();
}
