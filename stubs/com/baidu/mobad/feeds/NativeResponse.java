package com.baidu.mobad.feeds;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Baidu SDK's feed ad (its methods keep the SDK's obfuscated names), for running
 * the project without the real SDK. Its images come from the stand-in server, whose placeholder
 * images are 640x360.
 */
public class NativeResponse {
    private static final String IMG = "http://sdk.example/img/";
    private final String slotId;

    NativeResponse(String slotId) {
        this.slotId = slotId;
    }

    /** The title, naming the slot. */
    public String a() {
        return "Baidu ad for " + slotId;
    }

    /** The description. */
    public String b() {
        return "Stand-in Baidu feed ad, slot " + slotId;
    }

    /** The icon URL. */
    public String c() {
        return IMG + slotId + "-icon.png";
    }

    /** The main image URL. */
    public String d() {
        return IMG + slotId + ".png";
    }

    /** The main image width. */
    public int e() {
        return 640;
    }

    /** The main image height. */
    public int f() {
        return 360;
    }

    /** The ad place id the ad was served for. */
    public String h() {
        return slotId;
    }

    /** The ad-logo URL. */
    public String i() {
        return IMG + "baidu-logo.png";
    }

    /** Records the impression of the ad shown in the view. */
    public void a(View view) {
        Log.i("BaiduNative", "impression " + slotId);
    }

    /** Handles a click on the ad: opens its landing page. */
    public void b(View view) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sdk.example/ad/" + slotId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
