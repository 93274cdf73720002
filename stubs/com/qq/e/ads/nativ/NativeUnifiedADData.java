package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GDT SDK's self-render feed ad, for running the project without the real SDK.
 * Its images come from the stand-in server, whose placeholder images are 640x360. Once bound to
 * views it reports its exposure, and clicks on the clickable views, to its event listener.
 */
public class NativeUnifiedADData {
    private static final String IMG = "http://sdk.example/img/";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return "GDT ad for " + posId;
    }

    public String getDesc() {
        return "Stand-in GDT feed ad, slot " + posId;
    }

    public String getIconUrl() {
        return IMG + posId + "-icon.png";
    }

    public String getImgUrl() {
        return IMG + posId + ".png";
    }

    public List<String> getImgList() {
        return Collections.singletonList(getImgUrl());
    }

    /** The stand-in's ads are not app ads, so their price is 0. */
    public double getAppPrice() {
        return 0;
    }

    public int getPictureWidth() {
        return 640;
    }

    public int getPictureHeight() {
        return 360;
    }

    /** Makes the clickable views report clicks, and reports the exposure on the main thread. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        // The container and logoParams go unused in this stub, so no ad logo appears, whereas
        // GDT's ad places its ad logo in the container by logoParams.
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            });
        }
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /** Stops reporting: no more exposure or click events reach the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
    }
}
