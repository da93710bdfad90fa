package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My account, opened from the settings: balance, its history, cash-out and the cash-out history. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private BackendServer server;
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000051", "pw");
        // Records are kept under the user's id, looked up from the account loggedIn just
        // registered; 100.00 + 20.50 gives the 120.50 awaited below.
        long uid = server.store().userByAccount("13800000051").getLongValue("id");
        server.addAccountRecord(uid, "100.00", "订单收入,定单号20200101");
        server.addAccountRecord(uid, "20.50", "分享任务奖励");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ltaccountinfo).performClick();
        account = next(settings, AccountActivity.class);
        waitFor(() -> "余额：120.50元".equals(text(account, R.id.tvbalance)));
    }

    private void cashOut(String money) {
        type(account, R.id.etmoney, money);
        account.findViewById(R.id.btcashout).performClick();
    }

    @Test
    public void historyIsListedAndACashOutLowersTheBalance() throws Exception {
        // The first record's remark is stored with an order number, yet the list must show the
        // fixed 备注:商品销售收入 for it; the second is shown as stored.
        waitFor(() -> findText(account.findViewById(R.id.accountlist), "备注:商品销售收入") != null
                && findText(account.findViewById(R.id.accountlist), "备注:分享任务奖励") != null);
        cashOut("50");
        waitFor(() -> "余额：70.50元".equals(text(account, R.id.tvbalance)));
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> findText(account.findViewById(R.id.rvcashout), "状态:待审核") != null);
        // Cashing out 50 leaves 120.50 − 50 = 70.50, adds a 待审核 row to the cash-out list and a -50
        // row to the history.
        waitFor(() -> findText(account.findViewById(R.id.accountlist), "-50") != null);
    }

    @Test
    public void aCashOutOverTheBalanceOrWithoutAmountIsRefused() throws Exception {
        cashOut("");
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        // One cent over the balance: unlike the empty amount, this refusal is awaited, and
        // afterwards neither the store nor the balance may have changed.
        cashOut("120.51");
        waitFor(() -> "提现金额不能大于余额".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().list("cashouts").isEmpty());
        assertEquals("余额：120.50元", text(account, R.id.tvbalance));
    }
}
