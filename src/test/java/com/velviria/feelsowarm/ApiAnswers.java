package com.velviria.feelsowarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.HttpClient;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Test-only answers for the few API calls a test needs: an interceptor on OkGo's client (which
 * every request of the app goes through) answers by the end of the URL path, every other path with
 * a 404. No request leaves the process.
 */
public final class ApiAnswers {

    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<>();
    private static final List<String> ASKED = new CopyOnWriteArrayList<>();
    private static OkHttpClient saved;

    private ApiAnswers() {
    }

    public static void on(String pathEnd, String body) {
        on(pathEnd, 200, body);
    }

    public static void on(String pathEnd, int code, String body) {
        if (saved == null) {
            appReady();
            saved = OkGo.getInstance().getOkHttpClient();
            OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
                String path = chain.request().url().encodedPath();
                ASKED.add(path);
                Object[] answer = new Object[]{404, "{\"code\":404,\"msg\":\"\"}"};
                for (Map.Entry<String, Object[]> e : ANSWERS.entrySet()) {
                    if (path.endsWith(e.getKey())) answer = e.getValue();
                }
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code((Integer) answer[0]).message("answer")
                        .body(ResponseBody.create(MediaType.parse("application/json"), (String) answer[1])).build();
            }).build());
        }
        ANSWERS.put(pathEnd, new Object[]{code, body});
    }

    /**
     * What the app's start-up and its build give the requests: HttpClient's context and the
     * NET_CHANNEL meta-data (the channel header), which the manifest here does not carry.
     */
    private static void appReady() {
        Application app = RuntimeEnvironment.getApplication();
        HttpClient.getInstance().setContext(app);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("NET_CHANNEL", "test");
    }

    /** Whether a request went to a path with that end since the answers were set up. */
    public static boolean asked(String pathEnd) {
        return ASKED.stream().anyMatch(path -> path.endsWith(pathEnd));
    }

    /** Puts the app's own client back. */
    public static void reset() {
        ANSWERS.clear();
        ASKED.clear();
        if (saved != null) {
            OkGo.getInstance().setOkHttpClient(saved);
            saved = null;
        }
    }

    /** Runs the main looper until done holds (the answers arrive on other threads). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper until no call is in flight and nothing is left to run. */
    public static void settle() {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            okhttp3.Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
            quiet = d.runningCallsCount() == 0 && d.queuedCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
