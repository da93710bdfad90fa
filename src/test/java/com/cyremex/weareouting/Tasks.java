package com.cyremex.weareouting;

import static com.cyremex.weareouting.TestSupport.call;
import static com.cyremex.weareouting.TestSupport.loggedIn;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

/** Task tests' setup: users, tasks and their submissions kept by the backend stand-in, and the person tab's entries. */
public final class Tasks {
    /** An end time two days from now, as the publish form takes it. */
    public static final String END = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2 * 86400000L + 3600000L));

    /** A user made and named through the stand-in; returns the token. */
    public static String user(String account, String name) throws Exception {
        String token = TestSupport.registerAndLogin(account, "pw");
        call("/mobile/user/upusername", token, "uname", name);
        return token;
    }

    /** Publishes a task as the publish form sends it (total money = one x count, no pictures); returns its id. */
    public static String publish(String token, int type, String content, String oneMoney, int total) throws Exception {
        return publish(token, type, content, oneMoney, total, "0");
    }

    public static String publish(String token, int type, String content, String oneMoney, int total, String sampleImg) throws Exception {
        String all = new BigDecimal(oneMoney).multiply(BigDecimal.valueOf(total)).toPlainString();
        return call("/mobile/task/pushmaintask", token, "taskType", String.valueOf(type), "taskContent", content, "taskUrl", "http://app.example/" + type,
                "finishDatatime", END, "oneMoney", oneMoney, "taskTotal", String.valueOf(total), "totalMoney", all, "lon", "112.94", "lat", "28.23",
                "taskUrlImg", "0", "taskSampleImg", sampleImg).getString("data");
    }

    /** Orders the task and sets the order paid, as only a test may: WeChat's notice never comes here. */
    public static void paid(BackendServer server, String token, String taskId) throws Exception {
        long order = call("/mobile/task/addtaskorder", token, "taskId", taskId).getLongValue("data");
        server.store().get("taskorders", order).put("paid", true);
    }

    /** A published, paid task; returns its id. */
    public static String putOut(BackendServer server, String token, int type, String content, String oneMoney, int total, String sampleImg) throws Exception {
        String id = publish(token, type, content, oneMoney, total, sampleImg);
        paid(server, token, id);
        return id;
    }

    /** Sends a result for the task as the task screen does; returns the submission's id. */
    public static String result(String token, String taskId, String result) throws Exception {
        return call("/mobile/task/pushtaskresult", token, "taskId", taskId, "taskResult", result).getString("data");
    }

    /** The submission as the stand-in keeps it. */
    public static JSONObject submission(BackendServer server, String id) {
        return server.store().get("mytasks", Long.parseLong(id));
    }

    /** The texts of the view with that id in each row shown, in order. */
    public static List<String> column(RecyclerView rows, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Logs the user in, opens MainActivity's person tab and clicks its entry; returns the screen it opens. */
    public static <T extends Activity> T fromPersonTab(String account, String name, int entry, Class<T> cls) throws Exception {
        call("/mobile/user/upusername", loggedIn(account, "pw"), "uname", name);
        return Products.fromProfileTab(entry, cls);
    }
}
