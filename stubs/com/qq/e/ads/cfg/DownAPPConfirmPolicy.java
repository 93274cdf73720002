package com.qq.e.ads.cfg;

/**
 * Stand-in for the GDT SDK's app-download confirmation policy, for running the project without the
 * real SDK (whose ads download no apps).
 */
public enum DownAPPConfirmPolicy {
    /** Download without asking. */
    NOConfirm
}
