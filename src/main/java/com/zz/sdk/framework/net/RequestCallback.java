/*
 * Receives the outcome of a request run by RequestQueue. A 2xx response goes to onResponse; any
 * other code, or -1 for a thrown failure, goes to onFailure.
 */
package com.zz.sdk.framework.net;

import com.zz.sdk.framework.net.request.HttpRequest;
import com.zz.sdk.framework.net.response.HttpResponse;

/**
 * Result of a queued request, called on the thread that ran it.
 */
public interface RequestCallback {

    /** A 2xx response. */
    void onResponse(HttpRequest request, HttpResponse response);

    /** Any other status code, or -1 when the request could not be sent or read. */
    void onFailure(HttpRequest request, int errorCode);

    void onCancel(HttpRequest request);
}
