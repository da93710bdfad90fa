/*
 * Tests the user's own resales, opened from the profile tab. setUp has a seller publish two
 * products, one with two pictures, and the user resell both through the backend, so the test
 * starts with two resale records. One resale is moved through the edit form to a place the user
 * owns, then checked in that place's product list and on its product page; the other is dropped
 * from its row.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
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

/** My resales from the profile tab: sold at one of my places, then dropped; a resale's page shows the original. */
@RunWith(RobolectricTestRunner.class)
public class ProductSubstituteMineActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        String seller = registerAndLogin("13800000131", "pw");
        long first = upload(seller, picture(tmp.getRoot(), "a.png")), second = upload(seller, picture(tmp.getRoot(), "b.png"));
        long lotus = addProduct(seller, "湘莲", "25", "5", 0, 1, first + "," + second + ",");
        long pepper = addProduct(seller, "剁椒", "12", "2", 0, 1, "");
        token = loggedIn("13800000132", "pw");
        // Each resale call passes a city and creates a record whose oldProId points at the
        // seller's product.
        for (long pid : new long[]{lotus, pepper}) call("/mobile/product/isrebatepproductadd?pid=" + pid, token, "city", "长沙");
    }

    @Test
    public void myResalesAreSoldAtMyPlaceAndDropped() throws Exception {
        // Added after setUp, this is the user's only place, so dialog row 0 chooses it.
        long shop = addPlace(token, "我的小店", "餐饮美食", null, 1);
        ProductSubstituteMineActivity mine = fromProfileTab(R.id.ivframcurriculum, ProductSubstituteMineActivity.class);
        RecyclerView rows = mine.findViewById(R.id.rv_mine_list);
        waitFor(() -> products(rows).equals(List.of("剁椒", "湘莲")));
        assertEquals("已经上架", rowText(rows.getChildAt(1), R.id.tvupstate));
        assertEquals("5", rowText(rows.getChildAt(1), R.id.tvsubprice));
        // The resale's own id, read from the row, differs from the seller's product id and is used
        // for the store checks.
        long resale = Long.parseLong(rowText(rows.getChildAt(1), R.id.tvid));

        rows.getChildAt(1).findViewById(R.id.tveditsubstitutepro).performClick();
        ProductSubsituteEditActivity edit = next(mine, ProductSubsituteEditActivity.class);
        RecyclerView pictures = edit.findViewById(R.id.rv_list);
        // The form loads the original name, price and two pictures; waiting for no pending calls
        // makes sure the place list is ready for the dialog.
        waitFor(() -> "湘莲".equals(text(edit, R.id.etproNname)) && pictures.getAdapter().getItemCount() == 2 && !callsPending());
        assertEquals("25", text(edit, R.id.etproPrice));
        edit.findViewById(R.id.tvFarmName).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        edit.findViewById(R.id.addpro).performClick();
        waitFor(edit::isFinishing);
        assertEquals("成功修改商品", ShadowToast.getTextOfLatestToast());
        assertEquals(shop, server.store().get("products", resale).getLongValue("framId"));
        // The list call with type 2 and the place id returns the resale under the original name
        // and the user's place name.
        JSONObject sold = call("/mobile/product/list?type=2&ismy=0&page=1&limit=10", token, "framId", String.valueOf(shop)).getJSONArray("data").getJSONObject(0);
        assertEquals(List.of("湘莲", "我的小店"), List.of(sold.getString("proName"), sold.getString("framName")));

        MerdiseDetailActivity page = Robolectric.buildActivity(MerdiseDetailActivity.class,
                MerdiseDetailActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(resale))).setup().get();
        // The view is looked up inside the wait because it may not exist until the product has
        // loaded.
        waitFor(() -> {
            RecyclerView shown = page.findViewById(R.id.currculum_video_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2;
        });
        assertEquals("我的小店", text(page, R.id.vtfarm));

        // Row 0 is the pepper resale; its button deletes it, leaving one resale record in the
        // store.
        rows.getChildAt(0).findViewById(R.id.tvuptosale).performClick();
        waitFor(() -> "成功删除代售商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().find("products", p -> p.getLongValue("oldProId") != 0).size());
    }
}
