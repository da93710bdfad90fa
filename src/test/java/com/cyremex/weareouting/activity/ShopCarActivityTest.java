/*
 * Tests the cart reached from the profile tab. setUp creates two sellers: one sells 湘莲 at 25 and
 * 剁椒 at 12, the other 米粉 at 8.5. It logs in a buyer, reads the buyer's id and puts three entries
 * in the cart: 湘莲 x1, 米粉 x2, 剁椒 x1. Tests click views in the rows with tap. They then check the
 * backend store's "orders" and "carts" to see what each action did. The actions are deleting a
 * row, choosing items and counts, ordering, a refused order and an order with nothing chosen.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The cart from the profile tab: choosing items and counts, ordering them (one order per seller), clearing it. */
@RunWith(RobolectricTestRunner.class)
public class ShopCarActivityTest {
    private BackendServer server;
    /**
     * Ids of the buyer and the three products; pepper is used to take that product off the shelf.
     */
    private long buyerId, lotus, noodles, pepper;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        String qiang = Tasks.user("13800000131", "阿强"), hua = Tasks.user("13800000132", "阿华");
        lotus = addProduct(qiang, "湘莲", "25", "0", 0, 1, "");
        pepper = addProduct(qiang, "剁椒", "12", "0", 0, 1, "");
        noodles = addProduct(hua, "米粉", "8.5", "0", 0, 1, "");
        String buyer = loggedIn("13800000133", "pw");
        // The buyer's id is read from the user-info call so cart() can pick this buyer's entries.
        buyerId = call("/mobile/user/getloginuserinfo", buyer).getJSONObject("data").getLongValue("id");
        toCart(buyer, lotus, 1);
        toCart(buyer, noodles, 2);
        toCart(buyer, pepper, 1);
    }

    private static void tap(RecyclerView rows, int row, int view) throws Exception {
        rows.getChildAt(row).findViewById(view).performClick();
        waitFor(() -> true);
    }

    private List<JSONObject> cart() {
        // Only the buyer's cart entries, read straight from the store.
        return server.store().find("carts", c -> c.getLongValue("uid") == buyerId);
    }

    @Test
    public void anItemIsDeletedTheChosenItemsAndCountsOrderedOneOrderPerSellerAndTheCartCleared() throws Exception {
        ShopCarActivity car = fromProfileTab(R.id.ivmyshopcar, ShopCarActivity.class);
        RecyclerView rows = car.findViewById(R.id.order_list);
        waitFor(() -> lines(rows).size() == 3 && rows.getChildCount() == 3);
        // Rows appear in the order the items were put in the cart.
        assertEquals(List.of("湘莲 x1", "米粉 x2", "剁椒 x1"), lines(rows));
        assertEquals(View.GONE, car.findViewById(R.id.ltnologin).getVisibility());

        // Row 2 is 剁椒; deleting it removes the entry from the backend cart as well as from the
        // list.
        tap(rows, 2, R.id.shopcardelete);
        waitFor(() -> cart().size() == 2 && rows.getChildCount() == 2);
        tap(rows, 0, R.id.iv_select);
        tap(rows, 0, R.id.iv_edit_add);
        tap(rows, 1, R.id.iv_select);
        // Worked total: 湘莲 chosen and raised from 1 to 2 (2 × 25 = 50), plus 米粉 x2 (2 × 8.5 = 17),
        // gives 67.
        assertEquals("￥:67.0", text(car, R.id.tvtotalprice));
        car.findViewById(R.id.addshopcar).performClick();
        waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
        Intent confirm = started(car, ConfirmOrderActivity.class);
        List<JSONObject> orders = server.store().list("orders");
        // The confirm screen receives the first order's id as the "oid" extra.
        assertEquals(String.valueOf(orders.get(0).getLong("id")), confirm.getStringExtra("oid"));
        // One order per seller: 50 for 湘莲, 17.0 for 米粉, in the forms the store holds them.
        assertEquals(List.of("50", "17.0"), List.of(orders.get(0).getString("money"), orders.get(1).getString("money")));
        // Ordered entries leave the cart; 剁椒 was already deleted, so nothing is left.
        assertTrue(cart().isEmpty());

        car.findViewById(R.id.clearshopcar).performClick();
        waitFor(() -> rows.getChildCount() == 0);
    }

    @Test
    public void anOrderTheServerRefusesCanBeSentAgain() throws Exception {
        ShopCarActivity car = fromProfileTab(R.id.ivmyshopcar, ShopCarActivity.class);
        RecyclerView rows = car.findViewById(R.id.order_list);
        waitFor(() -> lines(rows).size() == 3 && rows.getChildCount() == 3);
        // The seller takes the chosen 剁椒 off the shelf meanwhile: the order is refused.
        call("/mobile/product/flowPro", tokenOf("13800000131", "pw"), "pid", String.valueOf(pepper));
        tap(rows, 0, R.id.iv_select);
        tap(rows, 2, R.id.iv_select);
        car.findViewById(R.id.addshopcar).performClick();
        waitFor(() -> !callsPending());
        // The refused order stores nothing, not even an order for 湘莲, which was still on sale.
        assertTrue(server.store().list("orders").isEmpty());

        // Tapping select again unchooses 剁椒, so the resent order holds 湘莲 alone, at 25.
        tap(rows, 2, R.id.iv_select);
        car.findViewById(R.id.addshopcar).performClick();
        waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
        started(car, ConfirmOrderActivity.class);
        assertEquals("25", server.store().list("orders").get(0).getString("money"));
    }

    @Test
    public void orderingWithNothingChosenIsRefused() throws Exception {
        ShopCarActivity car = fromProfileTab(R.id.ivmyshopcar, ShopCarActivity.class);
        RecyclerView rows = car.findViewById(R.id.order_list);
        waitFor(() -> lines(rows).size() == 3);
        car.findViewById(R.id.addshopcar).performClick();
        // With nothing chosen the screen refuses at once; no order is stored and all three cart
        // entries stay.
        assertEquals("您还没选择商品！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !callsPending());
        assertTrue(server.store().list("orders").isEmpty());
        assertEquals(3, cart().size());
    }
}
