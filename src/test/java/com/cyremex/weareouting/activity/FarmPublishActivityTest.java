/*
 * Tests the place publish form reached from the main tabs' menu or from a place row, with the
 * device position set by deviceAt. The first test fills the form, picks three pictures, deletes
 * one and submits, then checks the stored place and its two pictures and that it appears in the
 * my-places list. The second seeds a place through the API with two uploaded pictures, edits it
 * from its row, adds one picture and removes the first. The third checks the form's refusals and
 * that a submit with an expired session stores nothing.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;


import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.FarmRecyclerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The older version's place form: a scenic spot published from the places menu, a place edited from its row. */
@RunWith(RobolectricTestRunner.class)
public class FarmPublishActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        token = user("13800000145");
    }

    @Test
    public void aScenicSpotIsPublishedWithTheTwoPicturesKeptAndShowsInTheProgramsList() throws Exception {
        MainTabActivity main = open();
        menu(main, "发布景点");
        FarmPublishActivity form = next(main, FarmPublishActivity.class);
        assertEquals("发布景点", text(form, R.id.tvtitle));
        type(form, R.id.farm_name, "岳麓山");
        type(form, R.id.farm_content, "山水洲城");
        type(form, R.id.etPhone, "13800000145");
        pick(form, "imgs", picture(tmp.getRoot(), "a.jpg"));
        pick(form, "imgs", picture(tmp.getRoot(), "b.jpg"));
        pick(form, "imgs", picture(tmp.getRoot(), "c.jpg"));
        RecyclerView grid = form.findViewById(R.id.rvPic);
        // Each picked picture is uploaded on picking, so the test waits for all three before
        // deleting one.
        waitFor(() -> uploaded("imgs").size() == 3);
        // The grid holds one extra cell ahead of the pictures (the edit test counts 3 items for 2
        // pictures), so child 3 is the third picture.
        grid.getChildAt(3).findViewById(R.id.ivDel).performClick();
        waitFor(() -> uploaded("imgs").size() == 2);
        form.findViewById(R.id.butFarmAdd).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功添加", ShadowToast.getTextOfLatestToast());

        JSONObject farm = server.store().first("farms", f -> "岳麓山".equals(f.getString("framName")));
        // Publishing from this menu entry is expected to store type 0; the city is asserted rather
        // than typed into the form.
        assertEquals(0, farm.getIntValue("framType"));
        assertEquals("长沙", farm.getString("city"));
        // Two pictures remain linked because one was deleted before submitting.
        assertEquals(2, pictures(server, farm.getLongValue("id")).size());
        FarmListActivity mine = Robolectric.buildActivity(FarmListActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_mine_list);
        waitFor(() -> names(list).equals(List.of("岳麓山")));
    }

    @Test
    public void aPlaceIsEditedFromItsRowGainingOnePictureAndLosingAnother() throws Exception {
        long first = upload(token, picture(tmp.getRoot(), "c.jpg")), second = upload(token, picture(tmp.getRoot(), "d.jpg"));
        // Created through the API at the sentPosition coordinates, with the two upload ids joined
        // by commas, trailing comma included.
        long fid = call("/mobile/farmadd", token, "framName", "岳麓山", "framType", "0", "general", "山", "mobile", "13800000145",
                "lon", String.valueOf(sentPosition()[0]), "lat", String.valueOf(sentPosition()[1]), "city", "长沙", "file", first + "," + second + ",").getLongValue("data");
        MainTabActivity main = open();
        waitFor(() -> names(shown(main, FarmRecyclerFragment.class)).equals(List.of("岳麓山")));
        row(shown(main, FarmRecyclerFragment.class), "岳麓山").findViewById(R.id.editfarm).performClick();
        FarmPublishActivity form = next(main, FarmPublishActivity.class);
        RecyclerView grid = form.findViewById(R.id.rvPic);
        // Count 3 is the two stored pictures plus the grid's extra cell.
        waitFor(() -> text(form, R.id.farm_name).equals("岳麓山") && grid.getAdapter().getItemCount() == 3);
        assertEquals("13800000145", text(form, R.id.etPhone));

        type(form, R.id.farm_name, "麓山");
        pick(form, "imgs", picture(tmp.getRoot(), "e.jpg"));
        // Child 1 is the first picture, so deleting it leaves second at index 0 of the upload
        // list, as the wait checks.
        grid.getChildAt(1).findViewById(R.id.ivDel).performClick();
        waitFor(() -> uploaded("imgs").size() == 2 && uploaded("imgs").get(0).equals(String.valueOf(second)));
        form.findViewById(R.id.butFarmAdd).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功修改", ShadowToast.getTextOfLatestToast());
        assertEquals("麓山", server.store().get("farms", fid).getString("framName"));
        List<Long> kept = pictures(server, fid);
        assertEquals(2, kept.size());
        // The kept picture keeps its place ahead of the newly picked one.
        assertEquals(second, (long) kept.get(0));
        assertFalse(kept.contains(first));
    }

    @Test
    public void theFormRefusesAnEmptyTitleAndNoPicture() throws Exception {
        MainTabActivity main = open();
        // The title is tapped before the menu is opened, and the form then shows the title of the
        // entry chosen.
        main.findViewById(R.id.tvBaseTitle).performClick();
        menu(main, "商家入住");
        FarmPublishActivity form = next(main, FarmPublishActivity.class);
        assertEquals("商家入住", text(form, R.id.tvtitle));
        type(form, R.id.farm_content, "湘菜");
        type(form, R.id.etPhone, "13800000145");
        form.findViewById(R.id.butFarmAdd).performClick();
        assertEquals("景点标题不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.farm_name, "湘江小馆");
        form.findViewById(R.id.butFarmAdd).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        pick(form, "imgs", picture(tmp.getRoot(), "a.jpg"));
        // The picture was uploaded before the session expired, so its upload still counts while
        // the failed submit leaves the form open and the store empty.
        expireSession();
        form.findViewById(R.id.butFarmAdd).performClick();
        waitFor(() -> !callsPending());
        assertEquals(1, uploaded("imgs").size());
        assertFalse(form.isFinishing());
        assertTrue(server.store().list("farms").isEmpty());
    }
}
