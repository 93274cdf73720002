/*
 * An immutable pair of the ad_info and nodes columns of one stat row, built by StatDatabase and
 * grouped per batch for upload.
 */
package com.zz.sdk.core.common.db.model;

/**
 * One uploadable stat record: the ad's entity JSON and the JSON array of its stat nodes.
 */
public class StatRecord {

    private final String adInfo;
    private final String statNodes;

    public StatRecord(String adInfo, String statNodes) {
        this.adInfo = adInfo;
        this.statNodes = statNodes;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public String getStatNodes() {
        return statNodes;
    }
}
