/*
 * Tests the buyer's order list from the profile tab, with one unpaid lotus order and one paid
 * noodles order from two different sellers. The first test enters through the tab and checks
 * listing, tab filtering, paying, chatting with the seller and deleting. The second takes the paid
 * order through a refund, its withdrawal, finishing and commenting, and reopens the screen after
 * each step so the rows are bound from fresh server data. The third changes orders behind bound
 * rows and checks that stale presses leave the stored state alone.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.Products.fromProfileTab;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** My orders as buyer from the profile tab: by state, pay, delete, chat with the seller, refund, finish and comment. */
@RunWith(RobolectricTestRunner.class)
public class OrderMineActivityTest {
    private BackendServer server;
    private String buyer;
    /**
     * Ids of the two orders, used to find their rows.
     */
    private long unpaid, paid;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        long lotus = addProduct(Tasks.user("13800000141", "阿强"), "湘莲", "25", "0", 0, 1, "");
        long noodles = addProduct(Tasks.user("13800000142", "阿华"), "米粉", "8", "0", 0, 1, "");
        buyer = loggedIn("13800000143", "pw");
        unpaid = order(buyer, lotus, 2);
        paid = order(buyer, noodles, 3);
        paid(server, paid);
    }

    /** My orders as the profile tab's entry opens them, once the rows show their lines. */
    private static OrderMineActivity open() throws Exception {
        // Built from its intent without the profile tab; waits for at least one row and for no
        // pending call.
        OrderMineActivity mine = Robolectric.buildActivity(OrderMineActivity.class, OrderMineActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        waitFor(() -> shownList(mine).getChildCount() > 0 && !callsPending());
        return mine;
    }

    @Test
    public void ordersAreListedByStatePaidDeletedAndTheSellerIsChattedWith() throws Exception {
        OrderMineActivity mine = fromProfileTab(R.id.ivmyorder, OrderMineActivity.class);
        RecyclerView rows = shownList(mine);
        waitFor(() -> rows.getChildCount() == 2 && !callsPending());
        assertEquals("等待卖家发货", rowText(server, rows, paid, R.id.orderstate));
        // Three noodles at 8 each give the total of 24.
        assertEquals("合计金额：￥24", rowText(server, rows, paid, R.id.totalmessage));
        assertEquals(List.of("米粉 x3"), lines(row(server, rows, paid).findViewById(R.id.rv_mine_list)));
        assertEquals("等待买家付款", rowText(server, rows, unpaid, R.id.orderstate));
        assertEquals(List.of("湘莲 x2"), lines(row(server, rows, unpaid).findViewById(R.id.rv_mine_list)));

        ((TabLayout) mine.findViewById(R.id.orderlayout)).getTabAt(1).select();
        // The second tab keeps only the unpaid order.
        waitFor(() -> shownList(mine).getChildCount() == 1);
        assertNotNull(row(server, shownList(mine), unpaid));

        press(server, rows, unpaid, R.id.btn_one);
        Intent pay = started(mine, ConfirmOrderActivity.class);
        assertEquals(String.valueOf(unpaid), pay.getStringExtra("oid"));
        ((RecyclerView) row(server, rows, unpaid).findViewById(R.id.rv_mine_list)).getChildAt(0).findViewById(R.id.btnordermsgback).performClick();
        // The chat start is awaited before its account extra is read; the extra carries the lotus
        // seller's account.
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("13800000141", shadowOf(mine).getNextStartedActivity().getStringExtra("account"));

        press(server, rows, unpaid, R.id.btn_two);
        // Deleting toasts and removes the unpaid order from the store.
        assertEquals("成功删除定单", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().get("orders", unpaid));
    }

    @Test
    public void aRefundIsAskedWithItsCauseAndCancelledThenTheOrderIsFinishedAndCommented() throws Exception {
        RecyclerView rows = shownList(open());
        // A paid order's first button reads 申请退款.
        assertEquals("申请退款", rowText(server, rows, paid, R.id.btn_one));
        row(server, rows, paid).findViewById(R.id.btn_one).performClick();
        // The row's context is the OrderMineActivity hosting the list, which started the refund
        // screen.
        RefundsCauseActivty refund = next((OrderMineActivity) rows.getContext(), RefundsCauseActivty.class);
        refund.findViewById(R.id.btsubmit).performClick();
        // Submitting with an empty cause is refused by a toast and the screen stays open.
        assertEquals("退款原因不能为空", ShadowToast.getTextOfLatestToast());
        type(refund, R.id.etrefundscause, "发错了货");
        refund.findViewById(R.id.btsubmit).performClick();
        waitFor(refund::isFinishing);
        // The accepted refund leaves payState 3 and stores the cause on the order.
        assertEquals(3, payState(buyer, paid));
        assertEquals("发错了货", server.store().get("orders", paid).getString("refundscause"));

        // Reopened so the row shows the refund state, whose first button withdraws the refund.
        rows = shownList(open());
        assertEquals("买家申请退款", rowText(server, rows, paid, R.id.orderstate));
        press(server, rows, paid, R.id.btn_one);
        assertEquals("成功取消退款审请", ShadowToast.getTextOfLatestToast());
        assertEquals(1, payState(buyer, paid));

        // Reopened after the withdrawal, so the second button now finishes the order.
        rows = shownList(open());
        press(server, rows, paid, R.id.btn_two);
        assertEquals("完成交易", ShadowToast.getTextOfLatestToast());
        assertEquals(5, payState(buyer, paid));

        OrderMineActivity mine = open();
        rows = shownList(mine);
        assertEquals("交易完成", rowText(server, rows, paid, R.id.orderstate));
        // Once the order is finished its finish button is hidden, and the first button leads to
        // the comment screen.
        assertEquals(View.INVISIBLE, row(server, rows, paid).findViewById(R.id.btn_two).getVisibility());
        row(server, rows, paid).findViewById(R.id.btn_one).performClick();
        CommentOrderActivty comment = fillIn(mine, CommentOrderActivty.class, R.id.etEditTextInfo, "米粉很好吃", R.id.btSubmit);
        waitFor(comment::isFinishing);
        assertEquals(1, comments(server, paid, "米粉很好吃"));
    }

    @Test
    public void whatNoLongerFitsTheOrderStateIsRefused() throws Exception {
        // The rows stay as shown while the orders change: the unpaid one is paid, a refund of the paid one is asked.
        RecyclerView rows = shownList(open());
        // Paid behind the bound row, which still offers to delete.
        paid(server, unpaid);
        press(server, rows, unpaid, R.id.btn_two);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The delete is refused without a toast; the order and its payState 1 remain.
        assertNotNull(server.store().get("orders", unpaid));
        assertEquals(1, payState(buyer, unpaid));

        // A refund asked through the API with the cause 不想要了, while the row still offers finish
        // and refund.
        call("/mobile/order/applyrefunds", buyer, "oid", String.valueOf(paid), "refundscause", "不想要了");
        press(server, rows, paid, R.id.btn_two);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Finishing is refused quietly and payState stays 3.
        assertEquals(3, payState(buyer, paid));
        row(server, rows, paid).findViewById(R.id.btn_one).performClick();
        fillIn((OrderMineActivity) rows.getContext(), RefundsCauseActivty.class, R.id.etrefundscause, "再申请一次", R.id.btsubmit);
        // Asking for a refund again fails with a toast and keeps the first cause.
        waitFor(() -> "申请退款失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("不想要了", server.store().get("orders", paid).getString("refundscause"));

        // The row offers to cancel the refund that the seller has made meanwhile.
        rows = shownList(open());
        // The noodles seller refunds through the pay refund endpoint with his own token, after the
        // row was bound offering to withdraw the refund.
        call("/api/wechatPay/weixinAccRefund", tokenOf("13800000142", "pw"), "oid", String.valueOf(paid));
        press(server, rows, paid, R.id.btn_one);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The withdrawal is refused quietly and payState stays 4.
        assertEquals(4, payState(buyer, paid));
    }
}
