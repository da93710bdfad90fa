// Stand-in for the app's backend (its server can't be had): the cart, product orders and their states, the buyer's contact details.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The cart is ProductRoutes' table "carts" (uid, proId, dgproId, sellQuan); showshopcar answers each item as its product
 * shows now, sellMoney being its unit price (as the cart screen reads it). adduserorder turns the chosen cart items
 * (jsondata: [{proId, sellQuan}], counts as chosen on the screen) into one order per seller (the seller the product
 * shows: a resale's reseller); they leave the cart, and data is the first order's id.
 * Table "orders": uid (the buyer's id), seller (the seller's id), orderNum, money (the sum of the lines' sellMoney),
 * remark (sent with the payment), city, paid (false: WeChat's and Alipay's notices never reach this machine; only
 * code among the tests sets it, see {@link PayRoutes}), state (what follows payment), refundscause and refundfrom
 * (the state the refund was asked in).
 * Table "orderdetails": orderId, proId, dgproId, proName, sellUnit, unitPrice (the product's price when ordered),
 * sellQuan, sellMoney (unitPrice x sellQuan), proimg (its first picture's id, 0 for none).
 * payState, as the screens read it: 0 unpaid (until paid), else state: 1 paid, 2 delivered (havedistribution, seller,
 * from 1), 3 refund asked (applyrefunds, buyer, from 1 or 2; cancelapplyrefunds goes back), 4 refunded
 * (weixinAccRefund, seller, from 3), 5 finished (finishorder, buyer, from 1 or 2). deleteorder (buyer) removes an
 * unpaid order. A call that does not fit the state, or the order of someone else, is refused ("100").
 * List "type": 0 all, 1 unpaid, 2 paid (1-3), 3 done (4, 5); newest first. In answers createdUser and buyaccount are
 * the buyer's account, saleaccount the seller's; distributionAddress/distributionMobile are the buyer's current ones
 * (users' keys of the same names, set by upmobileandaddress).
 */
public class OrderRoutes {
    static void register(BackendServer s) {
        s.userRoute("/mobile/product/showshopcar", OrderRoutes::cart);
        s.userRoute("/mobile/product/removeshopcar/", (req, u) -> {
            String pid = req.path.substring(req.path.lastIndexOf('/') + 1);
            boolean removed = req.store.table("carts").values().removeIf(c -> c.getLongValue("uid") == u.getLongValue("id") && c.getString("proId").equals(pid));
            return removed ? Req.ok(null) : Req.fail("not in your cart");
        });
        s.userRoute("/mobile/order/adduserorder", OrderRoutes::addOrders);
        s.userRoute("/mobile/order/getuserorderbyoid", (req, u) -> {
            JSONObject o = order(req, u, "uid");
            if (o == null) return Req.fail("no such order of yours");
            JSONObject data = new JSONObject(true);
            data.put("memberorder", view(req, o));
            data.put("memberorderdetails", details(req, o));
            return Req.ok(data);
        });
        s.userRoute("/mobile/order/getuserorderlist", (req, u) -> list(req, u, "uid"));
        s.userRoute("/mobile/order/getfarmorderlist", (req, u) -> list(req, u, "seller"));
        s.userRoute("/mobile/order/getfarmorderdetail", (req, u) -> {
            JSONObject o = order(req, u, "seller");
            return o == null ? Req.fail("no such order of yours") : Req.ok(details(req, o));
        });
        s.userRoute("/mobile/order/havedistribution", (req, u) -> move(req, u, "seller", s1 -> s1 == 1, o -> 2));
        s.userRoute("/api/wechatPay/weixinAccRefund", (req, u) -> move(req, u, "seller", s1 -> s1 == 3, o -> 4));
        s.userRoute("/mobile/order/applyrefunds", (req, u) -> {
            if (req.str("refundscause", "").trim().isEmpty()) return Req.fail("a refund needs its cause");
            return move(req, u, "uid", s1 -> s1 == 1 || s1 == 2, o -> {
                o.put("refundscause", req.str("refundscause"));
                o.put("refundfrom", o.getIntValue("state"));
                return 3;
            });
        });
        s.userRoute("/mobile/order/cancelapplyrefunds", (req, u) -> move(req, u, "uid", s1 -> s1 == 3, o -> o.getIntValue("refundfrom")));
        s.userRoute("/mobile/order/finishorder", (req, u) -> move(req, u, "uid", s1 -> s1 == 1 || s1 == 2, o -> 5));
        s.userRoute("/mobile/order/deleteorder", (req, u) -> {
            JSONObject o = order(req, u, "uid");
            if (o == null || payState(o) != 0) return Req.fail("no unpaid order of yours");
            req.store.table("orders").remove(o.getLong("id"));
            req.store.table("orderdetails").values().removeIf(d -> d.getLongValue("orderId") == o.getLongValue("id"));
            return Req.ok(null);
        });
        s.userRoute("/mobile/user/selectmemberinfo", (req, u) -> {
            JSONObject info = new JSONObject(true);
            info.put("distributionAddress", u.getString("distributionAddress"));
            info.put("distributionMobile", u.getString("distributionMobile"));
            return Req.ok(info);
        });
        s.userRoute("/mobile/user/upmobileandaddress", (req, u) -> {
            u.put("distributionMobile", req.str("phone", ""));
            u.put("distributionAddress", req.str("address", ""));
            return Req.ok(null);
        });
    }

    private static Object cart(Req req, JSONObject u) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : req.store.find("carts", c -> c.getLongValue("uid") == u.getLongValue("id"))) {
            JSONObject p = req.store.get("products", c.getLongValue("proId"));
            if (p == null) continue;
            JSONObject line = line(ProductRoutes.view(req, p), c.getIntValue("sellQuan"));
            line.put("sellMoney", line.get("unitPrice"));
            items.add(line);
        }
        return Req.ok(items);
    }

    /** A line of the product (as shown) with the count: proId, dgproId, proName, sellUnit, unitPrice, sellQuan, sellMoney, proimg. */
    private static JSONObject line(JSONObject v, int count) {
        JSONObject d = new JSONObject(true);
        d.put("proId", v.getLongValue("id"));
        d.put("dgproId", v.getLongValue("oldProId"));
        d.put("proName", v.getString("proName"));
        d.put("sellUnit", v.getString("saleUnit"));
        BigDecimal price = Req.number(v.getString("proPrice"));
        d.put("unitPrice", price.toPlainString());
        d.put("sellQuan", count);
        d.put("sellMoney", price.multiply(BigDecimal.valueOf(count)).toPlainString());
        d.put("proimg", v.getString("proImg").isEmpty() ? 0L : v.getLongValue("proImg"));
        return d;
    }

    private static Object addOrders(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        JSONArray chosen = JSON.parseArray(req.str("jsondata", "[]"));
        if (chosen.isEmpty()) return Req.fail("no item chosen");
        Map<Long, List<JSONObject>> bySeller = new LinkedHashMap<>();
        List<JSONObject> ordered = new ArrayList<>();
        for (int i = 0; i < chosen.size(); i++) {
            long pid = chosen.getJSONObject(i).getLongValue("proId");
            int count = chosen.getJSONObject(i).getIntValue("sellQuan");
            JSONObject c = req.store.first("carts", r -> r.getLongValue("uid") == uid && r.getLongValue("proId") == pid);
            JSONObject p = req.store.get("products", pid);
            JSONObject v = p == null ? null : ProductRoutes.view(req, p);
            if (c == null || v == null || !v.getBooleanValue("isundercarriage") || count <= 0) return Req.fail("not an item of your cart on the shelf");
            bySeller.computeIfAbsent(p.getLongValue("createdUser"), k -> new ArrayList<>()).add(line(v, count));
            ordered.add(c);
        }
        Long first = null;
        for (Map.Entry<Long, List<JSONObject>> e : bySeller.entrySet()) {
            BigDecimal money = BigDecimal.ZERO;
            for (JSONObject d : e.getValue()) money = money.add(new BigDecimal(d.getString("sellMoney")));
            JSONObject o = new JSONObject(true);
            o.put("uid", uid);
            o.put("seller", e.getKey());
            o.put("money", money.toPlainString());
            o.put("remark", "");
            o.put("city", req.str("city", ""));
            o.put("paid", false);
            o.put("state", 1);
            long oid = req.store.insert("orders", o).getLongValue("id");
            o.put("orderNum", o.getString("createdTime").replaceAll("\\D", "") + oid);
            for (JSONObject d : e.getValue()) {
                d.put("orderId", oid);
                req.store.insert("orderdetails", d);
            }
            if (first == null) first = oid;
        }
        req.store.table("carts").values().removeAll(ordered);
        return Req.ok(first);
    }

    static int payState(JSONObject o) {
        return o.getBooleanValue("paid") ? o.getIntValue("state") : 0;
    }

    /** The order "oid" when the user is its buyer (who = "uid") or its seller ("seller"); else null. */
    private static JSONObject order(Req req, JSONObject u, String who) {
        JSONObject o = req.store.get("orders", req.id("oid"));
        return o != null && o.getLongValue(who) == u.getLongValue("id") ? o : null;
    }

    /** Moves my order (as who) to step's state when its payState passes from; else refuses. */
    private static Object move(Req req, JSONObject u, String who, Predicate<Integer> from, ToIntFunction<JSONObject> step) {
        JSONObject o = order(req, u, who);
        if (o == null || !from.test(payState(o))) return Req.fail("not possible for this order");
        o.put("state", step.applyAsInt(o));
        return Req.ok(null);
    }

    private static Object list(Req req, JSONObject u, String who) {
        int type = req.num("type", 0);
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject o : req.store.find("orders", o -> o.getLongValue(who) == u.getLongValue("id"))) {
            int state = payState(o);
            if (type == 1 && state != 0 || type == 2 && (state < 1 || state > 3) || type == 3 && state < 4) continue;
            views.add(view(req, o));
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 20));
    }

    private static JSONObject view(Req req, JSONObject o) {
        JSONObject buyer = req.store.get("users", o.getLongValue("uid"));
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "orderNum", "remark", "city", "refundscause", "createdTime"}) v.put(k, o.get(k));
        v.put("orderMoney", o.getString("money"));
        v.put("payState", payState(o));
        v.put("userName", buyer.getString("name"));
        v.put("createdUser", buyer.getString("account"));
        v.put("buyaccount", buyer.getString("account"));
        v.put("distributionAddress", buyer.getString("distributionAddress"));
        v.put("distributionMobile", buyer.getString("distributionMobile"));
        return v;
    }

    private static List<JSONObject> details(Req req, JSONObject o) {
        String seller = req.store.get("users", o.getLongValue("seller")).getString("account");
        List<JSONObject> lines = req.store.find("orderdetails", d -> d.getLongValue("orderId") == o.getLongValue("id"));
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject d : lines) {
            JSONObject v = new JSONObject(true);
            v.putAll(d);
            v.put("saleaccount", seller);
            views.add(v);
        }
        return views;
    }
}
