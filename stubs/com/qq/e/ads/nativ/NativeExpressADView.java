package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the GDT SDK's template feed ad view, for running the project without the real SDK.
 * Rendering fills it, on the main thread, with a plain placeholder naming the slot and a close
 * mark, then reports the render and the exposure: a click on the placeholder is reported, the close
 * mark removes the view and reports the close.
 */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size.width, size.height));
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundColor(0xFF1AAD19);
            TextView body = new TextView(getContext());
            body.setText(posId);
            body.setGravity(Gravity.CENTER);
            body.setOnClickListener(v -> listener.onADClicked(this));
            addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                listener.onADClosed(this);
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }
}
