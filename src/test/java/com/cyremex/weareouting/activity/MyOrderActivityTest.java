/*
 * Exercises the buyer's order list opened from the settings tab against the in-process backend.
 * setUp creates three orders: one unpaid, one paid, and one paid and then finished. Each test
 * finds rows by order id through the row helpers, presses their two buttons, and checks the toast,
 * the stored order and how the list reloads. A second tap within a second is dropped, so the tests
 * call forgetLastTaps between presses; the third test relies on that drop. The tall-screen
 * qualifier gives the RecyclerView room to lay out every row, so child counts equal order counts.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.deviceAt;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The older version's orders as buyer, from its settings tab (我的订单): by state, pay, chat with the seller, delete, refund, cancel it, finish, comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyOrderActivityTest {
    private BackendServer server;
    private String buyer;
    /**
     * Ids of the three orders setUp creates; rows are looked up by these, not by position.
     */
    private long unpaid, paid, done;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        // Two sellers each add one product and the buyer orders from both, so each row chats with
        // a different seller.
        long lotus = addProduct(Tasks.user("13800000241", "阿强"), "湘莲", "25", "0", 0, 1, "");
        long noodles = addProduct(Tasks.user("13800000242", "阿华"), "米粉", "8", "0", 0, 1, "");
        register("13800000243", "大明");
        buyer = logIn("13800000243", "pw");
        paid = order(buyer, noodles, 3);
        done = order(buyer, noodles, 1);
        unpaid = order(buyer, lotus, 2);
        paid(server, paid);
        paid(server, done);
        // Finished straight through the order API, so this order starts every test already
        // complete.
        call("/mobile/order/finishorder", buyer, "oid", String.valueOf(done));
    }

    /** My orders as the settings tab's 我的订单 opens them, once the rows show their lines. */
    private static MyOrderActivity open() throws Exception {
        MyOrderActivity mine = fromSettingsTab(R.id.myOrder, MyOrderActivity.class);
        // Waits for rows and for every pending call, so the order lines are bound before any test
        // reads them.
        waitFor(() -> olderList(mine).getChildCount() > 0 && !callsPending());
        return mine;
    }

    @Test
    public void ordersAreListedByStatePaidChattedAboutAndDeleted() throws Exception {
        MyOrderActivity mine = open();
        RecyclerView rows = olderList(mine);
        // The first tab lists all three orders.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("等待卖家发货", rowText(server, rows, paid, R.id.orderstate));
        // The total is price times quantity: 8 × 3 = 24.
        assertEquals("合计金额：￥24", rowText(server, rows, paid, R.id.totalmessage));
        assertEquals(List.of("米粉 x3"), olderLines(row(server, rows, paid)));
        assertEquals("等待买家付款", rowText(server, rows, unpaid, R.id.orderstate));
        assertEquals(List.of("湘莲 x2"), olderLines(row(server, rows, unpaid)));
        // The finished order has nothing left to finish, so its second button is hidden.
        assertEquals(View.INVISIBLE, row(server, rows, done).findViewById(R.id.btn_two).getVisibility());

        ((TabLayout) mine.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab keeps only the unpaid order.
        waitFor(() -> olderList(mine).getChildCount() == 1 && !callsPending());
        assertNotNull(row(server, olderList(mine), unpaid));

        // Paying opens ConfirmOrderActivity with the order id as the oid extra.
        press(server, rows, unpaid, R.id.btn_one);
        Intent pay = started(mine, ConfirmOrderActivity.class);
        assertEquals(String.valueOf(unpaid), pay.getStringExtra("oid"));
        ((RecyclerView) row(server, rows, unpaid).findViewById(R.id.rvordermaill)).getChildAt(0).findViewById(R.id.btnordermsgback).performClick();
        // The line's message button starts a chat keyed by the lotus seller's account.
        assertEquals("13800000241", shadowOf(mine).getNextStartedActivity().getStringExtra("account"));

        // Clears the last tap so the next press is not dropped as a repeat.
        forgetLastTaps();
        press(server, rows, unpaid, R.id.btn_two);
        assertEquals("删除定单成功", ShadowToast.getTextOfLatestToast());
        // The delete removes the order from the store, not just the row.
        assertNull(server.store().get("orders", unpaid));
        // ORDER_RESH reloads every tab's list.
        waitFor(() -> olderList(mine).getChildCount() == 0 && !callsPending());
        ((TabLayout) mine.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Back on the first tab, the two remaining orders show.
        waitFor(() -> rows.getChildCount() == 2);
        // The rows are bound anew: the paid order's row offers to finish it, whichever row the finished order had.
        assertEquals(View.VISIBLE, row(server, rows, paid).findViewById(R.id.btn_two).getVisibility());
    }

    @Test
    public void aRefundAskedReloadsTheListThenItIsCancelledAndTheOrderFinishedAndCommented() throws Exception {
        MyOrderActivity mine = open();
        RecyclerView rows = olderList(mine);
        // The paid order's first button asks for a refund; fillIn types the cause on
        // RefundsCauseActivty and submits it.
        press(server, rows, paid, R.id.btn_one);
        fillIn(mine, RefundsCauseActivty.class, R.id.etrefundscause, "发错了货", R.id.btsubmit);
        // The row changes only after the list reloads, so the wait covers both the new state text
        // and the pending calls.
        waitFor(() -> "买家申请退款".equals(rowText(server, rows, paid, R.id.orderstate)) && !callsPending());
        assertEquals("发错了货", server.store().get("orders", paid).getString("refundscause"));

        forgetLastTaps();
        press(server, rows, paid, R.id.btn_one);
        assertEquals("取消申请退款成功", ShadowToast.getTextOfLatestToast());
        // Cancelling restores payState 1, and after a reload the row reads 等待卖家发货 again.
        assertEquals(1, payState(buyer, paid));
        waitFor(() -> "等待卖家发货".equals(rowText(server, rows, paid, R.id.orderstate)) && !callsPending());

        forgetLastTaps();
        press(server, rows, paid, R.id.btn_two);
        assertEquals("交易完成", ShadowToast.getTextOfLatestToast());
        // Finishing leaves payState 5; the reloaded row reads 交易完成 and hides its finish button.
        assertEquals(5, payState(buyer, paid));
        waitFor(() -> "交易完成".equals(rowText(server, rows, paid, R.id.orderstate)) && !callsPending());
        assertEquals(View.INVISIBLE, row(server, rows, paid).findViewById(R.id.btn_two).getVisibility());

        forgetLastTaps();
        // On a finished order the first button leads to commenting, and the comment is stored
        // against this order.
        row(server, rows, paid).findViewById(R.id.btn_one).performClick();
        CommentOrderActivty comment = fillIn(mine, CommentOrderActivty.class, R.id.etEditTextInfo, "米粉很好吃", R.id.btSubmit);
        waitFor(comment::isFinishing);
        assertEquals(1, comments(server, paid, "米粉很好吃"));
    }

    @Test
    public void aSecondTapWithinASecondIsIgnoredAndWhatNoLongerFitsTheOrderIsRefusedAndReloaded() throws Exception {
        MyOrderActivity mine = open();
        RecyclerView rows = olderList(mine);
        // Two clicks with no forgetLastTaps between them start only one ConfirmOrderActivity,
        // because the second tap is ignored.
        row(server, rows, unpaid).findViewById(R.id.btn_one).performClick();
        row(server, rows, unpaid).findViewById(R.id.btn_one).performClick();
        started(mine, ConfirmOrderActivity.class);
        assertNull(shadowOf(mine).getNextStartedActivity());

        // The unpaid order is paid meanwhile (in the other version's pay screen): the row still offers to delete it.
        paid(server, unpaid);
        forgetLastTaps();
        press(server, rows, unpaid, R.id.btn_two);
        // The delete is refused and the order stays; the list then reloads to show it awaiting
        // delivery with a refund button.
        assertNotNull(server.store().get("orders", unpaid));
        waitFor(() -> "等待卖家发货".equals(rowText(server, rows, unpaid, R.id.orderstate)) && !callsPending());
        assertEquals("申请退款", rowText(server, rows, unpaid, R.id.btn_one));
    }
}
