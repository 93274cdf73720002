/*
 * Holds one static method, noOp, whose empty body returns at once.
 */
package com.ads.sdk.core.base.util;

public class Utils {
    /**
     * 空函数
     */
    public static void noOp() {}
}
