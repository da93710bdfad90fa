/*
 * Tests the seller's received-orders screen for the lotus seller, who is logged in on the device.
 * setUp has two buyers order lotus and gets back three order ids in fixed positions: one awaiting
 * delivery, one with a refund asked, one unpaid. The first test reaches the screen from the
 * profile tab and checks listing, tab filtering, delivering, accepting the refund and chatting.
 * The second test changes the orders through the API after the rows are bound, then presses the
 * stale buttons.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.Products.fromProfileTab;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Orders received as seller from the profile tab: by state, with the buyer's contact; deliver, accept a refund, chat with the buyer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrderFarmActivityTest {
    private BackendServer server;
    private String li, wang;
    /**
     * Ids in the order ordersReceived returns them; rows are found by these ids.
     */
    private long delivering, refunding, unpaid;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        // This seller is the logged-in device user, so the screen lists the orders placed for
        // lotus.
        long lotus = addProduct(loggedIn("13800000151", "pw"), "湘莲", "25", "0", 0, 1, "");
        addProduct(Tasks.user("13800000154", "阿华"), "米粉", "8", "0", 0, 1, "");
        li = Tasks.user("13800000152", "小李");
        wang = Tasks.user("13800000153", "小王");
        long[] orders = ordersReceived(server, lotus, li, wang);
        delivering = orders[0];
        refunding = orders[1];
        unpaid = orders[2];
    }

    /**
     * Opens the screen from its intent without the profile tab and waits until all three rows are
     * bound and no call is pending.
     */
    private static RecyclerView open() throws Exception {
        OrderFarmActivity farm = Robolectric.buildActivity(OrderFarmActivity.class, OrderFarmActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> shownList(farm).getChildCount() == 3 && !callsPending());
        return shownList(farm);
    }

    @Test
    public void ordersAreListedWithTheBuyerDeliveredRefundedAndTheBuyerChattedWith() throws Exception {
        OrderFarmActivity farm = fromProfileTab(R.id.ivtecher, OrderFarmActivity.class);
        RecyclerView rows = shownList(farm);
        waitFor(() -> rows.getChildCount() == 3 && !callsPending());
        assertEquals("等待发货", rowText(server, rows, delivering, R.id.orderstate));
        // The delivering row shows the buyer's contact name, phone and delivery address.
        assertEquals("联系人:小李,联系电话:13912345678", rowText(server, rows, delivering, R.id.personinfo));
        assertEquals("配送地址:岳麓区麓山路1号", rowText(server, rows, delivering, R.id.address));
        assertEquals(List.of("湘莲 x2"), lines(row(server, rows, delivering).findViewById(R.id.rvordermaill)));
        assertEquals("买家审请退款", rowText(server, rows, refunding, R.id.orderstate));
        assertEquals("未付款", rowText(server, rows, unpaid, R.id.orderstate));

        ((TabLayout) farm.findViewById(R.id.orderlayout)).getTabAt(2).select();
        // The third tab drops the unpaid order and keeps the two paid ones.
        waitFor(() -> shownList(farm).getChildCount() == 2);
        assertNull(row(server, shownList(farm), unpaid));

        press(server, rows, delivering, R.id.btn_one);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Delivering leaves payState 2, read back with li's token.
        assertEquals(2, payState(li, delivering));
        press(server, rows, refunding, R.id.btn_one);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Accepting the refund leaves payState 4.
        assertEquals(4, payState(wang, refunding));

        // A row's second button opens a chat keyed by that row's buyer, here wang.
        row(server, rows, refunding).findViewById(R.id.btn_two).performClick();
        assertEquals("13800000153", shadowOf(farm).getNextStartedActivity().getStringExtra("account"));
    }

    @Test
    public void whatNoLongerFitsTheOrderStateIsRefused() throws Exception {
        // The rows stay as shown while the buyers finish one order and take back the refund of the other.
        RecyclerView rows = open();
        // li finishes one order and wang withdraws the refund, both through the API, while the
        // rows keep their old buttons.
        call("/mobile/order/finishorder", li, "oid", String.valueOf(delivering));
        call("/mobile/order/cancelapplyrefunds", wang, "oid", String.valueOf(refunding));
        press(server, rows, delivering, R.id.btn_one);
        // Each stale press is refused without a toast, and the states stay as the buyers left
        // them.
        assertNull(ShadowToast.getTextOfLatestToast());
        press(server, rows, refunding, R.id.btn_one);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, payState(li, delivering));
        assertEquals(1, payState(wang, refunding));
    }
}
