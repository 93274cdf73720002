/*
 * Declares the callback that DspAdManager.showAd reports a show result to, with the config id and
 * a result Bundle.
 */
package com.zz.sdk.core;

import android.os.Bundle;

/**
 * The zz SDK's show callback type, used with {@link DspAdManager#showAd}.
 */
public class AdSdk {
	/**
	 * Result of one show: the Bundle carries "msg", and on success also "zzAdEntity".
	 */
	public interface AdShowCallback {
		void onAdSuccess(String configId, Bundle data);

		void onAdFailed(String configId, Bundle data);
	}
}
