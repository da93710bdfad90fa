// Stand-in for the app's backend (its server can't be had): places ("farms"), their pictures, likes and comments.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places: framType 0 is a scenic spot, any other a shop. The old publish form sends framType; the new one
 * (FarmCreadActivity) sends none, and all its categories are shop kinds (those the home tiles list as
 * shops), so a place without framType is a shop. List "type" 0 = scenic spots, -1 = shops. Distances are
 * metres from the lon/lat sent. Recommended cities are the cities of the places held, most places first, each at the
 * mean position of its places.
 */
public class PlaceRoutes {
    private static final String[] FIELDS = {"framName", "mobile", "general", "address", "framTypename", "framSmalltypename", "lon", "lat", "city"};
    private static final String[] SEARCHED = {"framName", "city", "address", "framTypename", "framSmalltypename"};
    /** Views (with "distance" as {@link #distance} gives it) nearest first. */
    static final Comparator<JSONObject> NEAREST = Comparator.comparingDouble(v -> Double.parseDouble(v.getString("distance")));

    static void register(BackendServer s) {
        s.route("/mobile/farmdata", PlaceRoutes::farmList);
        s.route("/mobile/farm/getrecommendfarmlist", PlaceRoutes::recommendList);
        s.userRoute("/mobile/farm/getmyfarmlist", PlaceRoutes::myFarmList);
        s.route("/mobile/getfarmlisnyuid", PlaceRoutes::userFarmList);
        s.userRoute("/mobile/farmadd", PlaceRoutes::addFarm);
        s.route("/mobile/editfarm", PlaceRoutes::editFarm);
        s.route("/mobile/getfarmbyid", PlaceRoutes::getFarm);
        s.route("/mobile/farmdel", PlaceRoutes::delFarm);
        s.route("/mobile/getsourceimg", req -> Req.ok(images(req.store, req.id("eid"))));
        s.userRoute("/mobile/delimg", PlaceRoutes::delImg);
        s.userRoute("/mobile/farm/supplementfarmimg", PlaceRoutes::supplementImg);
        s.route("/mobile/farm/cheackfarmhaveproduct", req -> {
            long fid = req.id("fid");
            return req.store.first("products", p -> p.getLongValue("framId") == fid) == null ? Req.fail("no products") : Req.ok(null);
        });
        s.userRoute("/mobile/fansforessay", (req, u) -> like(req, u, false));
        s.userRoute("/mobile/likeOpertion", (req, u) -> like(req, u, true));
        s.userRoute("/mobile/addessaycomments", PlaceRoutes::addComment);
        s.route("/mobile/getcommentsbyid", PlaceRoutes::comments);
        s.userRoute("/mobile/getleavemsgtotal", PlaceRoutes::leaveMsgTotal);
        s.route("/mobile/city/recommendcity", PlaceRoutes::cities);
    }

    private static Object addFarm(Req req, JSONObject u) {
        JSONObject f = new JSONObject();
        for (String k : FIELDS) f.put(k, req.str(k, ""));
        f.put("framType", req.str("framType") != null ? req.num("framType", 0) : 1);
        f.put("createdUser", u.getLongValue("id"));
        f.put("readTotal", 0);
        f.put("likeTotal", 0);
        f.put("recommendStatus", false);
        f.put("isaudited", true);
        req.store.insert("farms", f);
        setImages(req.store, f.getLongValue("id"), req.str("file"));
        return Req.ok(f.getLong("id"));
    }

    private static Object editFarm(Req req) {
        JSONObject f = own(req, req.id("id"));
        if (f == null) return Req.fail("no such place of yours");
        for (String k : FIELDS) if (req.str(k) != null) f.put(k, req.str(k));
        if (req.str("framType") != null) f.put("framType", req.num("framType", 0));
        if (req.str("file") != null) setImages(req.store, f.getLongValue("id"), req.str("file"));
        return Req.ok(f.getLong("id"));
    }

