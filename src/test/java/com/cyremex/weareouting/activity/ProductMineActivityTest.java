/*
 * Tests the signed-in user's own product list, opened from the profile tab, against an in-process
 * backend. The test seeds two products of this user, one tied to a place, and one of a second
 * user, then checks that only the user's own two are listed. Each row button is then checked
 * against the store: the shelve toggle flips isundercarriage and hides the product from the public
 * list, delete removes the record, and edit and open pass the product id on.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** My products from the profile tab: shelve and unshelve, delete, edit and open. */
@RunWith(RobolectricTestRunner.class)
public class ProductMineActivityTest {
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        token = loggedIn("13800000101", "pw");
    }

    /**
     * Looks rows up by name so each step works whatever order the list reloads in; returns null
     * when no bound row shows the name.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (name.equals(rowText(rows.getChildAt(i), R.id.tvproname))) return rows.getChildAt(i);
        return null;
    }

    @Test
    public void myProductsAreTakenDownPutBackDeletedEditedAndOpened() throws Exception {
        long place = addPlace(token, "湘江小馆", "餐饮美食", null, 1);
        long lotus = addProduct(token, "湘莲", "25", "5", place, 1, "");
        long pepper = addProduct(token, "剁椒", "12", "0", 0, 1, "");
        // A product of another user, which must not appear in this list.
        addProduct(registerAndLogin("13800000102", "pw"), "米粉", "8", "0", 0, 1, "");

        ProductMineActivity mine = fromProfileTab(R.id.ivteachingplan, ProductMineActivity.class);
        RecyclerView rows = mine.findViewById(R.id.rv_mine_list);
        // The product added later comes first, and the other user's product is absent.
        waitFor(() -> products(rows).equals(List.of("剁椒", "湘莲")));
        assertEquals(View.GONE, mine.findViewById(R.id.ltnologin).getVisibility());
        assertEquals("湘江小馆", rowText(row(rows, "湘莲"), R.id.tvusername));
        // A row shows the place name and the rebate with a 元 unit.
        assertEquals("5元", rowText(row(rows, "湘莲"), R.id.tvrebateprice));

        row(rows, "湘莲").findViewById(R.id.ivupimg).performClick();
        // The wait needs the toast and a rebound row whose button now offers to shelve again,
        // since the list reloads after the call.
        waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && row(rows, "湘莲") != null && "商品上架".equals(rowText(row(rows, "湘莲"), R.id.ivupimg)));
        // Taking the product down clears isundercarriage and removes it from the public product
        // list.
        assertFalse(server.store().get("products", lotus).getBooleanValue("isundercarriage"));
        assertFalse(call("/mobile/product/list?type=0&ismy=0&page=1&limit=10", token).getJSONArray("data").toString().contains("湘莲"));
        // A second tap puts it back and sets the flag again.
        row(rows, "湘莲").findViewById(R.id.ivupimg).performClick();
        waitFor(() -> row(rows, "湘莲") != null && "商品下架".equals(rowText(row(rows, "湘莲"), R.id.ivupimg)));
        assertTrue(server.store().get("products", lotus).getBooleanValue("isundercarriage"));

        row(rows, "剁椒").findViewById(R.id.ivdelimg).performClick();
        waitFor(() -> products(rows).equals(List.of("湘莲")));
        assertEquals("成功删除商品", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().get("products", pepper));

        row(rows, "湘莲").findViewById(R.id.iveditimg).performClick();
        // Edit opens the product form with the product id as a string extra, and the next button
        // does the same for the display page.
        Intent edit = started(mine, ProductCreadActivity.class);
        assertEquals(String.valueOf(lotus), edit.getStringExtra("pid"));
        row(rows, "湘莲").findViewById(R.id.rtgotodisplay).performClick();
        assertEquals(String.valueOf(lotus), shadowOf(mine).getNextStartedActivity().getStringExtra("pid"));
    }
}
