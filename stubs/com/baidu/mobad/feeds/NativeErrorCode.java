package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu SDK's feed error codes, for running the project without the real SDK.
 */
public enum NativeErrorCode {
    /** No ad: the slot id is empty or the app sid is not set. */
    LOAD_AD_FAILED
}
