/*
 * Covers the product form reached through the shop tab's menu: publishing a new product tied to
 * one of two places, editing a listed product, and validation. Tests open MainTabActivity on
 * TABS[2], choose a menu entry, then build the started form from its intent with next(). Pictures
 * are added under the proimgs key and read back with uploaded(). Outcomes are checked in the
 * backend store and, for a new product, in the chosen place's shop page.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.ShopingAllFragment;
import com.cyremex.weareouting.fragment.ShopingFragment;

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

/** The older version's product form: a product of my place published from the shop menu, one edited from its row. */
@RunWith(RobolectricTestRunner.class)
public class ProductPublishActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        // user() returns the token of a fresh account that every test acts as.
        token = user("13800000150");
    }

    /**
     * Every field is typed, so a test only chooses the name, price and rebate.
     */
    private static void fill(ProductPublishActivity form, String name, String price, String rebate) {
        type(form, R.id.etproNname, name);
        type(form, R.id.etsaleUnit, "500克");
        type(form, R.id.etproPrice, price);
        type(form, R.id.etrebatePrice, rebate);
        type(form, R.id.etproductFeature, "去芯");
        type(form, R.id.etaftermarket, "7天包换");
        type(form, R.id.etproDescribe, "湘潭寸三莲");
    }

    /**
     * Opens the main screen on TABS[2] and picks the menu entry named choice, leaving the started
     * activity for next() to build.
     */
    private static MainTabActivity shopMenu(String choice) throws Exception {
        MainTabActivity main = open(TABS[2]);
        menu(main, choice);
        return main;
    }

    @Test
    public void aProductOfMyPlaceIsPublishedWithTwoPicturesAndShowsInTheProgramsShop() throws Exception {
        // Two places exist, so choosing dialog row 1 shows that the chosen place, not just the
        // first, is saved.
        addPlace(token, "粉店", "餐饮美食", null, 2);
        long place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
        ProductPublishActivity form = next(shopMenu("发布商品"), ProductPublishActivity.class);
        // The place list must have loaded before the dialog can offer it.
        waitFor(() -> !callsPending());
        form.findViewById(R.id.layselectpro).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("湘江小馆", text(form, R.id.tvFarmName));
        fill(form, "湘莲", "25", "5");
        pick(form, "proimgs", picture(tmp.getRoot(), "a.jpg"));
        pick(form, "proimgs", picture(tmp.getRoot(), "b.jpg"));
        form.findViewById(R.id.butPushProduct).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功发布商品", ShadowToast.getTextOfLatestToast());

        JSONObject lotus = server.store().first("products", p -> "湘莲".equals(p.getString("proName")));
        assertEquals(place, lotus.getLongValue("framId"));
        assertEquals("去芯", lotus.getString("proFeature"));
        assertEquals("5", lotus.getString("rebatePrice"));
        assertEquals(2, pictures(server, lotus.getLongValue("id")).size());
        // The published product must then show in the place's shop, in its all-products fragment.
        ShopingActivity shop = Robolectric.buildActivity(ShopingActivity.class,
                ShopingActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(place))).setup().get();
        waitFor(() -> products(shop, ShopingAllFragment.class).equals(List.of("湘莲")));
    }

    @Test
    public void aProductIsEditedFromItsRowKeepingOneOfItsPictures() throws Exception {
        long first = upload(token, picture(tmp.getRoot(), "c.jpg")), second = upload(token, picture(tmp.getRoot(), "d.jpg"));
        // The product starts with two pictures and no place.
        long lotus = addProduct(token, "湘莲", "25", "0", 0, 1, first + "," + second + ",");
        MainTabActivity main = shopMenu("我的商品");
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("湘莲")));
        row(shown(main, ShopingFragment.class), "湘莲").findViewById(R.id.editpro).performClick();
        ProductPublishActivity form = next(main, ProductPublishActivity.class);
        RecyclerView grid = form.findViewById(R.id.rvPic);
        // Nothing is clicked until the name is loaded, an adapter is set and the grid has three
        // children.
        waitFor(() -> text(form, R.id.etproNname).equals("湘莲") && grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals("修改商品", text(form, R.id.title));
        assertEquals("湘莲特色", text(form, R.id.etproductFeature));

        type(form, R.id.etproPrice, "28");
        // Deleting the grid child at 1 leaves only the second upload in proimgs, and the save
        // keeps just that id.
        grid.getChildAt(1).findViewById(R.id.ivDel).performClick();
        waitFor(() -> uploaded("proimgs").equals(List.of(String.valueOf(second))));
        form.findViewById(R.id.butPushProduct).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功修改商品", ShadowToast.getTextOfLatestToast());
        JSONObject kept = server.store().get("products", lotus);
        assertEquals("28", kept.getString("proPrice"));
        assertEquals(List.of(second), pictures(server, lotus));
    }

    @Test
    public void theFormRefusesAnEmptyNameAndARebateAbovePrice() throws Exception {
        // No place or picture is chosen; the refusals come from the typed fields alone.
        ProductPublishActivity form = next(shopMenu("发布商品"), ProductPublishActivity.class);
        fill(form, "", "25", "5");
        form.findViewById(R.id.butPushProduct).performClick();
        assertEquals("商品名不能为空", ShadowToast.getTextOfLatestToast());
        // A rebate of 30 above a price of 25 is refused; the form stays open and the store stays
        // empty.
        fill(form, "湘莲", "25", "30");
        form.findViewById(R.id.butPushProduct).performClick();
        assertEquals("返利金额不能大于销售金额", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(server.store().list("products").isEmpty());
    }
}
