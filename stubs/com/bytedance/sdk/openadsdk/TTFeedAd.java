package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Pangle (ByteDance) SDK's self-render feed ad, for running the project without
 * the real SDK. Its images come from the stand-in server. Registered with its views, it reports
 * clicks on them and, on the main thread, its showing.
 */
public class TTFeedAd implements TTNativeAd {
    private static final String IMG = "http://sdk.example/img/";
    private final String codeId;

    TTFeedAd(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return "Pangle ad for " + codeId;
    }

    public String getDescription() {
        return "Stand-in Pangle feed ad, slot " + codeId;
    }

    /** The host that serves the ad. */
    public String getSource() {
        return "sdk.example";
    }

    public TTImage getIcon() {
        return new TTImage(IMG + codeId + "-icon.png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(IMG + codeId + ".png"));
    }

    /** A plain solid-colour ad mark. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFFF04142);
        return logo;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdShow(this));
    }
}
