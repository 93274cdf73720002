/*
 * Describes one HTTP call as a mutable object. The constructor parses the URL, then setters fill
 * the remaining fields before a sender reads the public fields directly. Because the URL is parsed
 * once here, a bad address fails at construction rather than at send time. Nothing here checks
 * that method, timeouts or retries are in range, or chooses between params and body when both are
 * set.
 */
package com.zz.sdk.framework.net.request;

import com.zz.sdk.framework.net.RequestCallback;
import com.zz.sdk.framework.net.config.RequestConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: method 0 GET / 1 POST, headers, a form body (params) or a raw body.
 */
public class HttpRequest {

    public final URL url;
    public final RequestCallback callback;
    /**
     * LinkedHashMap keeps headers in the order they were added; adding the same name again
     * overwrites the value but keeps its first position.
     */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public HashMap<String, String> params;
    public byte[] body;
    public int method;
    public String userAgent;
    public int connectTimeout;
    public int readTimeout;
    public int maxRetries;
    /**
     * Starts as a non-automatic config, so config is non-null unless setConfig is given null.
     */
    public RequestConfig config = new RequestConfig(false);

    /** Throws for a malformed URL. */
    public HttpRequest(String url, RequestCallback callback) throws MalformedURLException {
        this.url = new URL(url);
        this.callback = callback;
    }

    public HttpRequest(String url) throws MalformedURLException {
        // Leaves callback null for requests whose outcome is not reported.
        this(url, null);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }
}
