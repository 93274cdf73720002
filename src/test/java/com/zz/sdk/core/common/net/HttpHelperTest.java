/*
 * Checks HttpHelper's asynchronous and synchronous requests against a local StandInServer that
 * records every request by host and path. start runs before each test: it starts the server,
 * clears its recorded requests and initialises DspAdManager with a fresh activity. Each callback
 * stores its outcome in got under its name, together with the thread it ran on, and the tests wait
 * with Idle.until until the expected number of outcomes and requests has arrived. The last test
 * uses a raw socket that never answers, to count retries.
 */
package com.zz.sdk.core.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;

import com.ixrator.app.Idle;
import com.zz.sdk.core.DspAdManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private StandInServer server;
    private Activity activity;
    /** Callback name -> what it got: "success <thread> <json>", "complete <value>", "error <code>". */
    private final Map<String, String> got = new ConcurrentHashMap<>();

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DspAdManager.getInstance().init(activity);
    }

    private HttpHelper.HttpCallback callback(final String name) {
        return new HttpHelper.HttpCallback() {
            public void onSuccess(Object response) {
                // The thread is recorded as main or worker, to check where each outcome is
                // delivered.
                got.put(name, "success " + (Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ") + response);
            }

            public void onError(String error) {
                got.put(name, "error " + error + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
            }

            public void onComplete(Object response) {
                got.put(name, "complete " + response + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
            }
        };
    }

    private static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    @Test
    public void requestWithParamsBuildsTheQueryAndReportsByAnswer() throws Exception {
        // LinkedHashMap keeps q before n, so the query order can be asserted.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "a b&c");
        params.put("n", "1");
        HttpHelper.requestWithParams(activity, null, "http://track.example/t", params, false, callback("plain"));
        // A null callback is allowed; this request is counted only by the server.
        HttpHelper.requestWithParams(activity, null, "http://track.example/t?k=v", params, false, null);
        HttpHelper.requestWithParams(activity, null, "http://news.example/front/list",
                Collections.singletonMap("lastId", "0"), false, callback("json"));
        HttpHelper.requestWithParams(activity, null, "http://news.example/detail/detailInfo?id=1", null, false,
                callback("html"));
        HttpHelper.requestWithParams(activity, null, "http://news.example/front/list",
                Collections.singletonMap("lastId", "x"), false, callback("failed"));
        // Five requests, but only four carry a callback, so four outcomes plus two track hits mark
        // completion.
        assertTrue(Idle.until(() -> got.size() == 4 && server.received("track.example", "/t").size() == 2));

        // Values are URL-encoded: the space becomes + and & becomes %26.
        assertEquals(Collections.singleton("q=a+b%26c&n=1"), queries("q=a"));
        // Params are appended after an existing query with &.
        assertEquals(Collections.singleton("k=v&q=a+b%26c&n=1"), queries("k=v"));
        assertEquals("complete null main", got.get("plain"));
        // A JSON body goes to onSuccess on a worker thread.
        assertTrue(got.get("json"), got.get("json").startsWith("success worker {\"news\":[{"));
        // A non-JSON body gives onComplete(null) on the main thread, the same as the plain track
        // call.
        assertEquals("complete null main", got.get("html"));
        // The server answers lastId "x" with 500, which reaches onError as the status code, on the
        // main thread.
        assertEquals("error 500 main", got.get("failed"));
    }

    private Set<String> queries(String prefix) {
        Set<String> found = new HashSet<>();
        for (StandInServer.Request r : server.received("track.example", "/t")) {
            if (r.query.startsWith(prefix)) {
                found.add(r.query);
            }
        }
        return found;
    }

    @Test
    public void postsReachTheServerIntact() throws Exception {
        String text = "{\"adCountSeq\":\"批次 +/=?&%\"}";
        HttpHelper.postEncryptedData(activity, null, "http://test.ad-server.example/ps/offlineStatConfirm.do",
                text, callback("encoded"));
        HttpHelper.postBody(activity, Collections.singletonMap("X-Test", "1"), "http://track.example/body",
                "raw 文本", callback("body"));
        assertTrue(Idle.until(() -> got.size() == 2));

        StandInServer.Request encoded = server.received("test.ad-server.example", "/ps/offlineStatConfirm.do").get(0);
        assertEquals("POST", encoded.method);
        // The body the server received equals the original text, including the non-ASCII and
        // reserved characters.
        assertEquals(text, encoded.body);
        assertEquals("success worker {\"status\":\"ok\"}", got.get("encoded"));
        StandInServer.Request body = server.received("track.example", "/body").get(0);
        assertEquals("POST raw 文本", body.method + " " + body.body);
        assertEquals("complete null main", got.get("body"));
    }

    @Test
    public void requestSyncGivesTheBodyOrTheStatusCode() throws Throwable {
        // Method 0 with no body to return gives the status code as a string.
        assertEquals("200", HttpHelper.requestSync(activity, null, "http://track.example/sync", 0, null, false));
        HashMap<String, String> form = new HashMap<>();
        form.put("lastId", "0");
        // Method 1 sends the form as the request body, "lastId=0", and returns the response body.
        String news = HttpHelper.requestSync(activity, null, "http://news.example/front/list", 1, form, false);
        assertEquals(10, new JSONObject(news).getJSONArray("news").length());
        assertEquals("lastId=0", server.received("news.example", "/front/list").get(0).body);
        // A null context gives null without any request.
        assertNull(HttpHelper.requestSync(null, null, "http://track.example/sync", 0, null, false));
    }

    @Test
    public void resolveFinalUrlFollowsRedirects() throws Exception {
        String target = "http://news.example/detail/detailInfo?id=3&from=ad";
        // The target is encoded inside an inner redirect URL, which is encoded again inside the
        // outer one, so two redirects are followed.
        String twice = "http://redirect.example/r?to=" + enc("http://redirect.example/r?to=" + enc(target));
        assertEquals(target, HttpHelper.resolveFinalUrl(activity, twice));
        // Each hop is one request to /r.
        assertEquals(2, server.received("redirect.example", "/r").size());
        // A URL that does not redirect comes back unchanged.
        assertEquals(target, HttpHelper.resolveFinalUrl(activity, target));
    }

    @Test
    public void aRequestThatCannotBeReadIsRetriedTenTimes() throws Throwable {
        AtomicInteger connections = new AtomicInteger();
        // Port 0 lets the system choose a free port.
        try (ServerSocket dropper = new ServerSocket(0)) {
            Thread accepting = new Thread(() -> {
                while (!dropper.isClosed()) {
                    try (Socket s = dropper.accept()) {
                        connections.incrementAndGet();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            // reads the request head, then closes without an answer
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // A daemon thread, so a blocked accept cannot keep the JVM running.
            accepting.setDaemon(true);
            accepting.start();
            String url = "http://127.0.0.1:" + dropper.getLocalPort() + "/";
            try {
                HttpHelper.requestSync(activity, null, url, 0, null, false);
                fail("no answer, no result");
            } catch (IOException expected) {
                // 1 + 10 retries; the JDK's HttpURLConnection sends a request that got no answer twice.
                assertEquals(2 * 11, connections.get());
            }
            HttpHelper.requestWithParams(activity, null, url, null, false, callback("async"));
            assertTrue(Idle.until(() -> got.containsKey("async")));
            // The asynchronous form turns the same failure into error code -1 on the main thread;
            // closing dropper at the end of the try ends the accepting loop.
            assertEquals("error -1 main", got.get("async"));
        }
    }
}
