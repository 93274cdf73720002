package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu SDK's AdView, for running the project without the real SDK: only the app
 * sid setting, which the Baidu stand-ins need before they serve an ad (as the real SDK does).
 */
public class AdView {
    /** The app sid given to {@link #setAppSid}; while it is empty the Baidu stand-ins serve no ad. */
    public static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }
}
