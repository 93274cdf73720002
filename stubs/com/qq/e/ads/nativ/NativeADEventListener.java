package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's listener of a bound self-render ad, for running the project without
 * the real SDK.
 */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
