package com.zz.sdk.core.common.db.model;

/**
 * Element type of the list DspStatUploader.buildItemsJson takes; that method reads no member of it.
 */
public class StatItem {
}
