/*
 * Drives the picture page of a place through Robolectric against an in-process backend. Each test
 * starts as a logged-in user who owns one place, opens the page by intent, and checks both the
 * views and what the backend store ends up holding. The page is opened either from the category
 * list, so the intent carries the place's picture URLs, or directly through open. Asynchronous
 * work is awaited with waitFor before any assertion, and toasts, dialogs and started intents are
 * read back through Robolectric shadows. Expiring the session makes the backend refuse a write so
 * that the failure paths can be checked.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.GPSUtil;
import com.luck.picture.lib.PictureSelector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    /**
     * Each test gets a fresh folder for the picture files it creates and uploads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;
    /**
     * The logged-in user's id and the id of the place they own, both set in setUp and compared
     * with intent extras and store records.
     */
    private long owner, place;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        // Every test runs as this user; the token authorises each later call, and the place added
        // below belongs to them.
        token = loggedIn("13800000041", "pw");
        // The user id is read back from the backend so the chat button's account extra can be
        // compared with it.
        owner = call("/mobile/user/getloginuserinfo", token).getJSONObject("data").getLongValue("id");
        place = addPlace(token, "湘江茶馆", "餐饮美食", null, 1);
    }

    /**
     * Builds the page as callers do, through createIntent with the place id as a string, and
     * returns only once the description text is non-empty, so no test asserts against a
     * half-loaded page.
     */
    private PictureActivity open(long fid, String... imgs) throws Exception {
        Intent intent = PictureActivity.createIntent(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(imgs)), String.valueOf(fid), 1);
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        waitFor(() -> !text(activity, R.id.tvcontent).isEmpty());
        return activity;
    }

    @Test
    public void aPlaceOpensFromTheListWithItsPicturesAndLeadsToItsShopAndOwner() throws Exception {
        // Two uploads are attached to the place, so the list row should pass two image URLs on.
        long first = upload(token, picture(tmp.getRoot(), "a.jpg")), second = upload(token, picture(tmp.getRoot(), "b.jpg"));
        call("/mobile/editfarm", token, "id", String.valueOf(place), "file", first + "," + second + ",");
        // A product record pointing at the place through framId gives this place a shop; the
        // second place added below has none, which is what the buy-button checks rely on.
        JSONObject product = new JSONObject();
        product.put("framId", place);
        server.store().insert("products", product);
        long other = addPlace(token, "粉店", "餐饮美食", null, 2);

        FarmfortypeActivity list = Robolectric.buildActivity(FarmfortypeActivity.class,
                FarmfortypeActivity.createIntent(RuntimeEnvironment.getApplication(), "餐饮美食")).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_mine_list);
        // Both places are in the category, so the list is ready at two rows; row 0 is expected to
        // be the place with the pictures.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.tvgofarmdetail).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // peek only looks at the intent, and getNextStartedActivity takes it; its imgs extra must
        // hold one download URL per uploaded id, in upload order.
        Intent shown = shadowOf(list).getNextStartedActivity();
        assertEquals(List.of("https://www.farmapp.example/downloadImage/" + first, "https://www.farmapp.example/downloadImage/" + second),
                shown.getStringArrayListExtra("imgs"));

        // The captured intent is replayed, so the page runs with exactly what the list sent.
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, shown).setup().get();
        waitFor(() -> text(activity, R.id.tvcontent).equals("湘江茶馆简介"));
        // After this single opening the read counter shows 1, and one indicator dot is drawn for
        // each of the two pictures.
        assertEquals("1", text(activity, R.id.tvreadTotal));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.points)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvtobuy).getVisibility());
        activity.findViewById(R.id.tvtobuy).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopingActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(String.valueOf(place), shop.getStringExtra("fid"));
        activity.findViewById(R.id.tvtochat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent is addressed to the owner's user id, not to the place id.
        assertEquals(String.valueOf(owner), chat.getStringExtra("account"));

        // The second place has no product, so its buy button must end up GONE; the check waits
        // because visibility can change once the place data arrives.
        PictureActivity noShop = open(other, "https://www.farmapp.example/downloadImage/1");
        waitFor(() -> noShop.findViewById(R.id.tvtobuy).getVisibility() == View.GONE);
    }

    @Test
    public void likesAndCommentsReachThePlaceButEmptyOrRefusedCommentsAreNotKept() throws Exception {
        PictureActivity activity = open(place, "https://www.farmapp.example/downloadImage/1");
        // Two taps give 2, so each tap adds a like rather than toggling; the stored likeTotal is
        // awaited because the update reaches the backend asynchronously.
        activity.findViewById(R.id.tvfans).performClick();
        activity.findViewById(R.id.tvfans).performClick();
        assertEquals("2", text(activity, R.id.tvfans));
        waitFor(() -> server.store().get("farms", place).getIntValue("likeTotal") == 2);

        // Submitting with no text is refused with a toast, and the single stored comment checked
        // below shows nothing was sent.
        activity.findViewById(R.id.addcomment).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Tapping the label reveals the input box.
        activity.findViewById(R.id.tvcomment_content).performClick();
        EditText comment = activity.findViewById(R.id.comment_content);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.setText("茶很好喝");
        activity.findViewById(R.id.addcomment).performClick();
        waitFor(() -> "成功添加评论".equals(ShadowToast.getTextOfLatestToast()));
        // A saved comment clears the box, and exactly one record keyed by objectId reaches the
        // store.
        assertEquals("", comment.getText().toString());
        List<JSONObject> comments = server.store().find("comments", c -> c.getLongValue("objectId") == place);
        assertEquals(1, comments.size());
        assertEquals("茶很好喝", comments.get(0).getString("commentsContent"));

        // With the session expired the backend refuses the comment, and the typed text stays in
        // the box so it can be sent again.
        expireSession();
        comment.setText("下次再来");
        activity.findViewById(R.id.addcomment).performClick();
        waitFor(() -> "评论失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下次再来", comment.getText().toString());
    }

    /**
     * Registers each name as an installed package with the shadow package manager; the navigation
     * button only offers map apps that are registered here.
     */
    private static void installed(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Clicks the navigate button and picks the map app at that row of the dialog; returns the intent started. */
    private static Intent navigate(PictureActivity activity, int row) {
        activity.findViewById(R.id.tvwhere).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rows follow the order in which the apps are offered: 0 is the first app and 1 the second
        // when both are installed.
        shadowOf(dialog).clickOnItem(row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigationOpensTheInstalledMapAppAtThePlace() throws Exception {
        JSONObject farm = server.store().get("farms", place);
        // The destination is the place's stored coordinates; the origin is the position the device
        // reported, read back by sentPosition.
        double lon = farm.getDoubleValue("lon"), lat = farm.getDoubleValue("lat");
        double[] me = sentPosition();
        PictureActivity activity = open(place, "https://www.farmapp.example/downloadImage/1");
        // With no map app installed, the button only shows a toast and opens no dialog.
        activity.findViewById(R.id.tvwhere).performClick();
        assertEquals("该应用需要安装百度地图或者高德地图,才能提供该服务，请先下载安装该应用", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installed("com.baidu.BaiduMap", "com.autonavi.minimap");
        Intent baidu = navigate(activity, 0);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp", baidu.getData().getScheme());
        // The URI uses the device position as origin and the stored coordinates plus the place
        // name as destination; the data string is the assertion message so that a mismatch prints
        // the whole URI.
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("origin=latlng:" + me[0] + "," + me[1] + "|"));
        assertTrue(baidu.getDataString(), baidu.getDataString().contains("destination=latlng:" + lon + "," + lat + "|name:湘江茶馆"));

        // The second app gets coordinates converted by GPSUtil.bdToGaoDe from (lat, lon), and its
        // URI carries the converted pair as lat then lon.
        double[] gaode = GPSUtil.bdToGaoDe(lat, lon);
        Intent amap = navigate(activity, 1);
        assertEquals("androidamap", amap.getData().getScheme());
        assertTrue(amap.getDataString(), amap.getDataString().contains("&lat=" + gaode[0] + "&lon=" + gaode[1]));
    }

    @Test
    public void theOwnerAddsTwoPicturesInOnePickAndARefusedOneIsNotShownAsAdded() throws Exception {
        // The gallery is a device: the pick comes back as PictureSelector hands it over.
        PictureActivity activity = open(place, "https://www.farmapp.example/downloadImage/1");
        // One result carrying two files must end with both stored against the place and a single
        // success toast.
        shadowOf(activity).callOnActivityResult(188, Activity.RESULT_OK, picked(picture(tmp.getRoot(), "c.jpg"), picture(tmp.getRoot(), "d.jpg")));
        waitFor(() -> pictures(server, place).size() == 2);
        waitFor(() -> "成功添加图片".equals(ShadowToast.getTextOfLatestToast()));

        // the session has ended: the picture is uploaded but the place refuses it
        expireSession();
        shadowOf(activity).callOnActivityResult(188, Activity.RESULT_OK, picked(picture(tmp.getRoot(), "f.jpg")));
        waitFor(() -> "添加图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // The count staying at 2 shows the refused picture was not attached.
        assertEquals(2, pictures(server, place).size());
    }

    @Test
    public void sharingHandsTheWeChatSdkARequest() throws Exception {
        // The page is opened with a local file path instead of a URL; sharing passes once any log
        // line under the SDK's tag starts with sendReq.
        PictureActivity activity = open(place, picture(tmp.getRoot(), "e.jpg").getPath());
        activity.findViewById(R.id.ivfengxiang).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq")));
    }
}
