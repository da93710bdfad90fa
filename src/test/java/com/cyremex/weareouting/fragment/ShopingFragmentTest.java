/*
 * Tests the shop tab opened as TABS[2] of MainTabActivity, with the device placed and two users
 * made; token is the logged-in one and other a second seller. shop() idles the main looper so the
 * first product request is sent before the tests wait on rows. The first test checks the three
 * sub-tabs, opening a product, and the search. The second works on the user's own rows: shelve,
 * edit and delete. The third checks a resale of another seller's product against that product.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.EditIsrebateropductActivit;
import com.cyremex.weareouting.activity.MainTabActivity;
import com.cyremex.weareouting.activity.MerdiseDetailActivity;
import com.cyremex.weareouting.activity.MerdiseSearchActivity;
import com.cyremex.weareouting.activity.ProductPublishActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The older version's shop tab: all, places' and personal products, search, and what a product's row does. */
@RunWith(RobolectricTestRunner.class)
public class ShopingFragmentTest {
    private BackendServer server;
    private String token, other;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        other = user("13800000149");
        token = user("13800000148");
    }

    private static MainTabActivity shop() throws Exception {
        MainTabActivity main = open(TABS[2]);
        // Runs posted work so the first load is under way before any waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theTabsListAllPlacesAndPersonalProductsNearestFirstAndTheSearchFindsOne() throws Exception {
        // 湘莲 is tied to the place and 剁椒 gets place 0. The second sub-tab lists only the place's
        // product and the third only the one without a place.
        long place = addPlace(other, "湘江小馆", "餐饮美食", null, 1);
        addProduct(other, "湘莲", "25", "0", place, 2, "");
        long chili = addProduct(other, "剁椒", "12", "0", 0, 1, "");
        MainTabActivity main = shop();
        // The all tab shows both products, 剁椒 (last numeric argument 1) ahead of 湘莲 (2).
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("剁椒", "湘莲")));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("湘莲")));
        tabs.getTabAt(2).select();
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("剁椒")));
        row(shown(main, ShopingFragment.class), "剁椒").performClick();
        // MerdiseDetailActivity gets the product id as a string extra under "pid".
        assertEquals(String.valueOf(chili), started(main, MerdiseDetailActivity.class).getStringExtra("pid"));

        // Going back to the all tab first, so the search results land on the list that is read
        // afterwards.
        tabs.getTabAt(0).select();
        menu(main, "商品搜索");
        MerdiseSearchActivity search = next(main, MerdiseSearchActivity.class);
        type(search, R.id.farmname, "莲");
        search.findViewById(R.id.searchiv).performClick();
        // The query 莲 matches 湘莲 only.
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("湘莲")));
    }

    @Test
    public void myProductsAreShelvedEditedAndDeletedFromTheirRows() throws Exception {
        long lotus = addProduct(token, "湘莲", "25", "0", 0, 1, "");
        long chili = addProduct(token, "剁椒", "12", "0", 0, 2, "");
        addProduct(other, "腊肉", "60", "0", 0, 1, "");
        MainTabActivity main = shop();
        ShopingFragment mine = shown(main, ShopingFragment.class);
        waitFor(() -> names(mine).size() == 3); // the first list's answer, before the menu asks again
        menu(main, "我的商品");
        // 我的商品 narrows the list to the logged-in user's two products; the other seller's 腊肉 drops
        // out.
        waitFor(() -> names(mine).equals(List.of("剁椒", "湘莲")));

        row(mine, "湘莲").findViewById(R.id.isundercarriage).performClick();
        // The shelf button is answered with the toast 商品下架, and the stored isundercarriage flag is
        // false afterwards.
        waitFor(() -> "商品下架".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.store().get("products", lotus).getBooleanValue("isundercarriage"));
        row(mine, "湘莲").findViewById(R.id.editpro).performClick();
        // The edit screen takes the id as a long extra, unlike the detail screen's string.
        assertEquals(lotus, started(main, ProductPublishActivity.class).getLongExtra("pid", 0));
        row(mine, "剁椒").findViewById(R.id.delproduct).performClick();
        // Deleting asks for confirmation first; only BUTTON_POSITIVE sends the delete.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> names(mine).equals(List.of("湘莲")));
        // The row goes from the list, and the product is gone from the server store too.
        assertNull(server.store().get("products", chili));
    }

    @Test
    public void anotherSellersProductIsChattedAboutAndMyResaleOfItLeadsToTheOriginal() throws Exception {
        long bacon = addProduct(other, "腊肉", "60", "5", 0, 1, "");
        // The logged-in user resells other's 腊肉; "data" is the resale's own id.
        long resale = call("/mobile/product/isrebatepproductadd?pid=" + bacon, token).getLongValue("data");
        MainTabActivity main = shop();
        ShopingFragment all = shown(main, ShopingFragment.class);
        waitFor(() -> names(all).equals(List.of("腊肉", "腊肉")));
        // Row 0 is the resale and row 1 the original. The visibility checks that follow confirm
        // this, because only one's own rows show editpro.
        View mineRow = row(all, 0), otherRow = row(all, 1);
        assertEquals(View.VISIBLE, mineRow.findViewById(R.id.editpro).getVisibility());
        assertEquals(View.INVISIBLE, otherRow.findViewById(R.id.editpro).getVisibility());

        otherRow.findViewById(R.id.msgback).performClick();
        // Chatting from another seller's row opens ChartActivity with that seller's account.
        assertEquals("13800000149", started(main, ChartActivity.class).getStringExtra("account"));
        mineRow.findViewById(R.id.editpro).performClick();
        Intent edit = started(main, EditIsrebateropductActivit.class);
        assertEquals(bacon, edit.getLongExtra("pid", 0));
        // Editing a resale passes the original's id as pid and the resale's id as did.
        assertEquals(resale, edit.getLongExtra("did", 0));
        mineRow.performClick();
        // Clicking the resale row opens the original product's detail.
        assertEquals(String.valueOf(bacon), started(main, MerdiseDetailActivity.class).getStringExtra("pid"));
        mineRow.findViewById(R.id.delproduct).performClick(); // the server keeps a resale from the product delete
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // The delete is answered with 删除失败, and the resale stays in the store.
        assertNotNull(server.store().get("products", resale));
    }
}
