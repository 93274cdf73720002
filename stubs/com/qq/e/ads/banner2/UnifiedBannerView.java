package com.qq.e.ads.banner2;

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
 * Stand-in for the GDT SDK's banner view, for running the project without the real SDK. A load
 * fills it, on the main thread, with a plain placeholder naming the slot and a close mark: a click
 * on the placeholder is reported, the close mark removes the banner and reports the close. An
 * empty slot id reports "no ad" instead.
 */
public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    /** Refresh interval in seconds; the stand-in serves one ad per load and does not refresh. */
    private int refreshSeconds;

    /**
     * appId is never stored or read in this stub, whereas GDT's banner uses it to identify the app
     * that owns the slot.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            removeAllViews();
            setBackgroundColor(0xFF1AAD19);
            TextView body = new TextView(getContext());
            body.setText(posId);
            body.setGravity(Gravity.CENTER);
            body.setOnClickListener(v -> listener.onADClicked());
            addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                listener.onADClosed();
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    /** Drops a load not yet answered and clears the banner. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
