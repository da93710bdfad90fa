/*
 * Tests the screen that lists a seller's received orders, opened from the settings tab. setUp
 * registers a seller, adds one product, creates two buyers and has ordersReceived produce three
 * orders, keeping their ids and the buyers' tokens. open() waits until three rows are shown and no
 * calls are pending, so each test starts from a settled list. Tests find rows by order id, press
 * their buttons, and check both the row text and the order's pay state as the buyer sees it.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.deviceAt;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The older version's orders received as seller, from its settings tab (农场订单): by state with the buyer's contact; deliver, accept a refund, chat with the buyer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FarmOrderActivityTest {
    private BackendServer server;
    /**
     * Buyer tokens, used to read each order's pay state from the buyer's side and to act as the
     * buyer.
     */
    private String li, wang;
    /**
     * Ids taken by index from ordersReceived; the first test's state texts show index 0 awaiting
     * delivery, 1 with a refund requested and 2 unpaid.
     */
    private long delivering, refunding, unpaid;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        register("13800000251", "老张");
        long lotus = addProduct(logIn("13800000251", "pw"), "湘莲", "25", "0", 0, 1, "");
        li = Tasks.user("13800000252", "小李");
        wang = Tasks.user("13800000253", "小王");
        long[] orders = ordersReceived(server, lotus, li, wang);
        delivering = orders[0];
        refunding = orders[1];
        unpaid = orders[2];
    }

    /** The orders received as the settings tab's entry opens them, once the rows show their lines. */
    private static FarmOrderActivity open() throws Exception {
        FarmOrderActivity farm = fromSettingsTab(R.id.LlFarmOrderList, FarmOrderActivity.class);
        // Waiting for both the row count and no pending calls keeps assertions off rows whose
        // content is still loading.
        waitFor(() -> olderList(farm).getChildCount() == 3 && !callsPending());
        return farm;
    }

    @Test
    public void ordersAreListedWithTheBuyerDeliveredRefundedAndTheBuyerChattedWith() throws Exception {
        FarmOrderActivity farm = open();
        RecyclerView rows = olderList(farm);
        assertEquals("等待发货", rowText(server, rows, delivering, R.id.orderstate));
        assertEquals("联系人:小李,联系电话:13912345678", rowText(server, rows, delivering, R.id.personinfo));
        assertEquals("配送地址:岳麓区麓山路1号", rowText(server, rows, delivering, R.id.address));
        assertEquals(List.of("湘莲 x2"), olderLines(row(server, rows, delivering)));
        assertEquals("买家审请退款", rowText(server, rows, refunding, R.id.orderstate));
        assertEquals("未付款", rowText(server, rows, unpaid, R.id.orderstate));
        // The unpaid order's primary button is expected to be hidden, so it offers no action to
        // the seller.
        assertEquals(View.INVISIBLE, row(server, rows, unpaid).findViewById(R.id.btn_one).getVisibility());

        ((TabLayout) farm.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 shows two rows and not the unpaid order; the test then reselects tab 0 so the
        // later presses act on the full list held in rows.
        waitFor(() -> olderList(farm).getChildCount() == 2 && !callsPending());
        assertNull(row(server, olderList(farm), unpaid));
        ((TabLayout) farm.findViewById(R.id.tab_layout)).getTabAt(0).select();

        // Delivering through the row's primary button moves the buyer-visible pay state to 2
        // before the list reloads.
        press(server, rows, delivering, R.id.btn_one);
        assertEquals("商家发货", ShadowToast.getTextOfLatestToast());
        assertEquals(2, payState(li, delivering));
        // FARM_ORDER_RESH reloads the list.
        waitFor(() -> "已经发货".equals(rowText(server, rows, delivering, R.id.orderstate)) && !callsPending());

        // Called before each further press so it counts despite the one-second repeat guard that
        // the second test shows.
        forgetLastTaps();
        press(server, rows, refunding, R.id.btn_one);
        // Accepting the refund leaves the order at pay state 4.
        assertEquals(4, payState(wang, refunding));
        waitFor(() -> "退款成功".equals(rowText(server, rows, refunding, R.id.orderstate)) && !callsPending());

        forgetLastTaps();
        row(server, rows, refunding).findViewById(R.id.btn_two).performClick();
        // The row's second button starts a chat whose "account" extra is the refunding buyer's
        // account.
        assertEquals("13800000253", shadowOf(farm).getNextStartedActivity().getStringExtra("account"));
    }

    @Test
    public void aSecondTapWithinASecondIsIgnoredAndWhatNoLongerFitsTheOrderIsRefusedAndReloaded() throws Exception {
        FarmOrderActivity farm = open();
        RecyclerView rows = olderList(farm);
        row(server, rows, delivering).findViewById(R.id.btn_two).performClick();
        row(server, rows, delivering).findViewById(R.id.btn_two).performClick();
        // Two quick taps start exactly one chat screen; the null check shows the second tap
        // started nothing.
        started(farm, ChartActivity.class);
        assertNull(shadowOf(farm).getNextStartedActivity());

        // The buyer finishes the order meanwhile: its row still offers to deliver it.
        call("/mobile/order/finishorder", li, "oid", String.valueOf(delivering));
        // The row still offers delivery after the buyer has finished the order, so this press goes
        // against an out-of-date row.
        forgetLastTaps();
        press(server, rows, delivering, R.id.btn_one);
        // The order stays at state 5 rather than becoming delivered, no toast appears, and after
        // the reload the row shows completion with its button hidden.
        assertEquals(5, payState(li, delivering));
        waitFor(() -> "完成交易".equals(rowText(server, rows, delivering, R.id.orderstate)) && !callsPending());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, row(server, rows, delivering).findViewById(R.id.btn_one).getVisibility());
    }
}
