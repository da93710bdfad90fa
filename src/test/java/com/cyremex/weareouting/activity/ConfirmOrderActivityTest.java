/*
 * Drives the order confirmation screen in Robolectric against the in-process backend. setUp has a
 * seller add two products and has a logged-in buyer order them, and open() builds the screen for
 * that order. The tests then click and type on the screen and check its views, its toasts and the
 * server's stored orders, users and payments. open() reads the order id that setUp stores, so
 * setUp must run first.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Orders.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Confirming an order: its lines and total, the buyer's contact details, paying with WeChat or Alipay (billing: it stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {
    /**
     * Recreated by setUp before each test; the assertions read its store directly rather than
     * going through the screen.
     */
    private BackendServer server;
    private String buyer;
    /**
     * Id of the order placed in setUp; open() hands it to the screen as a string.
     */
    private long oid;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        String seller = Tasks.user("13800000121", "阿强");
        // Prices 25 and 12.5, ordered 2 and 1 below, give the total the test expects: 2 x 25 + 1 x
        // 12.5 = 62.5.
        long lotus = addProduct(seller, "湘莲", "25", "0", 0, 1, ""), pepper = addProduct(seller, "剁椒", "12.5", "0", 0, 1, "");
        buyer = loggedIn("13800000122", "pw");
        // Two distinct products make two order lines, which is the count open() waits for.
        oid = order(buyer, lotus, 2, pepper, 1);
    }

    /**
     * Returns only when the list has bound both lines and no backend call is pending, so callers
     * assert on loaded values and not on half-filled views.
     */
    private ConfirmOrderActivity open() throws Exception {
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                ConfirmOrderActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(oid))).setup().get();
        RecyclerView lines = confirm.findViewById(R.id.orderproduct);
        waitFor(() -> lines(lines).size() == 2 && !callsPending());
        return confirm;
    }

    /**
     * Stored payment records in creation order: the WeChat attempt is read at index 0 and the
     * Alipay one at index 1.
     */
    private List<JSONObject> payments() {
        return server.store().list("payments");
    }

    @Test
    public void theOrderIsShownTheContactSavedAndPaidWithWeChatAndAlipayButStaysUnpaid() throws Exception {
        ConfirmOrderActivity confirm = open();
        assertEquals("定单号：" + server.store().get("orders", oid).getString("orderNum"), text(confirm, R.id.tv_ordernumber));
        assertEquals("应付金额：62.5", text(confirm, R.id.tv_orderprice));
        assertEquals(List.of("湘莲 x2", "剁椒 x1"), lines(confirm.findViewById(R.id.orderproduct)));

        // The contact button toggles: the first click unlocks phone and address and relabels it as
        // save, the second sends them to the server.
        confirm.findViewById(R.id.tveditcontact).performClick();
        assertEquals("保存联系方式", text(confirm, R.id.tveditcontact));
        type(confirm, R.id.etphone, "13912345678");
        type(confirm, R.id.etaddress, "长沙市岳麓区麓山路1号");
        confirm.findViewById(R.id.tveditcontact).performClick();
        waitFor(() -> "成功修改联系方式".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("长沙市岳麓区麓山路1号", server.store().userByAccount("13800000122").getString("distributionAddress"));

        type(confirm, R.id.etremark, "放门口");
        confirm.findViewById(R.id.topay_order).performClick();
        // The WeChat payment is only handed to the WeChat SDK, whose sendReq log line marks it
        // sent; nothing reports it paid, so a payment record holds the full total while the pay
        // state stays 0.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        assertEquals("62.5", payments().get(0).getString("money"));
        assertEquals("放门口", server.store().get("orders", oid).getString("remark"));
        assertEquals(0, payState(buyer, oid));

        // A fresh screen reads the saved phone back from the server and shows the saved address
        // locked.
        ConfirmOrderActivity again = open();
        assertEquals("13912345678", text(again, R.id.etphone));
        assertFalse(again.findViewById(R.id.etaddress).isEnabled());
        again.findViewById(R.id.ivzfbzf).performClick();
        // Alipay's SDK refuses a payment within 3 s of its last one (5000, 重复请求) before it does anything: the last one
        // is set to now, so it never tries Alipay's servers (whose names src/test/hosts would not resolve anyway).
        com.alipay.sdk.m.u.b.b = SystemClock.elapsedRealtime();
        again.findViewById(R.id.topay_order).performClick();
        // The Alipay choice is announced at once; the failure toast only comes after the screen
        // has closed itself.
        assertEquals("支付宝支付", ShadowToast.getTextOfLatestToast());
        waitFor(again::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Even the failed Alipay attempt leaves a second payment record with a trade number, and
        // the order stays unpaid.
        assertNotNull(payments().get(1).getString("out_trade_no"));
        assertEquals(0, payState(buyer, oid));
    }

    @Test
    public void anEmptyPhoneOrAddressIsRefusedBeforePaying() throws Exception {
        ConfirmOrderActivity confirm = open();
        // Phone is checked before address, so the address message appears only after a phone has
        // been saved.
        confirm.findViewById(R.id.topay_order).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.tveditcontact).performClick();
        type(confirm, R.id.etphone, "13912345678");
        confirm.findViewById(R.id.tveditcontact).performClick();
        waitFor(() -> "成功修改联系方式".equals(ShadowToast.getTextOfLatestToast()));
        confirm.findViewById(R.id.topay_order).performClick();
        assertEquals("配送地点不能为空", ShadowToast.getTextOfLatestToast());
        // Lets the contact save settle so the empty payment list is checked with no call still
        // running.
        waitFor(() -> !callsPending());
        assertTrue(payments().isEmpty());
    }
}
