// Stand-in for the app's backend (its server can't be had): paid share tasks, their orders and submissions.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Tables "tasks" (as published), "taskorders" (an order to pay a task's total money, see {@link PayRoutes}) and
 * "mytasks" (one submission per user and task: state 2 sent, 3 passed, 4 not passed; the results sent are comments on
 * it, which getcommentsbyid lists). What the lists show is computed: a task is 0 unpaid until one of its orders is
 * paid, then 2 put out (no staff review here), 4 done once its count of passed submissions reaches its total, 5 when
 * its end time is past; its money left is the total less the passed submissions' money. createdUser in the answers
 * is the account, which the screens hand to the chat. Also teaching plans ("teachingplans"; no call makes them).
 */
public class TaskRoutes {
    private static final String[] FIELDS = {"taskContent", "taskUrl", "finishDatatime", "oneMoney", "totalMoney", "lon", "lat", "taskUrlImg", "taskSampleImg"};

    static void register(BackendServer s) {
        s.route("/mobile/task/maintaskdata", req -> tasks(req, t -> t.getIntValue("taskState") != 0
                && (req.num("taskType", -1) == -1 || t.getIntValue("taskType") == req.num("taskType", -1))));
        s.userRoute("/mobile/task/mymaintaskdata", (req, u) -> tasks(req, t -> t.getIntValue("ismytask") == 1));
        s.route("/mobile/task/getmaintaskbyid", req -> {
            JSONObject t = req.store.get("tasks", req.id("tid"));
            return t == null ? Req.fail("no such task") : Req.ok(view(req, t));
        });
        s.userRoute("/mobile/task/pushmaintask", (req, u) -> save(req, u, null));
        s.userRoute("/mobile/task/editmaintask", (req, u) -> save(req, u, req.store.get("tasks", req.id("id"))));
        s.userRoute("/mobile/task/addtaskorder", TaskRoutes::addOrder);
        s.route("/mobile/task/getqrresult", req -> {
            byte[] picture = req.store.files.get(req.id("imgid"));
            String text = picture == null ? null : qrText(picture);
            return text == null ? Req.fail("no QR code") : Req.ok(text);
        });
        s.userRoute("/mobile/task/pushtaskresult", TaskRoutes::pushResult);
        s.userRoute("/mobile/task/audittask", TaskRoutes::audit);
        s.userRoute("/mobile/task/mytaskdata", (req, u) -> submissions(req, req.store.find("mytasks", m -> m.getLongValue("uid") == u.getLongValue("id"))));
        s.userRoute("/mobile/task/mytaskauditdata", (req, u) -> {
            JSONObject t = req.store.get("tasks", req.id("taskId"));
            if (t == null || t.getLongValue("createdUser") != u.getLongValue("id")) return Req.fail("no such task of yours");
            return submissions(req, req.store.find("mytasks", m -> m.getLongValue("taskId") == t.getLongValue("id")));
        });
        s.route("/mobile/teachingplan/list", req -> {
            List<JSONObject> plans = req.store.list("teachingplans");
            Collections.reverse(plans);
            return Req.ok(req.page(plans, 10));
        });
    }

    /** Create (task null) or edit the user's unpaid task; data = the task id. */
    private static Object save(Req req, JSONObject u, JSONObject task) {
        if (task == null && req.str("id") != null) return Req.fail("no such task");
        if (task != null && (task.getLongValue("createdUser") != u.getLongValue("id") || paid(req.store, task)))
            return Req.fail("not an unpaid task of yours");
        if (req.str("taskContent", "").trim().isEmpty()) return Req.fail("empty content");
        for (String k : new String[]{"oneMoney", "totalMoney"})
            if (!req.str(k, "").matches("\\d+(\\.\\d+)?")) return Req.fail("money is not a number");
        JSONObject t = task == null ? new JSONObject() : task;
        for (String k : FIELDS) t.put(k, req.str(k, k.endsWith("Img") ? "0" : ""));
        t.put("taskType", req.num("taskType", 1));
        t.put("taskTotal", req.num("taskTotal", 0));
        if (task == null) {
            t.put("createdUser", u.getLongValue("id"));
            req.store.insert("tasks", t);
        }
        return Req.ok(t.getLong("id"));
    }

    private static Object addOrder(Req req, JSONObject u) {
        JSONObject t = req.store.get("tasks", req.id("taskId"));
        if (t == null || t.getLongValue("createdUser") != u.getLongValue("id") || paid(req.store, t)) return Req.fail("not an unpaid task of yours");
        JSONObject o = new JSONObject(true);
        o.put("taskId", t.getLongValue("id"));
        o.put("uid", u.getLongValue("id"));
        o.put("money", t.getString("totalMoney"));
        o.put("paid", false);
        return Req.ok(req.store.insert("taskorders", o).getLong("id"));
    }

    /** Sends the user's result for a put-out task of another user: a first or, after "not passed", a new submission. */
    private static Object pushResult(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        JSONObject t = req.store.get("tasks", req.id("taskId"));
        if (t == null || t.getLongValue("createdUser") == uid || state(req.store, t) != 2) return Req.fail("not a task to do");
        String result = req.str("taskResult", "").trim();
        if (result.isEmpty()) return Req.fail("empty result");
        JSONObject m = req.store.first("mytasks", r -> r.getLongValue("uid") == uid && r.getLongValue("taskId") == t.getLongValue("id"));
        if (m != null && m.getIntValue("state") != 4) return Req.fail("result already sent");
        if (m == null) {
            m = new JSONObject(true);
            m.put("taskId", t.getLongValue("id"));
            m.put("uid", uid);
            req.store.insert("mytasks", m);
        }
        m.put("state", 2);
        PlaceRoutes.comment(req.store, m.getLongValue("id"), "0", 0, result, uid);
        return Req.ok(m.getLong("id"));
    }

