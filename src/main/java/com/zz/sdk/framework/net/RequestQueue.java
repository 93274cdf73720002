/*
 * A single shared queue that runs each request through HttpExecutor and routes the result to the
 * request's callback. It runs either on the TaskExecutor pool or inline on the calling thread. The
 * context argument does not select an instance; every caller gets the same object.
 */
package com.zz.sdk.framework.net;

import android.content.Context;

import com.zz.sdk.framework.net.client.HttpExecutor;
import com.zz.sdk.framework.net.request.HttpRequest;
import com.zz.sdk.framework.net.response.HttpResponse;
import com.zz.sdk.framework.task.TaskExecutor;
import com.zz.sdk.framework.util.Logger;

/**
 * 请求队列: runs requests through HttpExecutor and reports to their callbacks.
 */
public class RequestQueue {

    private static final RequestQueue INSTANCE = new RequestQueue();

    public static RequestQueue getInstance(Context context) {
        return INSTANCE;
    }

    /** Sends the request on the background pool when async, else on the calling thread. */
    public void enqueue(final HttpRequest request, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                // Anything thrown, including the last IOException once HttpExecutor's retries run
                // out, is logged and reported as code -1. No response callback follows it.
                try {
                    response = HttpExecutor.execute(request);
                } catch (Throwable e) {
                    Logger.error("DSP_HTTP", "<DSP HTTP>请求[" + request.url + "]失败.", e);
                    request.callback.onFailure(request, -1);
                    return;
                }
                // Integer division picks the status class. For example, 204 / 100 = 2 goes to
                // onResponse, while 304 goes to onFailure with code 304.
                if (response.getCode() / 100 == 2) {
                    request.callback.onResponse(request, response);
                } else {
                    request.callback.onFailure(request, response.getCode());
                }
            }
        };
        if (async) {
            TaskExecutor.execute(task);
        } else {
            // Synchronous mode runs on the caller's thread, so the callback also runs there before
            // enqueue returns.
            task.run();
        }
    }
}
