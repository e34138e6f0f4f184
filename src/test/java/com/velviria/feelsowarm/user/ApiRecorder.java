package com.velviria.feelsowarm.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Test helper: OkGo's client answers every request in process, without the network. Each request
 * is kept (path, query and form fields) for the test to read; a path given an answer gets that JSON,
 * any other path the common answer if one is set, else HTTP 404.
 */
public class ApiRecorder {

    /** One request the app sent. */
    public static class Sent {
        public final String path;
        public final Map<String, String> fields;

        Sent(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private final BlockingQueue<Sent> sent = new LinkedBlockingQueue<>();
    private final Map<String, String> answers = new HashMap<>();
    private String otherwise;
    private final OkHttpClient client;

    public ApiRecorder() {
        client = new OkHttpClient.Builder().addInterceptor(chain -> answer(chain.request())).build();
        OkGo.getInstance().setOkHttpClient(client);
    }

    public ApiRecorder answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** The JSON every path without its own answer gets (instead of HTTP 404). */
    public ApiRecorder answerOthers(String json) {
        otherwise = json;
        return this;
    }

    private Response answer(Request request) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            for (String pair : buffer.readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        for (String name : request.url().queryParameterNames()) {
            fields.put(name, request.url().queryParameter(name));
        }
        String path = request.url().encodedPath();
        sent.add(new Sent(path, fields));
        String json = answers.containsKey(path) ? answers.get(path) : otherwise;
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(json == null ? 404 : 200).message(json == null ? "Not Found" : "OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json == null ? "{}" : json))
                .build();
    }

    /** The next request sent to path (others are passed over), its answer delivered. */
    public Sent next(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Sent s = sent.poll(50, TimeUnit.MILLISECONDS);
            if (s != null && s.path.equals(path)) {
                settle();
                return s;
            }
        }
        assertNotNull("no request to " + path, null);
        return null;
    }

    /** Asserts that nothing was sent to path so far. */
    public void assertNothingSentTo(String path) {
        settle();
        for (Sent s : sent) {
            assertNull("unexpected request to " + path, s.path.equals(path) ? s : null);
        }
    }

    /** Waits until no call is running, then delivers the answers on the main thread. */
    public void settle() {
        long end = System.currentTimeMillis() + 5000;
        while (client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
