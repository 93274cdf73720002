/*
 * Forwards every intent, together with this receiver instance, to DspAdManager.dispatchReceive. It
 * ignores the context argument and does no filtering by action itself.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zz.sdk.core.DspAdManager;

/**
 * Package-added broadcasts, handed to DspAdManager, whose managers pass them to the ad views.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DspAdManager.getInstance().dispatchReceive(this, intent);
    }
}
