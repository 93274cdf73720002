package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Baidu SDK's splash ad (obfuscated name {@code m}), for running the project
 * without the real SDK. Creating one shows, on the main thread, a plain placeholder naming the slot
 * in the container for five seconds, then removes it and reports the close; an empty slot id or a
 * missing app sid reports a failure instead.
 */
public class m {
    /** Video cache size in MB set by {@link #b}; the stand-in's splash has no video to cache. */
    static int videoCacheMb;

    public static void b(int mb) {
        videoCacheMb = mb;
    }

    public m(final Context context, final ViewGroup container, final n listener, final String slotId,
             final boolean canClick) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (TextUtils.isEmpty(slotId) || TextUtils.isEmpty(AdView.appSid)) {
                listener.a("no ad: empty slot id or app sid");
                return;
            }
            final TextView view = new TextView(context);
            view.setText(slotId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(0xFF2932E1);
            if (canClick) {
                view.setOnClickListener(v -> listener.c());
            }
            container.addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.b();
            handler.postDelayed(() -> {
                container.removeView(view);
                listener.a();
            }, 5000);
        });
    }
}
