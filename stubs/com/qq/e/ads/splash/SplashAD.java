package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT SDK's splash ad, for running the project without the real SDK. Creating one
 * shows, on the main thread, a plain placeholder naming the slot in the container (a click on it is
 * reported), counts five seconds down in ticks of one, then removes it and reports the dismissal;
 * an empty slot id reports "no ad" instead.
 */
public class SplashAD {
    /**
     * appId and fetchDelay are ignored in this stub, and the placeholder always lasts five
     * seconds, whereas GDT waits at most fetchDelay milliseconds for an ad before reporting no ad.
     */
    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            final TextView view = new TextView(activity);
            view.setText(posId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(0xFF1AAD19);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            handler.post(new Runnable() {
                private long left = 5000;

                @Override
                public void run() {
                    if (left > 0) {
                        listener.onADTick(left);
                        left -= 1000;
                        handler.postDelayed(this, 1000);
                    } else {
                        container.removeView(view);
                        listener.onADDismissed();
                    }
                }
            });
        });
    }
}
