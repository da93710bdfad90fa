/*
 * Tests browsing products in ShopingActivity. setUp places the device, logs in a user and adds one
 * place. The first test opens the shop from the home screen's cart icon and checks the all tab's
 * order and a row's place name. It also opens a product's detail, then filters through the place
 * and personal tabs and a search. The second test opens the shop for one place through
 * createIntent. It checks that only that place's products are listed, ten at first and the rest
 * after scrolling, and that a search narrows them.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.ShopingAllFragment;
import com.cyremex.weareouting.fragment.ShopingCompanyFragment;
import com.cyremex.weareouting.fragment.ShopingPersonFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Browsing products: the shop from the home tab's cart icon and from a place, its tabs, search and paging. */
@RunWith(RobolectricTestRunner.class)
public class ShopingActivityTest {
    private String token;
    private long place;

    @Before
    public void setUp() throws Exception {
        backend();
        deviceAt();
        token = loggedIn("13800000081", "pw");
        place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
    }

    @Test
    public void theHomeCartIconOpensTheShopNearestFirstWithPlaceAndPersonalTabs() throws Exception {
        long lotus = addProduct(token, "湘莲", "25", "0", place, 2, "");
        addProduct(token, "剁椒", "12", "0", 0, 1, "");
        long off = addProduct(token, "腊肉", "60", "0", place, 3, "");
        // 腊肉 is taken off the shelf, so no tab lists it.
        call("/mobile/product/flowPro?pid=" + off, token);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chatmessage).performClick();
        ShopingActivity shop = next(main, ShopingActivity.class);
        // The order follows the sixth addProduct argument here: 剁椒 (1) comes before 湘莲 (2).
        waitFor(() -> products(shop, ShopingAllFragment.class).equals(List.of("剁椒", "湘莲")));
        // Fragment 0 is the all tab, whose list holds the rows clicked below.
        RecyclerView all = shop.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
        // Row 1 is 湘莲, which shows the name of the place it was added under.
        assertEquals("湘江小馆", rowText(all.getChildAt(1), R.id.tvusername));
        all.getChildAt(1).findViewById(R.id.tvgoproductdetail).performClick();
        Intent detail = started(shop, MerdiseDetailActivity.class);
        // The detail screen gets the product id as a string extra.
        assertEquals(String.valueOf(lotus), detail.getStringExtra("pid"));

        TabLayout tabs = shop.findViewById(R.id.shopinglayout);
        tabs.getTabAt(1).select();
        waitFor(() -> products(shop, ShopingCompanyFragment.class).equals(List.of("湘莲")));
        tabs.getTabAt(2).select();
        // On the personal tab the search finds 剁椒, the product added with place 0.
        search(shop, R.id.actionsearch, "剁");
        waitFor(() -> products(shop, ShopingPersonFragment.class).equals(List.of("剁椒")));
    }

    @Test
    public void aPlacesShopListsItsOwnProductsTenAPageAndSearchesThem() throws Exception {
        long other = addPlace(token, "粉店", "餐饮美食", null, 2);
        addProduct(token, "米粉", "8", "0", other, 1, "");
        // Eleven 茶 products plus 莲子 give twelve at this place; 米粉 belongs to the other place.
        for (int i = 1; i <= 11; i++) addProduct(token, "茶" + i, "10", "0", place, i, "");
        addProduct(token, "莲子", "30", "0", place, 12, "");

        ShopingActivity shop = Robolectric.buildActivity(ShopingActivity.class,
                ShopingActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(place))).setup().get();
        // The first page holds ten of the twelve.
        waitFor(() -> products(shop, ShopingAllFragment.class).size() == 10);
        RecyclerView all = shop.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_list);
        // Scrolling to the tenth row loads the next page, which brings the count to twelve with 莲子
        // last.
        all.scrollToPosition(9);
        waitFor(() -> products(shop, ShopingAllFragment.class).size() == 12);
        assertEquals("莲子", products(shop, ShopingAllFragment.class).get(11));
        assertFalse(products(shop, ShopingAllFragment.class).contains("米粉"));

        search(shop, R.id.actionsearch, "莲");
        // The search stays within this place's products.
        waitFor(() -> products(shop, ShopingAllFragment.class).equals(List.of("莲子")));
    }
}
