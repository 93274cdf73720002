package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Pangle (ByteDance) SDK's self-render ad type, for running the project without
 * the real SDK.
 */
public interface TTNativeAd {
    /** Receives the clicks and the showing of an ad registered with its views. */
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
