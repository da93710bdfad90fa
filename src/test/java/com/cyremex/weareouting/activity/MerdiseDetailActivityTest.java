/*
 * Tests MerdiseDetailActivity, the product page. setUp builds a seller with a position, an
 * identification, a partner profile, one shop place and two uploaded pictures. It adds 湘莲, tied to
 * the place and carrying both pictures, and 剁椒, with no place and no pictures. The tests check the
 * fields and tabs shown for each, the chat and share actions, that the buttons do nothing before
 * the product loads, and how cart additions merge by product and send a guest to login.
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

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.Orders;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Tasks;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** A product's page: its text, seller, pictures and comments; chat, share and adding it to the cart. */
@RunWith(RobolectricTestRunner.class)
public class MerdiseDetailActivityTest {
    /**
     * Pictures for the uploads are written to a temporary folder that JUnit removes after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String seller;
    /**
     * Ids of the place and the two products, reused by every test.
     */
    private long place, lotus, pepper;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        seller = Tasks.user("13800000091", "阿强");
        // Position with city 长沙, shown as the first part of tvcity.
        call("/mobile/user/updateuserposition", seller, "lon", "112.9", "lat", "28.2", "city", "长沙");
        // The identification makes the tvsmrz badge visible and supplies the name after the bar in
        // tvcity.
        call("/mobile/identification/add", seller, "type", "0", "name", "长沙郊游有限公司", "phome", "13912345678");
        // Partner profile; its playRole is shown as the job line.
        call("/mobile/partnerperson/add", seller, "playRole", "厨师", "investableMoney", "钓鱼", "investableTime", "湘菜");
        place = addPlace(seller, "湘江小馆", "餐饮美食", null, 1);
        long first = upload(seller, picture(tmp.getRoot(), "a.png")), second = upload(seller, picture(tmp.getRoot(), "b.png"));
        // The picture list is comma-joined ids with a trailing comma; the pictures tab later shows
        // two rows, so the empty end adds none.
        lotus = addProduct(seller, "湘莲", "25", "0", place, 1, first + "," + second + ",");
        pepper = addProduct(seller, "剁椒", "12", "0", 0, 1, "");
    }

    private static MerdiseDetailActivity open(long pid) throws Exception {
        MerdiseDetailActivity detail = Robolectric.buildActivity(MerdiseDetailActivity.class,
                MerdiseDetailActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(pid))).setup().get();
        // The name is filled only after the details call returns; returning earlier would let
        // assertions see empty fields.
        waitFor(() -> !text(detail, R.id.vtproductname).isEmpty());
        return detail;
    }

    private static int rows(MerdiseDetailActivity detail, int list) {
        RecyclerView rows = detail.findViewById(list);
        // -1 while the list has no adapter, so a wait for 0 rows cannot pass before the tab has
        // loaded.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    @Test
    public void theProductShowsItsSellerPicturesAndCommentsWithThoseOnItsOrdersAndChatsWithTheSeller() throws Exception {
        String buyer = loggedIn("13800000092", "pw");
        // A comment on the product itself, with the default type.
        call("/mobile/addessaycomments", buyer, "objectId", String.valueOf(lotus), "commentsContent", "很新鲜");
        long bought = Orders.order(buyer, lotus, 1);
        // A type 3 comment on the order for the product; the comments tab counts two rows, so
        // comments on orders are gathered too.
        call("/mobile/addessaycomments", buyer, "objectId", String.valueOf(bought), "commentsType", "3", "commentsContent", "还会再买");

        MerdiseDetailActivity detail = open(lotus);
        assertEquals("湘莲", text(detail, R.id.vtproductname));
        assertEquals("￥25元", text(detail, R.id.tvprice));
        assertEquals("规格：500克", text(detail, R.id.tvproductunit));
        assertEquals("湘江小馆", text(detail, R.id.vtfarm));
        // The seller's name arrives by a separate call, so it is waited for, unlike the fields
        // filled with the product.
        waitFor(() -> "阿强".equals(text(detail, R.id.farmname)));
        assertEquals("湘莲介绍", text(detail, R.id.productcontent));
        assertEquals("湘莲特色", text(detail, R.id.tvproductfeature));
        assertEquals("长沙|长沙郊游有限公司", text(detail, R.id.tvcity));
        assertEquals("职业：厨师", text(detail, R.id.tvplayrole));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvsmrz).getVisibility());

        TabLayout tabs = detail.findViewById(R.id.curriculum_layout);
        // Tab 1 shows the two uploaded pictures, tab 2 the comments.
        tabs.getTabAt(1).select();
        waitFor(() -> rows(detail, R.id.currculum_video_list) == 2);
        tabs.getTabAt(2).select();
        waitFor(() -> rows(detail, R.id.comment_list) == 2);
        assertNotNull(findText(detail.findViewById(R.id.comment_list), "还会再买"));

        detail.findViewById(R.id.gotochat).performClick();
        Intent chat = started(detail, ChartActivity.class);
        // Chat is opened with the seller's account.
        assertEquals("13800000091", chat.getStringExtra("account"));

        MerdiseDetailActivity personal = open(pepper);
        // With no place the farm field reads 个人商品, and both lists load empty, so 0 rather than -1.
        assertEquals("个人商品", text(personal, R.id.vtfarm));
        waitFor(() -> rows(personal, R.id.currculum_video_list) == 0 && rows(personal, R.id.comment_list) == 0);
    }

    @Test
    public void sharingHandsTheWeChatSdkARequest() throws Exception {
        // Switches how pictures are loaded while sharing builds its message; switched back in
        // finally so other tests are unaffected.
        picturesFromStandIn(true);
        try {
            MerdiseDetailActivity detail = open(lotus);
            detail.findViewById(R.id.ivfenxiang).performClick();
            // The share is only observable in the WeChat SDK's log, as a sendReq entry.
            waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        } finally {
            picturesFromStandIn(false);
        }
    }

    @Test
    public void sharingChattingAndTheCartWaitForTheProductToLoad() throws Exception {
        loggedIn("13800000094", "pw");
        MerdiseDetailActivity detail;
        synchronized (server.store()) { // the server answers the product's details only after the taps
            detail = Robolectric.buildActivity(MerdiseDetailActivity.class,
                    MerdiseDetailActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(lotus))).setup().get();
            for (int button : new int[]{R.id.ivfenxiang, R.id.gotochat, R.id.addshopcar}) detail.findViewById(button).performClick();
        }
        // None of the three taps started a screen, since all came before the product loaded.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        // The page still loads once the store's lock is released.
        waitFor(() -> "湘莲".equals(text(detail, R.id.vtproductname)));
    }

    @Test
    public void aBuyerAddsProductsToTheCartAndALoggedOutUserIsSentToLogin() throws Exception {
        MerdiseDetailActivity guest = open(lotus);
        // Nobody is logged in, so adding to the cart opens login.
        guest.findViewById(R.id.addshopcar).performClick();
        started(guest, LoginActivity.class);

        String buyer = loggedIn("13800000093", "pw");
        long buyerId = call("/mobile/user/getloginuserinfo", buyer).getJSONObject("data").getLongValue("id");
        // 湘莲 twice and 剁椒 once; each tap shows the toast and then opens the cart.
        for (long pid : new long[]{lotus, pepper, lotus}) {
            MerdiseDetailActivity detail = open(pid);
            detail.findViewById(R.id.addshopcar).performClick();
            assertEquals("添加商品到购物车", ShadowToast.getTextOfLatestToast());
            waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            started(detail, ShopCarActivity.class);
        }
        // Only this buyer's cart rows.
        List<JSONObject> cart = server.store().find("carts", c -> c.getLongValue("uid") == buyerId);
        // Two rows, not three: adding 湘莲 again raised its quantity to 2 instead of adding a row.
        assertEquals(2, cart.size());
        assertEquals(lotus, cart.get(0).getLongValue("proId"));
        assertEquals(2, cart.get(0).getIntValue("sellQuan"));
        assertEquals(1, cart.get(1).getIntValue("sellQuan"));
    }
}
