package com.cyremex.weareouting;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.HttpRequest;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import zuo.biao.library.manager.HttpManager;

/** Test support: the backend stand-in (started once per test JVM on a free port, the app pointed at it), calls to it, and waiting for the app. */
public final class TestSupport {
    private static BackendServer server;

    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("outing.server", "http://127.0.0.1:" + server.port());
        }
        // Nothing of the previous test may reach this one: its calls finish and their answers are dropped, its screens' bus observers go.
        Dispatcher calls = HttpManager.getInstance().getHttpClient(HttpRequest.URL_BASE).dispatcher();
        for (long end = System.currentTimeMillis() + 10000; calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        Field bus = LiveDataBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(null)).clear();
        LiveDataBus.searchTarget = false;
        server.reset();
        return server;
    }

    /** Posts a form to the stand-in as the app would (token header when given); returns the JSON answer. */
    public static JSONObject call(String path, String token, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(form.build());
        if (token != null) request.header("token", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Registers a user through the stand-in and returns the token it issues at login. */
    public static String registerAndLogin(String account, String password) throws Exception {
        call("/mobilelogin/register", null, "account", account, "password", password);
        return call("/mobilelogin/login", null, "username", account, "password", password).getJSONObject("data").getString("token");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from okhttp's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
