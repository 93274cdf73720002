package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's interstitial ad, for running the project without the real SDK. A load
 * reports, on the main thread, that the ad arrived (or "no ad" for an empty slot id); showing it
 * lays a plain placeholder naming the slot over the activity's content, with a close mark: a click
 * on the placeholder is reported, the close mark (or {@link #close}) removes it and reports the
 * close.
 */
public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private FrameLayout adView;

    /**
     * The activity and appId are ignored in this stub, whereas GDT's interstitial uses the app id
     * to identify the app that owns the slot.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad"));
            } else {
                listener.onADReceive();
            }
        });
    }

    public void show(Activity activity) {
        adView = new FrameLayout(activity);
        adView.setBackgroundColor(0xFF1AAD19);
        TextView body = new TextView(activity);
        body.setText(posId);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onADClicked());
        adView.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setOnClickListener(v -> close());
        adView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADOpened();
        listener.onADExposure();
    }

    /** Closes the ad if it is showing, reporting the close. */
    public void close() {
        if (remove()) {
            listener.onADClosed();
        }
    }

    /** Drops a load not yet answered and takes the ad off the screen without reporting. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        remove();
    }

    private boolean remove() {
        if (adView == null || adView.getParent() == null) {
            return false;
        }
        ((ViewGroup) adView.getParent()).removeView(adView);
        return true;
    }
}
