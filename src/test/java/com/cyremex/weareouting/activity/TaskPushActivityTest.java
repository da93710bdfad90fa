package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Tasks.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.view.FlowLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** Publish and pay: my published tasks, the publish form with its pictures, the WeChat payment that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TaskPushActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        picturesFromStandIn(true);
    }

    @After
    public void tearDown() {
        picturesFromStandIn(false);
    }

    /** A picture of the QR code of the text (alone, as in a link picture: the app's link below is one whose finder patterns zxing misreads). */
    private File qrPicture(String text) throws Exception {
        // The text is encoded into a 200 × 200 module matrix, and each set module is painted black
        // (0) and every other pixel white (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        // TemporaryFolder deletes the file after the test, and this fixed name allows a single QR
        // picture per test.
        File file = tmp.newFile("qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Clicks the picture button and picks the file in the gallery (a device: its pick comes back as PictureSelector hands it over). */
    private static void pick(TaskPushActivity activity, int button, File file) {
        activity.findViewById(button).performClick();
        // The click alone opens nothing in the test, so the activity result with request code 188
        // and RESULT_OK is delivered by hand, carrying the file as a picked picture.
        shadowOf(activity).callOnActivityResult(188, Activity.RESULT_OK, picked(file));
    }

    private static void fill(TaskPushActivity activity, String one, String count, String total) {
        // END is the shared end time, and the other three fields are the pay for one doer, the
        // doer count and the total, which the form checks against each other.
        type(activity, R.id.etendtime, END);
        type(activity, R.id.etonemoney, one);
        type(activity, R.id.ettasktotal, count);
        type(activity, R.id.ettasktotalmoney, total);
    }

    @Test
    public void aTaskIsPublishedWithTheLinkOfItsQrCodeAndPaidWithWeChatButStaysUnpaid() throws Exception {
        TaskMainMineActivity mine = fromPersonTab("13800000131", "老周", R.id.ivpushtask, TaskMainMineActivity.class);
        mine.findViewById(R.id.tvcreadtask).performClick();
        TaskPushActivity push = next(mine, TaskPushActivity.class);
        ((FlowLayout) push.findViewById(R.id.layout_tasktype)).getChildAt(1).performClick();
        String template = text(push, R.id.task_content);
        assertTrue(template.contains("打开网址下载APP安装"));
        pick(push, R.id.ivbuturlpathimg, qrPicture("http://app.example/app/21"));
        // Picking the QR picture fills the link field with the decoded text, which is read back
        // asynchronously.
        waitFor(() -> "http://app.example/app/21".equals(text(push, R.id.ettaskurl)));
        // A total of 10 matches 2 × 5, so the form passes its total check.
        fill(push, "2", "5", "10");
        push.findViewById(R.id.tvpushmaintask).performClick();
        // The pay request counts as sent once the WeChat SDK logs sendReq under its tag.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));

        JSONObject task = server.store().list("tasks").get(0), order = server.store().list("taskorders").get(0);
        assertEquals(template, task.getString("taskContent"));
        assertEquals("http://app.example/app/21", task.getString("taskUrl"));
        assertEquals(2, task.getIntValue("taskType"));
        // The order carries the total as the string "10", and one payment is recorded, but it is
        // still unpaid.
        assertEquals("10", order.getString("money"));
        assertEquals(1, server.store().list("payments").size());
        assertFalse(order.getBooleanValue("paid"));

        mine.findViewById(R.id.tvcreadtask).performClick();
        TaskPushActivity errand = next(mine, TaskPushActivity.class);
        type(errand, R.id.task_content, "把钥匙送到岳麓山门口");
        fill(errand, "5", "1", "5");
        // tvcancelpush saves the task without paying, and the screen closes once the save returns.
        errand.findViewById(R.id.tvcancelpush).performClick();
        waitFor(errand::isFinishing);
        TaskMainMineActivity list = Robolectric.buildActivity(TaskMainMineActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_mytask_list);
        waitFor(() -> rows.getChildCount() == 2);
        // Neither task is paid, so both are listed as created.
        assertEquals(List.of("任务创建", "任务创建"), column(rows, R.id.tvtaskState));
        // The errand saved last is listed first, with its 5 of pay.
        assertEquals("+5￥", column(rows, R.id.tvtaskMoney).get(0));

        // Only the order object read above is marked paid, and the list built next shows that
        // older task as out.
        order.put("paid", true);
        TaskMainMineActivity paid = Robolectric.buildActivity(TaskMainMineActivity.class).setup().get();
        RecyclerView paidRows = paid.findViewById(R.id.rv_mytask_list);
        waitFor(() -> paidRows.getChildCount() == 2);
        assertEquals(List.of("任务创建", "任务派发中"), column(paidRows, R.id.tvtaskState));
    }

    @Test
    public void anUnpaidTaskIsEditedFromMyTasks() throws Exception {
        String token = user("13800000132", "老周");
        String id = publish(token, 3, "转发郊游文章", "1", 10);
        TaskMainMineActivity mine = fromPersonTab("13800000132", "老周", R.id.ivpushtask, TaskMainMineActivity.class);
        RecyclerView rows = mine.findViewById(R.id.rv_mytask_list);
        waitFor(() -> rows.getChildCount() == 1);
        // For an unpaid task this button reads "修改任务" and opens the filled form instead of the
        // audit screen.
        rows.getChildAt(0).findViewById(R.id.tvbtnReviewed).performClick();
        TaskPushActivity edit = next(mine, TaskPushActivity.class);
        waitFor(() -> "转发郊游文章".equals(text(edit, R.id.task_content)));
        assertEquals("10", text(edit, R.id.ettasktotal));
        type(edit, R.id.task_content, "转发郊游文章到朋友圈");
        type(edit, R.id.ettasktotal, "20");
        // The total is raised to 20 to match 20 doers at 1 each, so the save passes the total
        // check.
        type(edit, R.id.ettasktotalmoney, "20");
        edit.findViewById(R.id.tvcancelpush).performClick();
        waitFor(edit::isFinishing);

        JSONObject task = server.store().get("tasks", Long.parseLong(id));
        assertEquals("转发郊游文章到朋友圈", task.getString("taskContent"));
        assertEquals(20, task.getIntValue("taskTotal"));
        // The edit keeps the task's kind.
        assertEquals(3, task.getIntValue("taskType"));
    }

    @Test
    public void theFormRefusesAnEmptyContentAnUntouchedLinkMoneyThatIsNotANumberAndAWrongTotal() throws Exception {
        loggedIn("13800000133", "pw");
        // An empty task id opens a blank form for a new task.
        TaskPushActivity push = Robolectric.buildActivity(TaskPushActivity.class, TaskPushActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        // The content is emptied after filling, so the content check is the one that fails first.
        fill(push, "0.1", "3", "0.2");
        type(push, R.id.task_content, "");
        push.findViewById(R.id.tvpushmaintask).performClick();
        assertEquals("任务内容不能为空", ShadowToast.getTextOfLatestToast());

        ((FlowLayout) push.findViewById(R.id.layout_tasktype)).getChildAt(2).performClick();
        push.findViewById(R.id.tvpushmaintask).performClick();
        assertEquals("任务URL不能为空", ShadowToast.getTextOfLatestToast());

        type(push, R.id.ettaskurl, "http://app.example/article");
        type(push, R.id.etonemoney, "两元");
        push.findViewById(R.id.tvpushmaintask).performClick();
        assertEquals("金额只能为数字", ShadowToast.getTextOfLatestToast());
        assertFalse(push.isFinishing());
        // None of the three refusals leaves the form or creates a task.
        assertTrue(server.store().list("tasks").isEmpty());

        // a wrong total is replaced by the right one, counted in decimals
        type(push, R.id.etonemoney, "0.1");
        type(push, R.id.task_content, "  ");
        push.findViewById(R.id.tvcancelpush).performClick();
        // The stated total of 0.2 does not match 0.1 × 3, so the form refuses it.
        assertEquals("总拥金不正确,请再确认任务", ShadowToast.getTextOfLatestToast());
        // The field is rewritten to 0.3, which decimal arithmetic gives, rather than the
        // 0.30000000000000004 that double arithmetic yields.
        assertEquals("0.3", text(push, R.id.ettasktotalmoney));

        // blank content passes the form but the server refuses it; the corrected form is sent again
        push.findViewById(R.id.tvcancelpush).performClick();
        waitFor(() -> !callsPending());
        // After the server refuses the blank content, the form stays open and no task is stored.
        assertTrue(server.store().list("tasks").isEmpty());
        type(push, R.id.task_content, "转发郊游文章");
        push.findViewById(R.id.tvcancelpush).performClick();
        waitFor(push::isFinishing);
        assertEquals("转发郊游文章", server.store().list("tasks").get(0).getString("taskContent"));
    }
}
