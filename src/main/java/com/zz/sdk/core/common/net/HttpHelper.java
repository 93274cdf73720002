/*
 * Builds HttpRequest objects from a URL, headers, a method code and an optional body. They are
 * either enqueued on RequestQueue, whose callback turns the response into a JSONObject, or run
 * synchronously through HttpExecutor, which returns the content as text. Both paths go through
 * applyRequestParams. It adds headers, attaches a body only for method code 1, and sets the
 * DeviceInfo user agent, fixed timeouts, retries and the cold-auto RequestConfig. resolveFinalUrl
 * follows redirects separately with plain HttpURLConnection.
 */
package com.zz.sdk.core.common.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.framework.net.RequestCallback;
import com.zz.sdk.framework.net.RequestQueue;
import com.zz.sdk.framework.net.client.HttpExecutor;
import com.zz.sdk.framework.net.config.RequestConfig;
import com.zz.sdk.framework.net.request.HttpRequest;
import com.zz.sdk.framework.net.response.HttpResponse;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.JsonUtils;
import com.zz.sdk.framework.util.Logger;
import com.zz.sdk.framework.util.PayloadUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpHelper {

    public static void requestWithParams(Context context, Map<String, String> headers, String url,
                                         Map<String, String> params, final boolean isColdAuto, final HttpCallback callback) {
        // Builds a query of key=value pairs with values URL-encoded as UTF-8 and keys appended
        // unchanged. It then sends with method code 0 and no body. Example: "/a" with {k: "x y"}
        // becomes "/a?k=x+y".
        String wholeUrl = url;
        if (params != null && !params.isEmpty()) {
            StringBuffer buf = new StringBuffer();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> mapEntry = iterator.next();
                try {
                    buf.append(mapEntry.getKey());
                    buf.append("=");
                    buf.append(URLEncoder.encode(mapEntry.getValue(), "UTF-8"));
                    buf.append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (buf.length() > 0) {
                // Drops the '&' added after the last pair. A '?' after index 0 means a query
                // already exists, so '&' joins the new pairs; a '?' at index 0 counts as absent.
                buf.deleteCharAt(buf.length() - 1);
                if (wholeUrl.lastIndexOf("?") > 0) {
                    wholeUrl += "&";
                } else {
                    wholeUrl += "?";
                }
                wholeUrl += buf;
            }
        }
        requestAsyncFull(context, headers, wholeUrl, 0, null, isColdAuto, callback);
    }

    public static void postEncryptedData(Context context, Map<String, String> headers, final String url, String content,
                                         final HttpCallback callback) {
        try {
            Map<String, String> encryptedData = new HashMap<String, String>();
            // The map is a HashMap, so applyRequestParams sends it through setParams as form
            // parameters. If encoding or the request setup throws, the error is logged and the
            // callback is never invoked.
            encryptedData.put("data", PayloadUtils.encode(content)); // 根据传入的内容生成数据包
            encryptedData.put("checkSum",
                String.valueOf(PayloadUtils.checksum(content))); // 根据传入的内容生成校验和
            requestAsyncFull(context, headers, url, 1, encryptedData, true, callback);
        } catch (Throwable e) {
            Logger.printException(e);
        }
    }

    public static void postObject(Context context, String url, Object body, HttpCallback callback) {
        postBody(context, null, url, body, callback);
    }

    public static void postBody(Context context, Map<String, String> requestProperties, String url,
                                Object beanSrc, HttpCallback callback) {
        // Only a HashMap or a String body is attached by applyRequestParams. A body of any other
        // type is sent as a method-1 request with no body.
        requestAsync(context, requestProperties, url, 1, beanSrc, callback);
    }

    /**
     * URL异步请求：建议使用此方法, 可根据返回结果对UI进行处理,
     * 将异步HTTPRequest请求结果通过JSON串的形式返回给callback处理
     *
     * @param context      Context
     * @param properties    HTTPRequestProperties
     * @param url          String
     * @param requestMethod int
     * @param requestObj   Object 表示请求的Body数据
     * @param callback     Callback
     */
    public static void requestAsync(Context context, Map<String, String> properties, String url,
                                    int requestMethod, Object requestObj, HttpCallback callback) {
        requestAsyncFull(context, properties, url, requestMethod, requestObj, false,
            callback);
    }

    public static void requestAsyncFull(Context context, Map<String, String> properties,
                                        final String url, int requestMethod, Object requestObj, boolean isColdAuto, final HttpCallback callback) {
        HttpRequest asyncHTTPRequest = null;
        try {
            // If building the request throws, the exception is logged and nothing is enqueued, so
            // the callback receives no result at all.
            asyncHTTPRequest = new HttpRequest(url,
                new RequestCallback() {
                    @Override
                    public void onResponse(HttpRequest request, HttpResponse response) {
                        JSONObject result = null;
                        if (callback == null) {
                            return;
                        }
                        try {
                            if (response != null) {
                                // The response content is converted by JsonUtils.asString and
                                // parsed. Text that is not a JSON object is logged and leaves
                                // result null.
                                result = new JSONObject(JsonUtils.asString(response.getContent()));
                            }
                        } catch (Throwable thr) {
                            Object responseInfo =
                                response == null ? "null" : response.getContent();
                            Logger.error("DSP_HTTP",
                                "<DSP HTTP>响应数据非JsonObject格式::->url:"
                                    + url + ", response:" + responseInfo + ")", thr);
                            // DO NOT NEED TO PROCESS THE EXCEPTION.
                        }
                        // Only a non-empty JSON object counts as success. A null response, a parse
                        // failure or "{}" reaches onComplete with null. onSuccess runs on the
                        // thread that delivers onResponse, while onComplete and onError are posted
                        // through TaskExecutor.
                        if (result != null && result.length() > 0) {
                            notifySuccess(callback, result);
                        } else {
                            notifyComplete(callback, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, int errorCode) {
                        // The numeric failure code is passed on as decimal text, for example -1
                        // becomes "-1".
                        notifyError(callback, String.valueOf(errorCode));
                    }

                    @Override
                    public void onCancel(HttpRequest request) {
                        // DO NOT NEED TO PROCESS THE CANCEL OPERATION.
                    }
                });

        } catch (Exception e) {
            Logger.error("DSP_HTTP",
                "<DSP HTTP>异步Http请求网络异常, 请求链接[" + url + "], 请求方式[" + requestMethod
                    + "])", e);
        }
        if (asyncHTTPRequest != null) {
            applyRequestParams(context, asyncHTTPRequest, properties, requestMethod,
                requestObj, isColdAuto);
            // **步骤3** 异步发送HTTPRequest请求
            RequestQueue.getInstance(context).enqueue(asyncHTTPRequest, true);
        }
    }

    public static String requestSync(Context context, Map<String, String> properties, String url,
                                     int requestMethod, Object requestObj, boolean isColdAuto)
        throws IOException, ConnectException, IllegalAccessException, Exception,
        Throwable {
        // Rejects a null context or an empty url before building a request. Otherwise the request
        // runs on the calling thread, and exceptions from HttpExecutor propagate to the caller.
        if (context == null || TextUtils.isEmpty(url)) {
            Logger.debug("DSP_HTTP", "<DSP HTTP>发送同步Http网络请求失败, 参数Context["
                + context + "]或Url[" + url + "]为空.");
            return null;
        }
        String result = null;
        // **步骤1** 新建同步HTTPRequest
        HttpRequest syncHTTPRequest = new HttpRequest(url);
        // **步骤2** 设置HttpURLConnection通用属性,请求类型
        applyRequestParams(context, syncHTTPRequest, properties, requestMethod, requestObj,
            isColdAuto);
        // **步骤3** 同步发送HTTPRequest并返回HTTPResponse
        HttpResponse response = HttpExecutor.execute(syncHTTPRequest);
        if (response != null) {
            // A response with null content returns its status code as text. Example: code 404 with
            // no content returns "404".
            result = response.getContent() == null ? String.valueOf(response.getCode()) :
                    JsonUtils.asString(response.getContent());
        }
        return result;
    }

    /**
     * 填充HTTP请求参数
     */
    private static void applyRequestParams(Context context,
                                           HttpRequest httpRequest, Map<String, String> properties,
                                           int requestMethod, Object requestBean, boolean isColdAuto) {
        if (httpRequest == null) {
            return;
        }
        // 如果头字段不为空，则添加到httpRequest中
        if (properties != null && !properties.isEmpty()) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // Headers with a null entry, empty key or empty value are skipped without notice.
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils
                    .isEmpty(entry.getValue())) {
                    httpRequest.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // 如果为post请求，则在请求中添加beanSource体
        if (requestMethod == 1 && requestBean != null) {
            // A HashMap goes to setParams through an unchecked cast to String keys and values.
            if (requestBean instanceof HashMap<?, ?>) {
                try {
                    @SuppressWarnings("unchecked") HashMap<String, String> map =
                        (HashMap<String, String>) requestBean;
                    httpRequest.setParams(map);

                } catch (Exception ignored) {
                    Logger.printException(ignored);
                }
            } else if (requestBean instanceof String) {
                // A String body is sent as UTF-8 bytes; an empty string adds no body.
                if (requestBean != null && !TextUtils
                    .isEmpty(JsonUtils.asString(requestBean))) {
                    try {
                        httpRequest.setBody(JsonUtils.asString(requestBean)
                            .getBytes("UTF-8"));
                    } catch (Exception ignored) {
                        Logger.printException(ignored);
                    }
                }
            }
        }
        // 设置请求类型
        httpRequest.setMethod(requestMethod);
        // 设置User-Agent
        httpRequest.setUserAgent(DeviceInfo.getUserAgent(context));
        // Every request gets the same settings whatever the caller asks for: connect timeout
        // 10000, read timeout 20000 and up to 10 retries.
        httpRequest.setConnectTimeout(10000);
        httpRequest.setReadTimeout(20000);
        httpRequest.setMaxRetries(10);
        httpRequest.setConfig(new RequestConfig(isColdAuto));
    }

    /**
     * 调用接口请求完成后, 将响应数据通过callback回传
     */
    private static void notifySuccess(HttpCallback callback, Object response) {
        // Calls onSuccess synchronously, unlike notifyComplete and notifyError, which post to
        // TaskExecutor.
        if (callback == null) {
            return;
        }
        callback.onSuccess(response);
    }


    private static void notifyComplete(final HttpCallback callback, final Object response) {
        if (callback == null) {
            return;
        }
        TaskExecutor.post(new Runnable() {

            @Override
            public void run() {
                callback.onComplete(response);
            }
        });
    }


    private static void notifyError(final HttpCallback callback, final String errorCode) {
        if (callback == null) {
            return;
        }
        TaskExecutor.post(new Runnable() {

            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });

    }

    /**
     * onSuccess receives a non-empty JSONObject. onComplete receives null after a response that
     * was missing, unparsable or empty. onError receives the failure code as text. A cancelled
     * request calls none of them.
     */
    public interface HttpCallback {
        void onSuccess(Object response);

        void onError(String error);

        void onComplete(Object response);
    }


    /**
     * 提供根据传入的URL，获取重定向后链接的方法，未重定向则获取原URL
     *
     * @param context Context
     * @param url     String
     * @return String
     */

    public static String resolveFinalUrl(Context context, String url) {
        // The loop runs while the counter is at least 0 and decrements before each attempt, so it
        // makes up to 11 attempts: counter values 10 down to 0.
        int maxRedirect = 10;
        String finalUrlStr = url;
        HttpURLConnection connection = null;
        try {
            while (maxRedirect >= 0) {
                maxRedirect--;
                try {
                    // Uri.encode escapes characters outside the given set. '%' is in the set, so
                    // sequences that are already escaped pass through unchanged.
                    connection = (HttpURLConnection) new URL(Uri.encode(finalUrlStr, "@#&=*+-_.,:!?()/~'%")).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent
                        (context));
                    // The connection follows most redirects itself. A 3xx reaches this code
                    // chiefly when it declines one, such as a switch between http and https.
                    connection.setInstanceFollowRedirects(true);
                    int responseCode = connection.getResponseCode();
                    // On a 3xx the next URL comes from HttpExecutor.getRedirectUrl, falling back
                    // to the connection's current URL when that is empty. Any other code takes the
                    // connection's URL, which reflects redirects it already followed, and ends the
                    // loop.
                    if (responseCode >= 300 && responseCode < 400) {
                        finalUrlStr = HttpExecutor.getRedirectUrl(finalUrlStr, connection);
                        if (TextUtils.isEmpty(finalUrlStr)) {
                            finalUrlStr = connection.getURL().toString();
                        }
                    } else {
                        finalUrlStr = connection.getURL().toString();
                        break;
                    }
                } catch (Throwable e) {
                    // An exception is logged, and the next attempt retries the same URL, using up
                    // one of the 11. When attempts run out, the last URL reached is returned.
                    Logger.error("DSP_HTTP", "<DSP重定向>重定向Url[" + url + "]异常.", e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        } finally {
            // Whatever happened in the loop, an empty result falls back to the url passed in.
            if (TextUtils.isEmpty(finalUrlStr)) {
                finalUrlStr = url;
            }
        }
        return finalUrlStr;
    }
}
