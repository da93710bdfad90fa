package com.cyremex.weareouting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.tools.DoubleUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.ClickUtil;
import com.cyremex.weareouting.util.HttpRequest;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import backend.BackendServer;
import backend.ImServer;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.DataKeeper;

/**
 * Test support: the backend and IM stand-ins (started once per Robolectric sandbox, as this class is static in the
 * sandbox, on free ports, the app pointed at them), calls to it, waiting for the app, and reading and filling its screens.
 */
public final class TestSupport {
    private static BackendServer server;
    private static ImServer im;

    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            im = ImServer.start(0, server.store());
            System.setProperty("outing.server", "http://127.0.0.1:" + server.port());
            System.setProperty("outing.im.host", "127.0.0.1");
            System.setProperty("outing.im.port", String.valueOf(im.port()));
        }
        // Nothing of the previous test may reach this one: its calls and sockets end and their answers are dropped, its
        // screens' bus observers and local broadcast receivers go.
        quiet();
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        Field bus = LiveDataBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(null)).clear();
        LiveDataBus.searchTarget = false;
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        // The fake clock starts anew each test: the double-tap guards forget the previous test's last tap.
        forgetLastTaps();
        server.reset();
        return server;
    }

    /**
     * Waits until the calls to the stand-in have answered and the chat sockets, dropped by the IM stand-in, have ended
     * their reader threads: what they still post waits in the main queue, which is cleared after it. Run after each test
     * (TestOutingApplication) and before the next.
     */
    public static synchronized void quiet() throws InterruptedException {
        if (server == null) return;
        for (long end = System.currentTimeMillis() + 10000; callsPending(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("the test's calls still running");
        im.reset();
        for (long end = System.currentTimeMillis() + 10000; chatSocketsOpen(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the test's chat sockets still open");
            im.reset();
        }
    }

    private static boolean chatSocketsOpen() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("OkSocket-reader"));
    }

    /** The double-tap guards (PictureSelector's, ClickUtil) forget the last tap, as a second's wait would. */
    public static void forgetLastTaps() throws Exception {
        for (Class<?> guard : new Class<?>[]{DoubleUtils.class, ClickUtil.class}) {
            Field last = guard.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        }
    }

    /** Whether the app's calls to the server are still running or queued. */
    public static boolean callsPending() {
        Dispatcher calls = HttpManager.getInstance().getHttpClient(HttpRequest.URL_BASE).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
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
        return tokenOf(account, password);
    }

    /** Registers a user of that name (password "pw") through the stand-in. */
    public static void register(String account, String name) throws Exception {
        call("/mobilelogin/register", null, "account", account, "password", "pw", "name", name);
    }

    /** The token the stand-in issues at a registered user's login (the app keeps nothing of it). */
    public static String tokenOf(String account, String password) throws Exception {
        return call("/mobilelogin/login", null, "username", account, "password", password).getJSONObject("data").getString("token");
    }

    /** Registers and logs in a user as registerAndLogin does and keeps the token where the app looks for it; returns the token. */
    public static String loggedIn(String account, String password) throws Exception {
        String token = registerAndLogin(account, password);
        DataKeeper.getRootSharedPreferences().edit().putString("token", token).commit();
        return token;
    }

    /** Keeps a token the stand-in doesn't know, as when the session has ended on the server; returns the token kept before. */
    public static String expireSession() {
        String before = DataKeeper.getRootSharedPreferences().getString("token", "0");
        DataKeeper.getRootSharedPreferences().edit().putString("token", "expired").commit();
        return before;
    }

    /** Logs a registered user in as LoginActivity does, keeping the token and the user info (ImUser JSON); returns the token. */
    public static String logIn(String account, String password) throws Exception {
        JSONObject data = call("/mobilelogin/login", null, "username", account, "password", password).getJSONObject("data");
        DataKeeper.getRootSharedPreferences().edit().putString("token", data.getString("token"))
                .putString("userinfo", data.getString("user")).commit();
        return data.getString("token");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from okhttp's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the activity's TextView with that id, or null when it has none. */
    public static String text(Activity activity, int id) {
        TextView v = activity.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** The message of the latest dialog, or null when there is none. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types the text into the activity's EditText with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The intent of the screen the activity started last (started, not built), after checking it is of that class. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the activity started last, after checking it is of that class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The child fragment of that class under one of the activity's fragments, or null. */
    public static <F extends Fragment> F child(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (cls.isInstance(c)) return cls.cast(c);
        return null;
    }

    /** What each item of a list (a BaseQuickAdapter's) gives under that getter, in the order shown (none before it has its adapter). */
    @SuppressWarnings("unchecked")
    public static <T> List<String> items(RecyclerView list, Function<T, String> getter) {
        List<String> items = new ArrayList<>();
        if (list.getAdapter() != null)
            for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) items.add(getter.apply((T) item));
        return items;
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
