/*
 * Holds the app and slot identifiers that AdManager passes to the Baidu and GDT helpers. The
 * fields are public, static and non-final, so whatever values are assigned before a request are
 * the ones used.
 */
package com.ads.core;

public class AdIdConfig {
    public static String BD_APP_ID = "YOUR_BD_APP_ID"; // 百度APP ID
    public static String BD_SLOT_ID_ACTIVITY = "YOUR_BD_SLOT_ID_ACTIVITY"; // 百度广告ID
    public static String BD_SLOT_ID_CONTEXT = "YOUR_BD_SLOT_ID_CONTEXT"; // 百度广告ID

    public static String GDT_APP_ID = "YOUR_GDT_APP_ID"; // 广点通APP ID
    public static String GDT_SLOT_ID_ACTIVITY = "YOUR_GDT_SLOT_ID_ACTIVITY"; // 广点通广告ID
    public static String GDT_SLOT_ID_CONTEXT = "YOUR_GDT_SLOT_ID_CONTEXT"; // 广点通广告ID
    public static String GDT_SLOT_ID_SECOND = "YOUR_GDT_SLOT_ID_SECOND"; // 广点通广告ID
    public static String GDT_SLOT_ID_THIRD = "YOUR_GDT_SLOT_ID_THIRD"; // 广点通广告ID
}
