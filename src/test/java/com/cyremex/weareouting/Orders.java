package com.cyremex.weareouting;

import static com.cyremex.weareouting.TestSupport.call;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.activity.MainTabActivity;
import com.cyremex.weareouting.model.FmFarmOrder;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Order tests' setup: products in a buyer's cart and ordered, kept by the backend stand-in. */
public final class Orders {

    /** Adds the product to the buyer's cart count times, as the product page's cart button does. */
    public static void toCart(String buyer, long pid, int count) throws Exception {
        for (int i = 0; i < count; i++) call("/mobile/product/addshopcar/" + pid + "?dgpid=0", buyer);
    }

    /** Puts the products in the buyer's cart and orders them (pairs of product id and count) as the cart screen sends them; returns the first order's id. */
    public static long order(String buyer, long... productAndCount) throws Exception {
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < productAndCount.length; i += 2) {
            toCart(buyer, productAndCount[i], 1);
            JSONObject item = new JSONObject();
            item.put("proId", productAndCount[i]);
            item.put("sellQuan", productAndCount[i + 1]);
            chosen.add(item);
        }
        return call("/mobile/order/adduserorder", buyer, "jsondata", chosen.toJSONString(), "city", "长沙").getLongValue("data");
    }

    /**
     * Three orders of the seller's product, as its seller's order screens show them: li's paid one of 2 (li's contact
     * details given), wang's paid one of 1 with a refund asked, li's unpaid one of 3. Returns their ids in that order.
     */
    public static long[] ordersReceived(BackendServer server, long product, String li, String wang) throws Exception {
        call("/mobile/user/upmobileandaddress", li, "phone", "13912345678", "address", "岳麓区麓山路1号");
        long[] orders = {order(li, product, 2), order(wang, product, 1), order(li, product, 3)};
        paid(server, orders[0]);
        paid(server, orders[1]);
        call("/mobile/order/applyrefunds", wang, "oid", String.valueOf(orders[1]), "refundscause", "不想要了");
        return orders;
    }

    /** Starts the screen the activity started last (of that class), types the text into its field and clicks its button; returns the screen. */
    public static <T extends Activity> T fillIn(Activity from, Class<T> cls, int field, String text, int button) {
        T screen = TestSupport.next(from, cls);
        TestSupport.type(screen, field, text);
        screen.findViewById(button).performClick();
        return screen;
    }

    /** How many comments on the order (commentsType 3) with that text the backend holds. */
    public static int comments(BackendServer server, long oid, String text) {
        return server.store().find("comments", c -> c.getLongValue("objectId") == oid && c.getIntValue("commentsType") == 3
                && text.equals(c.getString("commentsContent"))).size();
    }

    /** Sets the order paid, as only a test may: the pay services' notices never reach this machine. */
    public static void paid(BackendServer server, long oid) {
        server.store().get("orders", oid).put("paid", true);
    }

    /** The lines a list of products shows ("name xcount"), in order (none before it has its adapter). */
    public static List<String> lines(RecyclerView list) {
        return TestSupport.items(list, (FmFarmOrder line) -> line.getProName() + " x" + line.getSellQuan());
    }

    /** The order list (rv_order_list) of the tab the order screen shows. */
    public static RecyclerView shownList(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (!f.isHidden() && f.getView() != null) return f.getView().findViewById(R.id.rv_order_list);
        return null;
    }

    /** The row of the order list showing the order, or null. */
    public static View row(BackendServer server, RecyclerView rows, long oid) {
        String number = server.store().get("orders", oid).getString("orderNum");
        for (int i = 0; i < rows.getChildCount(); i++)
            if (number.equals(((TextView) rows.getChildAt(i).findViewById(R.id.orderid)).getText().toString())) return rows.getChildAt(i);
        return null;
    }

    /** The text of the view with that id in the order's row. */
    public static String rowText(BackendServer server, RecyclerView rows, long oid, int id) {
        return ((TextView) row(server, rows, oid).findViewById(id)).getText().toString();
    }

    /** Clicks the button of the order's row (toasts forgotten first) and waits for the calls it makes. */
    public static void press(BackendServer server, RecyclerView rows, long oid, int button) throws Exception {
        ShadowToast.reset();
        row(server, rows, oid).findViewById(button).performClick();
        TestSupport.waitFor(() -> !TestSupport.callsPending());
    }

    /** Opens the older version's tab screen (MainTabActivity) on its settings tab and clicks the entry there; returns the screen it opens, of that class. */
    public static <T extends Activity> T fromSettingsTab(int entry, Class<T> cls) throws Exception {
        MainTabActivity tab = MainTabs.open(R.id.llBottomTabTab4);
        tab.findViewById(entry).performClick();
        return TestSupport.next(tab, cls);
    }

    /** The order list of the tab the older version's order screen (MyOrderActivity, FarmOrderActivity) shows. */
    public static RecyclerView olderList(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (!f.isHidden() && f.getView() != null) return MainTabs.rows(f);
        return null;
    }

    /** The lines an older order row shows ("name xcount"), in order. */
    public static List<String> olderLines(View row) {
        RecyclerView list = row.findViewById(R.id.rvordermaill);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_proname)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_edit_buy_number)).getText());
        return lines;
    }

    /** The order's payState as its buyer's screens get it. */
    public static int payState(String buyer, long oid) throws Exception {
        return call("/mobile/order/getuserorderbyoid?oid=" + oid, buyer).getJSONObject("data").getJSONObject("memberorder").getIntValue("payState");
    }
}
