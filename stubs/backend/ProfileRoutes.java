// Stand-in for the app's backend (its server can't be had): partner card, identification, balance, feedback, app settings.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identification rule: a submission with a non-empty name and an 11-digit phone is approved (status 1),
 * else it stays unapproved (status 0). Cash-out over the balance is refused.
 */
public class ProfileRoutes {
    private static final String[] CARD = {"partnerLable", "playRole", "investableMoney", "investableTime", "personalAdvantage"};

    static void register(BackendServer s) {
        s.userRoute("/mobile/partnerperson/getloginpartnerperson", (req, u) -> {
            JSONObject card = mine(req, "partners", u);
            return card == null ? Req.fail("no partner card") : Req.ok(card);
        });
        s.userRoute("/mobile/partnerperson/add", ProfileRoutes::addPartner);
        s.userRoute("/mobile/partnerperson/edit", ProfileRoutes::editPartner);
        s.route("/mobile/partnerperson/getbyuid", ProfileRoutes::partnerByUid);
        s.userRoute("/mobile/identification/getloginidentification", (req, u) -> {
            JSONObject ide = mine(req, "identifications", u);
            return ide == null ? Req.fail("no identification") : Req.ok(ide);
        });
        s.userRoute("/mobile/identification/add", ProfileRoutes::addIdentification);
        s.userRoute("/mobile/user/getuseraccountinfo", (req, u) -> {
            JSONObject data = new JSONObject();
            data.put("uid", u.getLongValue("id"));
            data.put("currentMoney", req.store.balance(u.getLongValue("id")).setScale(2, RoundingMode.HALF_UP).toPlainString());
            return Req.ok(data);
        });
        s.userRoute("/mobile/user/getuseraccountinfolist", (req, u) -> history(req, u, "accounts"));
        s.userRoute("/mobile/user/usercashout", ProfileRoutes::cashout);
        s.userRoute("/mobile/user/getcashoutlist", (req, u) -> history(req, u, "cashouts"));
        s.route("/mobile/complaint/addcomplaint", req -> {
            JSONObject u = req.user();
            JSONObject c = new JSONObject();
            c.put("complaintContent", req.str("complaintContent", ""));
            c.put("type", req.num("type", 0));
            c.put("createdUser", u == null ? 0L : u.getLongValue("id"));
            return Req.ok(req.store.insert("complaints", c).getLong("id"));
        });
        s.route("/mobile/addexceptionlog", req -> {
            JSONObject l = new JSONObject();
            l.put("name", req.str("name", ""));
            l.put("content", req.str("content", ""));
            return Req.ok(req.store.insert("logs", l).getLong("id"));
        });
        s.route("/mobile/getandroidversion", req -> Req.ok(req.store.androidVersion));
        s.route("/mobile/getBannerImgByCode", req -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : req.store.find("banners", b -> b.getString("code").equals(req.str("code")))) {
                JSONObject v = new JSONObject();
                v.put("imgpath", b.getString("imgpath"));
                out.add(v);
            }
            return Req.ok(out);
        });
    }

    private static JSONObject mine(Req req, String table, JSONObject u) {
        return req.store.first(table, r -> r.getLongValue("uid") == u.getLongValue("id"));
    }

    private static Object addPartner(Req req, JSONObject u) {
        if (mine(req, "partners", u) != null) return Req.fail("partner card exists");
        JSONObject card = new JSONObject(true);
        card.put("uid", u.getLongValue("id"));
        for (String k : CARD) card.put(k, req.str(k, ""));
        return Req.ok(req.store.insert("partners", card).getLong("id"));
    }

    private static Object editPartner(Req req, JSONObject u) {
        JSONObject card = mine(req, "partners", u);
        if (card == null || card.getLongValue("id") != req.id("id")) return Req.fail("no such partner card of yours");
        for (String k : CARD) if (req.str(k) != null) card.put(k, req.str(k));
        return Req.ok(card.getLong("id"));
    }

    /** A seller as the product page shows it: user, card and identification. */
    private static Object partnerByUid(Req req) {
        JSONObject u = req.userByUid();
        if (u == null) return Req.fail("no such user");
        JSONObject card = mine(req, "partners", u), ide = mine(req, "identifications", u);
        JSONObject data = new JSONObject(true);
        data.put("avatar", u.getLongValue("avatar"));
        data.put("name", u.getString("name"));
        data.put("city", u.getString("city"));
        data.put("company", ide == null ? "" : ide.getString("name"));
        data.put("isrz", ide != null && ide.getIntValue("status") == 1);
        for (String k : new String[]{"playRole", "investableMoney", "investableTime"}) data.put(k, card == null ? "" : card.getString(k));
        return Req.ok(data);
    }

    /** A new submission replaces the user's earlier one. */
    private static Object addIdentification(Req req, JSONObject u) {
        req.store.table("identifications").values().removeIf(r -> r.getLongValue("uid") == u.getLongValue("id"));
        String name = req.str("name", "").trim(), phone = req.str("phome", "").trim();
        JSONObject ide = new JSONObject(true);
        ide.put("uid", u.getLongValue("id"));
        ide.put("type", req.num("type", 0));
        ide.put("name", name);
        ide.put("phome", phone);
        ide.put("status", !name.isEmpty() && phone.matches("\\d{11}") ? 1 : 0);
        req.store.insert("identifications", ide);
        JSONObject data = new JSONObject();
        data.put("status", ide.getIntValue("status"));
        return Req.ok(data);
    }

    private static Object cashout(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        BigDecimal amount = Req.number(req.str("currentMoney", ""));
        if (amount == null) return Req.fail("bad amount");
        if (amount.signum() <= 0 || amount.compareTo(req.store.balance(uid)) > 0) return Req.fail("amount over the balance");
        JSONObject c = new JSONObject(true);
        c.put("uid", uid);
        c.put("currentMoney", amount);
        c.put("status", 0);
        req.store.insert("cashouts", c);
        req.store.addBalanceRecord(uid, amount.negate(), "提现");
        return Req.ok(c.getLong("id"));
    }

    /** The user's balance or cash-out records, newest first, 20 a page. */
    private static Object history(Req req, JSONObject u, String table) {
        List<JSONObject> list = req.store.find(table, r -> r.getLongValue("uid") == u.getLongValue("id"));
        Collections.reverse(list);
        return Req.ok(req.page(list, 20));
    }
}
