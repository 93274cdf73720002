/*
 * Sends one HTTP request over HttpURLConnection and reads the whole body as UTF-8 text. execute
 * wraps send in a retry loop for I/O errors only. Any status code, including 4xx and 5xx, comes
 * back as a response. getRedirectUrl is a separate helper that resolves a redirect's Location
 * header.
 */
package com.zz.sdk.framework.net.client;

import android.text.TextUtils;

import com.zz.sdk.framework.net.request.HttpRequest;
import com.zz.sdk.framework.net.response.HttpResponse;
import com.zz.sdk.framework.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步执行HTTP请求 over HttpURLConnection.
 */
public class HttpExecutor {

    /**
     * Sends the request and returns the response for any status code. An I/O failure is retried
     * up to maxRetries times, then thrown.
     */
    public static HttpResponse execute(HttpRequest request) throws IOException {
        // maxRetries 2 gives 3 attempts, and maxRetries 0 gives 1. The loop returns on the first
        // send that does not throw an IOException and rethrows the last one.
        int attempts = request.maxRetries + 1;
        for (int i = 1; ; i++) {
            try {
                return send(request);
            } catch (IOException e) {
                // Other exception types are not caught here and leave the method at once.
                if (i >= attempts) {
                    throw e;
                }
            }
        }
    }

    private static HttpResponse send(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.url.openConnection();
        try {
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            // Method code 1 means POST; any other value sends GET.
            conn.setRequestMethod(request.method == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!TextUtils.isEmpty(request.userAgent)) {
                conn.setRequestProperty("User-Agent", request.userAgent);
            }
            byte[] body = request.body;
            // An explicit body takes precedence. Otherwise params are form-encoded in UTF-8, so
            // for example key a with value "x y" becomes a=x+y.
            if (body == null && request.params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                body = form.toString().getBytes("UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The body is written only for POST. For GET, the built form body and its Content-Type
            // header are set, but no bytes are sent.
            if (request.method == 1 && body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // 4xx and 5xx bodies come from the error stream. That stream can be null, which leaves
            // the text empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    FileUtils.copy(in, text);
                } finally {
                    in.close();
                }
            }
            // A body of zero bytes yields null text.
            return new HttpResponse(code, text.size() > 0 ? text.toString("UTF-8") : null);
        } finally {
            // The connection is disconnected even when sending or reading fails.
            conn.disconnect();
        }
    }

    /** The Location target of a redirect response, resolved against url; null when there is none. */
    public static String getRedirectUrl(String url, HttpURLConnection conn) {
        try {
            String location = conn.getHeaderField("Location");
            // Relative Location values are resolved against url as a base. A missing or malformed
            // value, or any other error, gives null.
            return TextUtils.isEmpty(location) ? null : new URL(new URL(url), location).toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
