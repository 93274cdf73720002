package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT SDK's self-render ad container, for running the project without the real
 * SDK: a plain frame, inflated from layouts.
 */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