    /** The publisher passes (3) or does not pass (4) a sent submission; a pass pays the doer one task's money. */
    private static Object audit(Req req, JSONObject u) {
        JSONObject m = req.store.get("mytasks", req.id("id"));
        JSONObject t = m == null ? null : req.store.get("tasks", m.getLongValue("taskId"));
        int state = req.num("state", 0);
        if (t == null || t.getLongValue("createdUser") != u.getLongValue("id") || m.getIntValue("state") != 2) return Req.fail("no submission of yours to review");
        if (state != 3 && state != 4 || state == 3 && done(req.store, t) >= t.getIntValue("taskTotal")) return Req.fail("cannot review so");
        m.put("state", state);
        if (state == 3) req.store.addBalanceRecord(m.getLongValue("uid"), new BigDecimal(t.getString("oneMoney")), "任务佣金");
        return Req.ok(null);
    }

    private static Object tasks(Req req, Predicate<JSONObject> shown) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject t : req.store.list("tasks")) {
            JSONObject v = view(req, t);
            if (shown.test(v)) views.add(v);
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    private static Object submissions(Req req, List<JSONObject> list) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject m : list) {
            JSONObject t = req.store.get("tasks", m.getLongValue("taskId")), v = new JSONObject(true);
            JSONObject doer = req.store.get("users", m.getLongValue("uid")), owner = req.store.get("users", t.getLongValue("createdUser"));
            v.put("id", m.getString("id"));
            v.put("taskId", t.getString("id"));
            v.put("taskType", t.getIntValue("taskType"));
            v.put("taskContent", t.getString("taskContent"));
            v.put("taskUrl", t.getString("taskUrl"));
            v.put("taskUrlImg", t.getString("taskUrlImg"));
            v.put("taskSampleImage", t.getString("taskSampleImg"));
            v.put("taskResultImage", "0");
            v.put("taskOneMoney", t.getString("oneMoney"));
            v.put("taskFinishTotal", done(req.store, t));
            v.put("taskTotalMoney", moneyLeft(req.store, t));
            v.put("taskState", m.getIntValue("state"));
            v.put("taskEndtime", t.getString("finishDatatime"));
            v.put("surplustime", timeLeft(t.getString("finishDatatime")));
            v.put("taskCreatedUname", owner.getString("name"));
            v.put("pushUserId", doer.getString("id"));
            v.put("pushUserName", doer.getString("name"));
            v.put("pushUserAccount", doer.getString("account"));
            v.put("delFlag", false);
            v.put("createdUser", doer.getString("account"));
            v.put("createdTime", m.getString("createdTime"));
            views.add(v);
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    /** The task as the lists and the detail read it. */
    private static JSONObject view(Req req, JSONObject t) {
        JSONObject v = new JSONObject(true), owner = req.store.get("users", t.getLongValue("createdUser")), me = req.user();
        v.putAll(t);
        v.put("id", t.getString("id"));
        v.put("createdUser", owner.getString("account"));
        v.put("pushAccount", owner.getString("account"));
        v.put("pushUser", owner.getString("name"));
        v.put("ismytask", me != null && me.getLongValue("id") == t.getLongValue("createdUser") ? 1 : 0);
        v.put("taskState", state(req.store, t));
        v.put("taskfinishtotal", String.valueOf(done(req.store, t)));
        v.put("surplustime", timeLeft(t.getString("finishDatatime")));
        v.put("distance", PlaceRoutes.distance(req, t));
        return v;
    }

    /** The text of the QR code in the picture (zxing core), or null. */
    private static String qrText(byte[] picture) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            int w = image.getWidth(), h = image.getHeight();
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            try {
                return new QRCodeReader().decode(bitmap).getText();
            } catch (ReaderException e) {
                // a picture of the code alone, which the search for its finder patterns sometimes misreads, is read whole
                return new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean paid(Store store, JSONObject t) {
        return store.first("taskorders", o -> o.getLongValue("taskId") == t.getLongValue("id") && o.getBooleanValue("paid")) != null;
    }

    private static int done(Store store, JSONObject t) {
        return store.find("mytasks", m -> m.getLongValue("taskId") == t.getLongValue("id") && m.getIntValue("state") == 3).size();
    }

    private static int state(Store store, JSONObject t) {
        if (!paid(store, t)) return 0;
        if (done(store, t) >= t.getIntValue("taskTotal")) return 4;
        return millisLeft(t.getString("finishDatatime")) <= 0 ? 5 : 2;
    }

    private static String moneyLeft(Store store, JSONObject t) {
        return new BigDecimal(t.getString("totalMoney")).subtract(new BigDecimal(t.getString("oneMoney")).multiply(BigDecimal.valueOf(done(store, t)))).toPlainString();
    }

    private static long millisLeft(String end) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).getTime() - System.currentTimeMillis();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "剩余1天2小时3分", or "已截止" once the end time is past. */
    private static String timeLeft(String end) {
        long minutes = millisLeft(end) / 60000;
        return minutes <= 0 ? "已截止" : String.format("剩余%d天%d小时%d分", minutes / 1440, minutes / 60 % 24, minutes % 60);
    }
}
