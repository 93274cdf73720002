/*
 * A serializable string-to-string map of request parameters. The field is declared as HashMap,
 * which is serializable. setParams swaps in a copy, while getParams hands out the live map.
 */
package com.zz.sdk.core.common.model.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The request parameters of one DSP config (req_url, app_name, pkg_name, app_version_name, app_id,
 * secret_key, app_version_code), read by the provider loaders.
 */
public class RequestParams implements Serializable {

    /**
     * Starts as an empty map and is only ever replaced by setParams with a non-null map, so it is
     * never null.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Returns the stored map itself, so changes a caller makes to it change this object.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Stores a copy, so the config stays serializable whatever map the caller passes.
     */
    public void setParams(Map<String, String> params) {
        // A null argument gives an empty map, so getParams keeps returning non-null after the
        // call.
        this.params = params != null ? new HashMap<String, String>(params) : new HashMap<String, String>();
    }

    @Override
    public String toString() {
        return String.valueOf(params);
    }
}
