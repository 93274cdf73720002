/*
 * Forwards each intent and this receiver instance to DspAdManager.dispatchReceive, with no action
 * check and no use of the context argument.
 */
package com.zz.sdk.core.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zz.sdk.core.DspAdManager;

/**
 * The SDK's own broadcasts (AdConstants.CLOSE_AD_ACTION), handed to DspAdManager, whose managers
 * and DetailWebView act on them.
 */
public class DspBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DspAdManager.getInstance().dispatchReceive(this, intent);
    }
}
