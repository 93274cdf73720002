/*
 * Immutable holder of a status code and body text; getContent hands the stored String back typed
 * as Object.
 */
package com.zz.sdk.framework.net.response;

/**
 * An HTTP response: the status code and the body text (null for an empty body).
 */
public class HttpResponse {

    private final int code;
    private final String content;

    public HttpResponse(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
