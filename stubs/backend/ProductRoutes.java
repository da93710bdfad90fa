// Stand-in for the app's backend (its server can't be had): products, their resale ("代销") links and adding to the cart.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table "products", a record per product and one per resale. Keys: createdUser (the seller's user id; the screens get
 * his account, which they hand to the chat), framId and
 * framName (the place it is sold at; framId 0 = none, a personal product), proName, saleUnit, proPrice, rebatePrice
 * (the reseller's share; above 0 offers the product for resale), proDescribe, proFeature, aftermarket, lon, lat, city,
 * status (reviewed; no staff here, so true), isundercarriage (true = on the shelf, as the screens show it), readCount,
 * oldProId (0 = an original; else the original's id: a resale by createdUser at its own place, with the original's
 * name, prices, texts, pictures and shelf state). Pictures are "images" records (objectId = product id) as for places.
 * Table "carts": uid, proId (the product added), dgproId (its original for a resale, else 0), sellQuan.
 * List "type": 0 all, 1 personal products (no place), 2 products of a place ("机构"); distances are metres.
 * The older version's calls read the same records: its resale list takes "ftype" (0 all, 1 of a place, 2 personal),
 * its screens read a product's seller as pushUser (name) and pushAccount (account), ismy, proSource (1 = a resale),
 * productFeature and files (picture ids "id1,id2,"). Its import from a Taobao/Tmall link can't read that shop's page
 * here: the product keeps the link as its description and the link's item id in its name, with no price yet.
 */
public class ProductRoutes {
    private static final String[] FIELDS = {"proName", "saleUnit", "proPrice", "rebatePrice", "proDescribe", "aftermarket", "lon", "lat", "city"};
    private static final String[] OWN = {"id", "createdTime", "createdUser", "framId", "framName", "lon", "lat", "city", "readCount", "oldProId"};

    static void register(BackendServer s) {
        s.route("/mobile/product/list", ProductRoutes::list);
        s.route("/mobile/product/getbyid", ProductRoutes::detail);
        s.route("/mobile/product/getproductimg", req -> Req.ok(PlaceRoutes.images(req.store, req.id("pid"))));
        s.userRoute("/mobile/product/add", ProductRoutes::add);
        s.userRoute("/mobile/product/editPro", ProductRoutes::edit);
        s.userRoute("/mobile/product/delPro", ProductRoutes::delete);
        s.userRoute("/mobile/product/flowPro", (req, u) -> {
            JSONObject p = own(req, u, req.id("pid"), false);
            if (p == null) return Req.fail("no such product of yours");
            p.put("isundercarriage", !p.getBooleanValue("isundercarriage"));
            return Req.ok(p.getBooleanValue("isundercarriage"));
        });
        s.route("/mobile/product/getrebateproductlist", ProductRoutes::rebateList);
        s.route("/mobile/product/isrebateproductlist", ProductRoutes::rebateList);
        s.userRoute("/mobile/product/getisrebatepproductbyid", (req, u) -> {
            JSONObject r = own(req, u, req.id("did"), true);
            return r == null ? Req.fail("no such resale of yours") : Req.ok(view(req, r));
        });
        s.userRoute("/mobile/product/inportproduct", ProductRoutes::importProduct);
        s.userRoute("/mobile/product/getmyrebateproductlist", ProductRoutes::myRebateList);
        s.userRoute("/mobile/product/isrebatepproductadd", ProductRoutes::resell);
        s.userRoute("/mobile/product/isrebatepproductdel", (req, u) -> {
            JSONObject r = own(req, u, req.id("pid"), true);
            if (r == null) return Req.fail("no such resale of yours");
            req.store.table("products").remove(r.getLong("id"));
            return Req.ok(null);
        });
        s.userRoute("/mobile/product/isrebatepproductupdate", ProductRoutes::editResale);
        s.userRoute("/mobile/product/addshopcar/", ProductRoutes::addToCart);
    }

    private static Object add(Req req, JSONObject u) {
        if (req.str("proName", "").trim().isEmpty() || Req.number(req.str("proPrice")) == null) return Req.fail("name and price are needed");
        JSONObject p = new JSONObject();
        for (String k : FIELDS) p.put(k, req.str(k, ""));
        if (Req.number(p.getString("rebatePrice")) == null) p.put("rebatePrice", "0");
        p.put("proFeature", req.str("productFeature", ""));
        place(req, p);
        p.put("createdUser", u.getLongValue("id"));
        p.put("status", true);
        p.put("isundercarriage", true);
        p.put("readCount", 0);
        p.put("oldProId", 0L);
        req.store.insert("products", p);
        PlaceRoutes.setImages(req.store, p.getLongValue("id"), req.str("file"));
        return Req.ok(p.getLong("id"));
    }

    /** A product from a shop's link (proUrl; source 0 Taobao, 1 Tmall) at the place sent, named after the link's item id. */
    private static Object importProduct(Req req, JSONObject u) {
        String url = req.str("proUrl", "").trim();
        Matcher item = Pattern.compile("[?&]id=(\\d+)").matcher(url);
        req.params.put("proName", (req.num("source", 0) == 1 ? "天猫商品" : "淘宝商品") + (item.find() ? item.group(1) : url));
        req.params.put("proPrice", "0");
        req.params.put("proDescribe", url);
        return add(req, u);
    }

    private static Object edit(Req req, JSONObject u) {
        JSONObject p = own(req, u, req.id("id"), false);
        if (p == null) return Req.fail("no such product of yours");
        if (req.str("proName") != null && req.str("proName").trim().isEmpty() || req.str("proPrice") != null && Req.number(req.str("proPrice")) == null)
            return Req.fail("name and price are needed");
        for (String k : FIELDS) if (req.str(k) != null) p.put(k, req.str(k));
        if (req.str("productFeature") != null) p.put("proFeature", req.str("productFeature"));
        if (req.str("framId") != null) place(req, p);
        if (req.str("file") != null) PlaceRoutes.setImages(req.store, p.getLongValue("id"), req.str("file"));
        return Req.ok(p.getLong("id"));
    }

    /** Deletes my product with its pictures and the resales of it. */
    private static Object delete(Req req, JSONObject u) {
        JSONObject p = own(req, u, req.id("pid"), false);
        if (p == null) return Req.fail("no such product of yours");
        long pid = p.getLongValue("id");
        req.store.table("products").values().removeIf(r -> r.getLongValue("id") == pid || r.getLongValue("oldProId") == pid);
        PlaceRoutes.setImages(req.store, pid, null);
        return Req.ok(null);
    }

    /** Detail; each call counts a read. */
    private static Object detail(Req req) {
        JSONObject p = req.store.get("products", req.id("id"));
        if (p == null) return Req.fail("no such product");
        p.put("readCount", p.getIntValue("readCount") + 1);
        return Req.ok(view(req, p));
    }

    /** The shop (ismy 0: what is on the shelf, by type, place and name, nearest first) or my own products (ismy 1). */
    private static Object list(Req req) {
        JSONObject u = req.user();
        boolean mine = req.num("ismy", 0) == 1;
        if (mine && u == null) return Req.notLoggedIn();
        int type = req.num("type", 0);
        long fid = req.id("framId");
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject p : req.store.list("products")) {
            JSONObject v = view(req, p);
            long place = v.getLongValue("framId");
            if (mine ? p.getLongValue("oldProId") != 0 || p.getLongValue("createdUser") != u.getLongValue("id") : !v.getBooleanValue("isundercarriage")) continue;
            if (type == 1 && place != 0 || type == 2 && place == 0 || fid > 0 && place != fid) continue;
            if (matches(v, req.str("proName"))) views.add(v);
        }
        if (mine) Collections.reverse(views);
        else views.sort(PlaceRoutes.NEAREST);
        return Req.ok(req.page(views, 10));
    }

    /** Others' products on the shelf that offer a share to resellers (old "ftype": 1 of a place, 2 personal). */
    private static Object rebateList(Req req) {
        JSONObject u = req.user();
        int ftype = req.num("ftype", 0);
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject p : req.store.find("products", p -> p.getLongValue("oldProId") == 0 && p.getBooleanValue("isundercarriage"))) {
            BigDecimal rebate = Req.number(p.getString("rebatePrice"));
            if (rebate == null || rebate.signum() <= 0 || u != null && p.getLongValue("createdUser") == u.getLongValue("id")) continue;
            if (ftype == 1 && p.getLongValue("framId") == 0 || ftype == 2 && p.getLongValue("framId") != 0) continue;
            if (matches(p, req.str("proName"))) views.add(view(req, p));
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    private static Object myRebateList(Req req, JSONObject u) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject r : req.store.find("products", r -> r.getLongValue("oldProId") != 0 && r.getLongValue("createdUser") == u.getLongValue("id"))) {
            JSONObject v = view(req, r);
            if (matches(v, req.str("proName"))) views.add(v);
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    /** Resells the product "pid" of another seller, once per reseller; the resale has no place until it is edited. */
    private static Object resell(Req req, JSONObject u) {
        long pid = req.id("pid"), uid = u.getLongValue("id");
        JSONObject p = req.store.get("products", pid);
        if (p == null || p.getLongValue("oldProId") != 0 || p.getLongValue("createdUser") == uid) return Req.fail("no such product of another seller");
        if (req.store.first("products", r -> r.getLongValue("oldProId") == pid && r.getLongValue("createdUser") == uid) != null)
            return Req.fail("already resold");
        JSONObject r = new JSONObject();
        r.put("createdUser", uid);
        r.put("oldProId", pid);
        r.put("framId", 0L);
        r.put("framName", null);
        for (String k : new String[]{"lon", "lat", "city"}) r.put(k, req.str(k, ""));
        r.put("readCount", 0);
        return Req.ok(req.store.insert("products", r).getLong("id"));
    }

    private static Object editResale(Req req, JSONObject u) {
        JSONObject r = own(req, u, req.id("id"), true);
        if (r == null) return Req.fail("no such resale of yours");
        place(req, r);
        for (String k : new String[]{"lon", "lat", "city"}) if (req.str(k) != null) r.put(k, req.str(k));
        return Req.ok(r.getLong("id"));
    }

    /** Path /mobile/product/addshopcar/{id}: one more of the product (on the shelf) in my cart. */
    private static Object addToCart(Req req, JSONObject u) {
        long pid;
        try {
            pid = Long.parseLong(req.path.substring(req.path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return Req.fail("no such product");
        }
        JSONObject p = req.store.get("products", pid);
        if (p == null || !view(req, p).getBooleanValue("isundercarriage")) return Req.fail("no such product on the shelf");
        long uid = u.getLongValue("id");
        JSONObject c = req.store.first("carts", r -> r.getLongValue("uid") == uid && r.getLongValue("proId") == pid);
        if (c == null) {
            c = new JSONObject();
            c.put("uid", uid);
            c.put("proId", pid);
            c.put("dgproId", p.getLongValue("oldProId"));
            c.put("sellQuan", 0);
            req.store.insert("carts", c);
        }
        c.put("sellQuan", c.getIntValue("sellQuan") + 1);
        return Req.ok(c.getLong("id"));
    }

    /** Sets the record's place from framId/framName (none when framId is missing or 0). */
    private static void place(Req req, JSONObject p) {
        long fid = Math.max(0, req.id("framId"));
        p.put("framId", fid);
        p.put("framName", fid == 0 ? null : req.str("framName"));
    }

    private static JSONObject own(Req req, JSONObject u, long id, boolean resale) {
        JSONObject p = req.store.get("products", id);
        return p != null && p.getLongValue("createdUser") == u.getLongValue("id") && (p.getLongValue("oldProId") != 0) == resale ? p : null;
    }

    private static boolean matches(JSONObject p, String keyword) {
        return keyword == null || keyword.trim().isEmpty() || String.valueOf(p.getString("proName")).contains(keyword.trim());
    }

    /** The product as the screens read it: a resale shows the original's product with its own seller, place and reads. */
    static JSONObject view(Req req, JSONObject p) {
        long old = p.getLongValue("oldProId");
        JSONObject v = new JSONObject(true);
        v.putAll(old == 0 ? p : req.store.get("products", old));
        for (String k : OWN) v.put(k, p.get(k));
        long uid = p.getLongValue("createdUser");
        JSONObject seller = req.store.get("users", uid);
        List<String> pictures = PlaceRoutes.imageIds(req.store, old == 0 ? p.getLongValue("id") : old);
        v.put("createdUser", seller == null ? "" : seller.getString("account"));
        v.put("username", seller == null ? "" : seller.getString("name"));
        v.put("pushAccount", v.get("createdUser"));
        v.put("pushUser", v.get("username"));
        v.put("ismy", req.user() != null && req.user().getLongValue("id") == uid);
        v.put("proSource", old == 0 ? 0 : 1);
        v.put("productFeature", v.get("proFeature"));
        v.put("userAvatar", seller == null ? 0L : seller.getLongValue("avatar"));
        v.put("proImg", pictures.isEmpty() ? "" : pictures.get(0));
        v.put("files", PlaceRoutes.files(pictures));
        v.put("distance", PlaceRoutes.distance(req, p));
        return v;
    }
}
