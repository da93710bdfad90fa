/*
 * Tests the form for adding or editing a place. Opening it with fid "0" gives an empty form, and
 * opening it with a stored place's id loads that place. fill() types the text fields and picks
 * both categories from their dialogs. The tests publish a new place with two pictures, edit a
 * stored place's fields and pictures, and check the order in which an empty name, a missing phone
 * and no picture are refused. Each test works against a fresh backend and a logged-in user from
 * setUp.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FarmCreadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        token = loggedIn("13800000061", "pw");
    }

    private static FarmCreadActivity open(String fid) {
        return Robolectric.buildActivity(FarmCreadActivity.class, FarmCreadActivity.createIntent(RuntimeEnvironment.getApplication(), fid)).setup().get();
    }

    /**
     * Opens the field's choice dialog and picks a row by position.
     */
    private static void choose(FarmCreadActivity activity, int field, int row) {
        activity.findViewById(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /**
     * Category row 1 and subcategory row 0 give the category and subcategory names that the first
     * test checks.
     */
    private void fill(FarmCreadActivity activity, String name, String phone) {
        type(activity, R.id.farm_name, name);
        choose(activity, R.id.farmtype, 1);
        choose(activity, R.id.farmsmalltype, 0);
        type(activity, R.id.farm_content, "湘菜、小炒");
        type(activity, R.id.concatphone, phone);
        type(activity, R.id.tvaddress, "岳麓区麓山路1号");
    }

    @Test
    public void aPlaceIsPublishedWithItsCategoriesAndTwoPictures() throws Exception {
        FarmCreadActivity activity = open("0");
        fill(activity, "湘江小馆", "13800000061");
        assertEquals("餐饮美食", text(activity, R.id.farmtype));
        assertEquals("饭店", text(activity, R.id.farmsmalltype));
        pick(activity, picture(tmp.getRoot(), "a.jpg"));
        pick(activity, picture(tmp.getRoot(), "b.jpg"));
        activity.findViewById(R.id.tvaddfarm).performClick();
        waitFor(activity::isFinishing);
        assertEquals("机构入住成功，平台运营人员将快速给您回馈", ShadowToast.getTextOfLatestToast());

        // Found by name, because the id is assigned by the server.
        JSONObject farm = server.store().first("farms", f -> "湘江小馆".equals(f.getString("framName")));
        assertEquals("餐饮美食", farm.getString("framTypename"));
        assertEquals("饭店", farm.getString("framSmalltypename"));
        assertEquals("13800000061", farm.getString("mobile"));
        assertEquals("岳麓区麓山路1号", farm.getString("address"));
        assertEquals(2, pictures(server, farm.getLongValue("id")).size());
        // The new place is also returned first by the place listing, so it is visible beyond its
        // own record.
        JSONObject shops = call("/mobile/farmdata?ismy=0&type=-1&page=1&limit=10", token);
        assertEquals("湘江小馆", shops.getJSONArray("data").getJSONObject(0).getString("framName"));
    }

    @Test
    public void editingLoadsThePlaceAndSavesTheChangedFieldsAndPictures() throws Exception {
        // The two uploaded pictures are attached at creation as a comma-ended list of ids.
        long first = upload(token, picture(tmp.getRoot(), "c.jpg")), second = upload(token, picture(tmp.getRoot(), "d.jpg"));
        long fid = call("/mobile/farmadd", token, "framName", "湘江小馆", "framTypename", "餐饮美食", "framSmalltypename", "饭店",
                "general", "湘菜", "mobile", "13800000061", "address", "麓山路1号", "file", first + "," + second + ",").getLongValue("data");

        FarmCreadActivity activity = open(String.valueOf(fid));
        RecyclerView pictures = activity.findViewById(R.id.rv_list);
        // The fields and the pictures load from the server, so the wait covers both.
        waitFor(() -> text(activity, R.id.farm_name).equals("湘江小馆") && pictures.getAdapter().getItemCount() == 2);
        assertEquals("饭店", text(activity, R.id.farmsmalltype));
        assertEquals("13800000061", text(activity, R.id.concatphone));
        type(activity, R.id.farm_name, "湘江大馆");
        type(activity, R.id.concatphone, "13800000062");
        // Deleting the first picture and adding a new one keeps two: the second original comes
        // first and the deleted id is gone.
        pictures.getChildAt(0).findViewById(R.id.ivDel).performClick();
        pick(activity, picture(tmp.getRoot(), "e.jpg"));
        activity.findViewById(R.id.tvaddfarm).performClick();
        waitFor(activity::isFinishing);

        JSONObject farm = server.store().get("farms", fid);
        assertEquals("湘江大馆", farm.getString("framName"));
        assertEquals("13800000062", farm.getString("mobile"));
        List<Long> kept = pictures(server, fid);
        assertEquals(2, kept.size());
        assertEquals(second, (long) kept.get(0));
        assertFalse(kept.contains(first));
    }

    @Test
    public void theFormRefusesAnEmptyNameAMissingPhoneAndNoPicture() throws Exception {
        FarmCreadActivity activity = open("0");
        // Name is checked first, then phone, then pictures; each refusal keeps the form open and
        // stores no place.
        fill(activity, "", "13800000061");
        activity.findViewById(R.id.tvaddfarm).performClick();
        assertEquals("机构名称不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.farm_name, "湘江小馆");
        type(activity, R.id.concatphone, "");
        activity.findViewById(R.id.tvaddfarm).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.concatphone, "13800000061");
        activity.findViewById(R.id.tvaddfarm).performClick();
        assertEquals("机构图片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.store().list("farms").isEmpty());
    }
}
