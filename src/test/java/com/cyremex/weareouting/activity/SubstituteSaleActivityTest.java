/*
 * Follows the resale list reached from the fifth main tab. Another user adds a place and three
 * products, two with a nonzero share and one with a share of "0". The test checks which products
 * are listed under each tab and the seller name and share shown on a row. It opens a chat with the
 * seller, resells a product twice and expects only the first attempt to succeed. Finally it
 * searches by name through MerdiseSearchActivity, whose result shows in the list.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.IsrebateProductFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The older version's resale list (from the settings tab): others' products with a share, by kind, found by name and resold once. */
@RunWith(RobolectricTestRunner.class)
public class SubstituteSaleActivityTest {
    @Test
    public void productsWithAShareAreListedByKindFoundAndResoldOnce() throws Exception {
        BackendServer server = backend();
        deviceAt();
        String other = user("13800000153");
        user("13800000152");
        long place = addPlace(other, "湘江小馆", "餐饮美食", null, 1);
        long lotus = addProduct(other, "湘莲", "25", "5", place, 1, "");
        addProduct(other, "剁椒", "12", "2", 0, 1, "");
        // 腊肉's share is "0", so it never appears in the list.
        addProduct(other, "腊肉", "60", "0", 0, 1, "");
        MainTabActivity main = open(TABS[4]);
        main.findViewById(R.id.dsaller).performClick();
        SubstituteSaleActivity sale = next(main, SubstituteSaleActivity.class);
        // The first tab lists both products with a share, 剁椒 before 湘莲.
        waitFor(() -> names(shown(sale, IsrebateProductFragment.class)).equals(List.of("剁椒", "湘莲")));
        TabLayout tabs = sale.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        waitFor(() -> names(shown(sale, IsrebateProductFragment.class)).equals(List.of("剁椒")));
        // 剁椒 was added without a place, so its row shows the placeholder seller name.
        assertEquals("未知商家", rowText(row(shown(sale, IsrebateProductFragment.class), "剁椒"), R.id.farmname));
        tabs.getTabAt(1).select();
        waitFor(() -> names(shown(sale, IsrebateProductFragment.class)).equals(List.of("湘莲")));
        View row = row(shown(sale, IsrebateProductFragment.class), "湘莲");
        assertEquals("湘江小馆", rowText(row, R.id.farmname));
        // The row shows the share as set in addProduct, here 5.
        assertEquals("返¥5", rowText(row, R.id.tv_isrebate_price));

        row.findViewById(R.id.btnmsg).performClick();
        // The message button opens a chat with the seller's account.
        assertEquals("13800000153", started(sale, ChartActivity.class).getStringExtra("account"));
        row.findViewById(R.id.dsproduct).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功该代售该商品"));
        row.findViewById(R.id.dsproduct).performClick();
        // A second resale of the same product is refused.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("代售该商品失败"));
        // Exactly one resale copy points back to 湘莲 through oldProId.
        assertEquals(1, server.store().find("products", p -> p.getLongValue("oldProId") == lotus).size());

        // The search is started from the first tab; the result shows in the list behind the search
        // screen.
        tabs.getTabAt(0).select();
        sale.findViewById(R.id.btuIsrebateProSeach).performClick();
        MerdiseSearchActivity search = next(sale, MerdiseSearchActivity.class);
        type(search, R.id.farmname, "椒");
        search.findViewById(R.id.searchiv).performClick();
        waitFor(() -> names(shown(sale, IsrebateProductFragment.class)).equals(List.of("剁椒")));
    }
}
