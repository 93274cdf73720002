package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT SDK's template ad size, for running the project without the real SDK. The
 * stand-in lays its template view out with these sizes (in pixels, or the two constants below).
 */
public class ADSize {
    /** As wide as the parent. */
    public static final int FULL_WIDTH = -1;
    /** As high as the content. */
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
