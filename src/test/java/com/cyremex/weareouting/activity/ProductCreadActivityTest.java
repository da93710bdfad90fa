/*
 * Exercises the product form, both for a new product reached from the my-products list and for
 * editing a stored one opened by id. Each test logs in a fresh user who owns one place and waits
 * until the form's startup calls have finished before filling fields, picking the place from a
 * dialog and adding pictures. Results are checked in the backend store: the saved fields, the
 * place link and the picture count. Validation failures must leave the store empty and the form
 * open.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Publishing and editing a product with its place and pictures, behind the identification check. */
@RunWith(RobolectricTestRunner.class)
public class ProductCreadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String token;
    private long place;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        token = loggedIn("13800000111", "pw");
        // The only place this user owns, so choosePlace's row 0 is expected to be it.
        place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
    }

    /** The form, once its places have come (the place picker lists them). */
    private static ProductCreadActivity open(String pid) throws Exception {
        // Tests pass "0" for a new product and a stored product id for editing; the wait on
        // callsPending makes sure the place list and any product data have arrived.
        ProductCreadActivity form = Robolectric.buildActivity(ProductCreadActivity.class,
                ProductCreadActivity.createIntent(RuntimeEnvironment.getApplication(), pid)).setup().get();
        waitFor(() -> !callsPending());
        return form;
    }

    /** The form as my products' publish button opens it, once its places have come. */
    private static ProductCreadActivity fromMine(ProductMineActivity mine) throws Exception {
        // The started intent is awaited first because the click may start the form asynchronously.
        mine.findViewById(R.id.tvsubmit).performClick();
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        ProductCreadActivity form = next(mine, ProductCreadActivity.class);
        waitFor(() -> !callsPending());
        return form;
    }

    private static void choosePlace(ProductCreadActivity form) {
        // The place field opens a list dialog; row 0 is the user's single place.
        form.findViewById(R.id.tvFarmName).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /**
     * Only name and price vary between calls; the rebate stays at 5, below every price used here.
     */
    private static void fill(ProductCreadActivity form, String name, String price) {
        type(form, R.id.etproNname, name);
        type(form, R.id.etsaleUnit, "500克");
        type(form, R.id.etproPrice, price);
        type(form, R.id.etrebatePrice, "5");
        type(form, R.id.productFeature, "颗粒饱满");
        type(form, R.id.etproDescribe, "湘潭寸三莲");
    }

    @Test
    public void publishingWaitsForIdentificationAndSavesTheProductWithItsPlaceAndTwoPicturesThatTheNextFormLacks() throws Exception {
        // A product with no place already exists, so the list has a known starting row.
        addProduct(token, "剁椒", "12", "0", 0, 1, "");
        ProductMineActivity mine = Robolectric.buildActivity(ProductMineActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_mine_list);
        waitFor(() -> products(rows).equals(List.of("剁椒")));
        // Without identification, the publish button shows a dialog and starts nothing.
        mine.findViewById(R.id.tvsubmit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您还没完成实名认证!", dialogText());
        assertNull(shadowOf(mine).peekNextStartedActivity());

        // Adding an identification record lets the same button open the form.
        call("/mobile/identification/add", token, "type", "1", "name", "王小明", "phome", "13912345678");
        ProductCreadActivity form = fromMine(mine);
        fill(form, "湘莲", "25");
        choosePlace(form);
        assertEquals("湘江小馆", text(form, R.id.tvFarmName));
        pick(form, picture(tmp.getRoot(), "a.png"));
        pick(form, picture(tmp.getRoot(), "b.png"));
        form.findViewById(R.id.addpro).performClick();
        form.findViewById(R.id.addpro).performClick(); // a second tap before the answer
        waitFor(form::isFinishing);
        assertEquals("成功发布商品", ShadowToast.getTextOfLatestToast());
        // The new product is listed above the older one.
        waitFor(() -> products(rows).equals(List.of("湘莲", "剁椒")));
        waitFor(() -> !callsPending());
        // Exactly two products, the old one and the new one, show that the double tap created only
        // one.
        assertEquals(2, server.store().list("products").size());

        JSONObject lotus = server.store().first("products", p -> "湘莲".equals(p.getString("proName")));
        assertEquals(place, lotus.getLongValue("framId"));
        assertEquals("湘江小馆", lotus.getString("framName"));
        assertEquals("25", lotus.getString("proPrice"));
        assertEquals("5", lotus.getString("rebatePrice"));
        assertEquals("颗粒饱满", lotus.getString("proFeature"));
        // This after-sales text was never typed, so it is filled in without user input.
        assertEquals("3天包退，7天包换", lotus.getString("aftermarket"));
        assertEquals(2, pictures(server, lotus.getLongValue("id")).size());

        ProductCreadActivity another = fromMine(mine);
        // A second form starts with an empty picture grid, so the earlier picks are not carried
        // over.
        assertEquals(0, ((RecyclerView) another.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void editingLoadsTheProductAndSavesTheChangedPriceAndPictures() throws Exception {
        long first = upload(token, picture(tmp.getRoot(), "c.png")), second = upload(token, picture(tmp.getRoot(), "d.png"));
        long lotus = addProduct(token, "湘莲", "25", "5", place, 1, first + "," + second + ",");

        ProductCreadActivity form = open(String.valueOf(lotus));
        RecyclerView grid = form.findViewById(R.id.rv_list);
        assertEquals("湘莲", text(form, R.id.etproNname));
        assertEquals("湘江小馆", text(form, R.id.tvFarmName));
        // The feature text shown is what addProduct stored; nothing was typed.
        assertEquals("湘莲特色", text(form, R.id.productFeature));
        assertEquals(2, grid.getAdapter().getItemCount());
        type(form, R.id.etproPrice, "28.5");
        // Deleting row 0 drops the first picture; with one new pick the store ends with two
        // pictures, the second upload first and the first one gone.
        grid.getChildAt(0).findViewById(R.id.ivDel).performClick();
        pick(form, picture(tmp.getRoot(), "e.png"));
        form.findViewById(R.id.addpro).performClick();
        waitFor(form::isFinishing);
        assertEquals("成功修改商品", ShadowToast.getTextOfLatestToast());

        JSONObject saved = server.store().get("products", lotus);
        assertEquals("28.5", saved.getString("proPrice"));
        assertEquals(place, saved.getLongValue("framId"));
        List<Long> kept = pictures(server, lotus);
        assertEquals(2, kept.size());
        assertEquals(second, (long) kept.get(0));
        assertFalse(kept.contains(first));
    }

    @Test
    public void theFormRefusesAnEmptyNameAnEmptyPriceAndAPriceThatIsNoNumber() throws Exception {
        // The place and a picture are set up front so that only the field under test can fail;
        // every refusal shows a toast, keeps the form open and writes nothing.
        ProductCreadActivity form = open("0");
        choosePlace(form);
        pick(form, picture(tmp.getRoot(), "f.png"));
        fill(form, "", "25");
        form.findViewById(R.id.addpro).performClick();
        assertEquals("商品名不能为空", ShadowToast.getTextOfLatestToast());

        fill(form, "湘莲", "");
        form.findViewById(R.id.addpro).performClick();
        assertEquals("零售价格不能为空", ShadowToast.getTextOfLatestToast());

        // A price written in words is not a number and gets the format toast.
        fill(form, "湘莲", "二十五");
        form.findViewById(R.id.addpro).performClick();
        assertEquals("零售价格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(server.store().list("products").isEmpty());
    }
}
