package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mobads.AdView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu SDK's feed ad loader, for running the project without the real SDK. A
 * request answers on the main thread with one ad for the slot, or {@link NativeErrorCode#LOAD_AD_FAILED}
 * when the slot id is empty or the app sid is not set.
 */
public class BaiduNative {
    /** Receives the answer to {@link #makeRequest}. */
    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String slotId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String slotId, BaiduNativeNetworkListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters params) {
        handler.post(() -> {
            if (TextUtils.isEmpty(slotId) || TextUtils.isEmpty(AdView.appSid)) {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            } else {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse(slotId)));
            }
        });
    }

    /** Releases the loader: an answer not yet delivered is dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
