/*
 * Tests the resale list opened from the profile tab, where a user sees other sellers' products and
 * offers to resell them. A second account seeds three products and the user one of their own.
 * Resale through a row button is refused until an identification record exists, then succeeds once
 * per product, and each created record points back through oldProId. The contact button and the
 * search box are checked on the same list.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/** Reselling other sellers' products from the profile tab, behind the identification check. */
@RunWith(RobolectricTestRunner.class)
public class ProductSubstituteActivityTest {
    private BackendServer server;
    private String token, seller;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        seller = registerAndLogin("13800000121", "pw");
        token = loggedIn("13800000122", "pw");
    }

    /** Clicks the resell button of the row and returns the message of the dialog it ends with. */
    private static String resell(RecyclerView rows, int row) throws Exception {
        // The previous dialog is kept so the wait ends only on a new one, since the same message
        // can come twice.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        rows.getChildAt(row).findViewById(R.id.daisou).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return dialogText();
    }

    @Test
    public void anotherSellersProductsAreResoldOnceEachAfterIdentification() throws Exception {
        long lotus = addProduct(seller, "湘莲", "25", "5", 0, 1, "");
        long pepper = addProduct(seller, "剁椒", "12", "2", 0, 1, "");
        addProduct(seller, "米粉", "8", "0", 0, 1, "");
        addProduct(token, "腊肉", "60", "6", 0, 1, "");

        ProductSubstituteActivity list = fromProfileTab(R.id.ivcreadcurriculum, ProductSubstituteActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_mine_list);
        // Only two of the four seeded products are listed: the user's own product and the seller's
        // one with rebate 0 are absent.
        waitFor(() -> products(rows).equals(List.of("剁椒", "湘莲")));
        assertEquals("5", rowText(rows.getChildAt(1), R.id.rebateprice));

        assertEquals("需要实名认证才能代售商品", resell(rows, 1));
        call("/mobile/identification/add", token, "type", "1", "name", "王小明", "phome", "13912345678");
        assertEquals("成功代售该商品,进入个人中心可查看代售品", resell(rows, 1));
        // Reselling the same product again is refused.
        assertEquals("您已经代售该商品", resell(rows, 1));
        assertEquals("成功代售该商品,进入个人中心可查看代售品", resell(rows, 0));
        // Resales are the records with a non-zero oldProId, in creation order lotus then pepper; a
        // resale stores the device's reported longitude as a string.
        List<JSONObject> resales = server.store().find("products", p -> p.getLongValue("oldProId") != 0);
        assertEquals(List.of(lotus, pepper), List.of(resales.get(0).getLongValue("oldProId"), resales.get(1).getLongValue("oldProId")));
        assertEquals(String.valueOf(sentPosition()[0]), resales.get(0).getString("lon"));

        rows.getChildAt(0).findViewById(R.id.contactfarm).performClick();
        Intent chat = started(list, ChartActivity.class);
        // Contact opens a chat with the seller's login number as the account.
        assertEquals("13800000121", chat.getStringExtra("account"));

        // Searching for a single character narrows the list to the matching product.
        search(list, R.id.actionsearch, "莲");
        waitFor(() -> products(rows).equals(List.of("湘莲")));
    }
}