    private static Object delFarm(Req req) {
        JSONObject f = own(req, req.id("fid"));
        if (f == null) return Req.fail("no such place of yours");
        req.store.table("farms").remove(f.getLong("id"));
        setImages(req.store, f.getLongValue("id"), null);
        return Req.ok(null);
    }

    /** Detail; each call counts a read and, for a logged-in user, a visit. */
    private static Object getFarm(Req req) {
        JSONObject f = req.store.get("farms", req.id("fid"));
        if (f == null) return Req.fail("no such place");
        f.put("readTotal", f.getIntValue("readTotal") + 1);
        JSONObject u = req.user();
        if (u != null) {
            long uid = u.getLongValue("id"), fid = f.getLongValue("id");
            req.store.table("visits").values().removeIf(v -> v.getLongValue("uid") == uid && v.getLongValue("farmId") == fid);
            JSONObject visit = new JSONObject();
            visit.put("uid", uid);
            visit.put("farmId", fid);
            req.store.insert("visits", visit);
        }
        return Req.ok(view(req, f, true));
    }

    /** Nearby list: type filter, keyword (framName) over name/city/address/category, old "city" and "ismy". */
    private static Object farmList(Req req) {
        JSONObject u = req.user();
        boolean mine = req.num("ismy", 0) == 1;
        if (mine && u == null) return Req.notLoggedIn();
        int type = req.num("type", 0);
        String city = req.str("city", "");
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject f : req.store.list("farms")) {
            int ft = f.getIntValue("framType");
            if (type == 0 ? ft != 0 : type < 0 ? ft == 0 : ft != type) continue;
            if (mine && f.getLongValue("createdUser") != u.getLongValue("id")) continue;
            if (!city.isEmpty() && !f.getString("city").contains(city)) continue;
            if (matches(f, req.str("framName"))) views.add(view(req, f, false));
        }
        views.sort(NEAREST);
        return Req.ok(req.page(views, 20));
    }

    /** type 2: the places the user opened, last first; else all, recommended and most read first. */
    private static Object recommendList(Req req) {
        List<JSONObject> farms = new ArrayList<>();
        if (req.num("type", 0) == 2) {
            JSONObject u = req.user();
            if (u != null) {
                long uid = u.getLongValue("id");
                for (JSONObject v : req.store.find("visits", v -> v.getLongValue("uid") == uid)) {
                    JSONObject f = req.store.get("farms", v.getLongValue("farmId"));
                    if (f != null) farms.add(f);
                }
                Collections.reverse(farms);
            }
        } else {
            farms = req.store.list("farms");
            farms.sort(Comparator.comparing((JSONObject f) -> !f.getBooleanValue("recommendStatus"))
                    .thenComparing(f -> -f.getIntValue("readTotal")));
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject f : farms) if (matches(f, req.str("framName"))) views.add(view(req, f, false));
        return Req.ok(req.page(views, 12));
    }

    private static Object myFarmList(Req req, JSONObject u) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject f : req.store.find("farms", f -> f.getLongValue("createdUser") == u.getLongValue("id")))
            if (matches(f, req.str("framName"))) views.add(view(req, f, false));
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    private static Object userFarmList(Req req) {
        JSONObject u = req.userByUid();
        if (u == null) return Req.fail("no such user");
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject f : req.store.find("farms", f -> f.getLongValue("createdUser") == u.getLongValue("id")))
            views.add(view(req, f, false));
        return Req.ok(views);
    }

    private static Object supplementImg(Req req, JSONObject u) {
        long fid = req.id("fid"), img = req.id("imgid");
        if (req.store.get("farms", fid) == null || !req.store.files.containsKey(img)) return Req.fail("no such place or picture");
        addImage(req.store, fid, img);
        return Req.ok(null);
    }

    private static Object delImg(Req req, JSONObject u) {
        long img = req.id("imgid");
        req.store.table("images").values().removeIf(i -> i.getLongValue("fileId") == img);
        req.store.files.remove(img);
        return Req.ok(null);
    }

    /**
     * Like: type 1 a place (likeTotal), 2 an essay (likeCount). The old likeOperation toggles (its screen
     * sends like and unlike alike); the new fansforessay adds one each time to a place, as its screen counts,
     * and keeps one like per user on an essay (a second one changes nothing).
     */
    private static Object like(Req req, JSONObject u, boolean toggle) {
        int type = req.num("type", 1);
        long oid = req.id("oid"), uid = u.getLongValue("id");
        String table = type == 1 ? "farms" : "essays", count = type == 1 ? "likeTotal" : "likeCount";
        JSONObject o = req.store.get(table, oid);
        if (o == null) return Req.fail("no such object");
        boolean once = !toggle && type == 2 && req.store.first("likes", l -> l.getLongValue("oid") == oid && l.getLongValue("uid") == uid) != null;
        boolean liked = toggle && req.store.table("likes").values().removeIf(l -> l.getLongValue("oid") == oid && l.getLongValue("uid") == uid);
        if (!liked && !once) {
            JSONObject l = new JSONObject();
            l.put("type", type);
            l.put("oid", oid);
            l.put("uid", uid);
            req.store.insert("likes", l);
        }
        if (!once) o.put(count, o.getIntValue(count) + (liked ? -1 : 1));
        JSONObject data = new JSONObject();
        data.put("isLike", liked ? 0 : 1);
        data.put(count, o.getIntValue(count));
        return Req.ok(data);
    }

    private static Object addComment(Req req, JSONObject u) {
        String content = req.str("commentsContent", "");
        if (content.isEmpty()) return Req.fail("empty comment");
        return Req.ok(comment(req.store, req.id("objectId"), req.str("parentId", "0"), req.num("commentsType", 0), content, u.getLongValue("id")).getLong("id"));
    }

    /** Keeps a comment on an object (a place, an essay, a task's submission), as getcommentsbyid lists them. */
    static JSONObject comment(Store store, long objectId, String parentId, int type, String content, long uid) {
        JSONObject c = new JSONObject();
        c.put("objectId", objectId);
        c.put("parentId", parentId);
        c.put("commentsType", type);
        c.put("commentsContent", content);
        c.put("createdUser", uid);
        return store.insert("comments", c);
    }

    /** Comments of an object, newest first; a product's include those written (type 3) on the orders that hold it. */
    private static Object comments(Req req) {
        long eid = req.id("eid");
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject c : req.store.find("comments", c -> c.getLongValue("objectId") == eid || c.getIntValue("commentsType") == 3
                && req.store.first("orderdetails", d -> d.getLongValue("orderId") == c.getLongValue("objectId") && d.getLongValue("proId") == eid) != null)) {
            JSONObject author = req.store.get("users", c.getLongValue("createdUser"));
            JSONObject v = new JSONObject(true);
            v.put("id", c.get("id"));
            v.put("userName", author == null ? "" : author.getString("name"));
            v.put("userAvatar", author == null ? 0L : author.getLongValue("avatar"));
            v.put("commentsContent", c.get("commentsContent"));
            v.put("createdTime", c.get("createdTime"));
            views.add(v);
        }
        Collections.reverse(views);
        return Req.ok(req.page(views, 10));
    }

    /** Comments others left on my places and essays. */
    private static Object leaveMsgTotal(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        int total = 0;
        for (JSONObject c : req.store.list("comments")) {
            long oid = c.getLongValue("objectId");
            JSONObject o = req.store.get("farms", oid);
            if (o == null) o = req.store.get("essays", oid);
            if (o != null && o.getLongValue("createdUser") == uid && c.getLongValue("createdUser") != uid) total++;
        }
        return Req.ok(total);
    }

    /** [{cityCnname, lon, lat}] */
    private static Object cities(Req req) {
        Map<String, List<JSONObject>> byCity = new LinkedHashMap<>();
        for (JSONObject f : req.store.list("farms"))
            if (!f.getString("city").isEmpty() && Req.number(f.getString("lon")) != null && Req.number(f.getString("lat")) != null)
                byCity.computeIfAbsent(f.getString("city"), c -> new ArrayList<>()).add(f);
        List<JSONObject> cities = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : byCity.entrySet()) {
            JSONObject c = new JSONObject(true);
            c.put("cityCnname", e.getKey());
            for (String k : new String[]{"lon", "lat"})
                c.put(k, String.valueOf(e.getValue().stream().mapToDouble(f -> Double.parseDouble(f.getString(k))).average().orElse(0)));
            c.put("places", e.getValue().size());
            cities.add(c);
        }
        cities.sort(Comparator.comparingInt(c -> -c.getIntValue("places")));
        return Req.ok(cities);
    }

    private static JSONObject own(Req req, long fid) {
        JSONObject u = req.user(), f = req.store.get("farms", fid);
        return u != null && f != null && f.getLongValue("createdUser") == u.getLongValue("id") ? f : null;
    }

    private static boolean matches(JSONObject f, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        for (String k : SEARCHED) if (f.getString(k) != null && f.getString(k).contains(keyword.trim())) return true;
        return false;
    }

    /** The place as the lists and the detail read it: the detail's files are "id1,id2," (as products give them), a list's the first id. */
    static JSONObject view(Req req, JSONObject f, boolean detail) {
        JSONObject v = new JSONObject(true);
        v.putAll(f);
        long uid = f.getLongValue("createdUser"), fid = f.getLongValue("id");
        JSONObject owner = req.store.get("users", uid), me = req.user();
        List<String> ids = imageIds(req.store, fid);
        String first = ids.isEmpty() ? "" : ids.get(0);
        v.put("files", detail ? files(ids) : first);
        v.put("farmImg", first);
        v.put("createdUser", String.valueOf(uid));
        v.put("userid", uid);
        v.put("username", owner == null ? "" : owner.getString("name"));
        v.put("account", owner == null ? "" : owner.getString("account"));
        v.put("userAvatar", owner == null ? 0L : owner.getLongValue("avatar"));
        v.put("ismy", me != null && me.getLongValue("id") == uid);
        v.put("isLike", me != null && req.store.first("likes", l -> l.getLongValue("oid") == fid && l.getLongValue("uid") == me.getLongValue("id")) != null ? 1 : 0);
        v.put("distance", distance(req, f));
        return v;
    }

    /** Picture ids as the forms append to them: "id1,id2,". */
    static String files(List<String> ids) {
        StringBuilder files = new StringBuilder();
        for (String id : ids) files.append(id).append(',');
        return files.toString();
    }

    /** Metres from the lon/lat sent to the record's lon/lat, rounded, as the answers give it ("0" when a position is missing). */
    static String distance(Req req, JSONObject f) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(req.str("lat"))), lon1 = Double.parseDouble(req.str("lon"));
            double lat2 = Math.toRadians(Double.parseDouble(f.getString("lat"))), lon2 = Double.parseDouble(f.getString("lon"));
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
        } catch (Exception e) {
            return "0";
        }
    }

    /** Pictures of an object: [{id (file id), object_id}]. */
    static List<JSONObject> images(Store store, long oid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : store.find("images", i -> i.getLongValue("objectId") == oid)) {
            JSONObject v = new JSONObject(true);
            v.put("id", i.getLongValue("fileId"));
            v.put("object_id", oid);
            out.add(v);
        }
        return out;
    }

    /** The file ids of an object's pictures, in the order they were set. */
    static List<String> imageIds(Store store, long oid) {
        List<String> ids = new ArrayList<>();
        for (JSONObject i : images(store, oid)) ids.add(i.getString("id"));
        return ids;
    }

    static void addImage(Store store, long oid, long fileId) {
        JSONObject i = new JSONObject();
        i.put("objectId", oid);
        i.put("fileId", fileId);
        store.insert("images", i);
    }

    /** Replaces the object's pictures by the ids in "id1,id2,". */
    static void setImages(Store store, long oid, String files) {
        store.table("images").values().removeIf(i -> i.getLongValue("objectId") == oid);
        if (files == null) return;
        for (String id : files.split(","))
            if (id.trim().matches("\\d+")) addImage(store, oid, Long.parseLong(id.trim()));
    }
}
