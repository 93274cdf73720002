package com.bytedance.sdk.openadsdk;

import android.text.TextUtils;

/**
 * Stand-in for the Pangle (ByteDance) SDK's ad image, for running the project without the real
 * SDK: an image of the stand-in server, whose placeholder images are 640x360.
 */
public class TTImage {
    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(imageUrl);
    }

    public int getWidth() {
        return 640;
    }

    public int getHeight() {
        return 360;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
