/*
 * Holds compile-time switches; DEBUG is the starting value of AdLog.debugEnabled.
 */
package com.ads.display;

/**
 * Build switches of the ad helper library. DEBUG turns FileLogger (and the logs going through it) on.
 */
public class Env {
    public static final boolean DEBUG = true;
}
