// Stand-in for the app's backend (its server can't be had): chat groups (rooms, live rooms) and their members.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * "groups": one chat room or live room (JimGroup) {groupName, groupAvatar (cover: an uploaded file id), groupDescribe,
 * lon, lat, city (where it was made or last edited), createdUser (owner's user id), createaccount, createusername and
 * groupUser (owner's account, name, name), groupState (reviewed: always true here), liveState (the owner is
 * broadcasting), vid (the stream of the last broadcast: rtsp://host:1935/createdUser_vid)}. Answers add id,
 * distance (metres from the caller's lon, lat), likeTotal (likes with the group's id as oid) and ismy (the caller made it).
 * "groupmembers" {gid, uid}: the maker and each user who joined. The IM stand-in relays a group's messages to them.
 * Only the owner may edit, delete or start and stop a broadcast.
 */
public class GroupRoutes {
    private static final String[] FIELDS = {"groupName", "groupAvatar", "groupDescribe", "lon", "lat", "city"};

    static void register(BackendServer s) {
        s.userRoute("/jim/addgroup", GroupRoutes::addGroup);
        s.route("/jim/getgrouplist", req -> list(req, null, 20));
        s.userRoute("/jim/joingroup", (req, u) -> {
            long gid = req.id("gid");
            if (req.store.get("groups", gid) == null) return Req.fail("no such group");
            join(req.store, gid, u.getLongValue("id"));
            return Req.ok(gid);
        });
        s.userRoute("/jim/getmygrouplist", (req, u) -> list(req, u.getString("id"), 10));
        s.route("/jim/getgroupbyid", req -> {
            JSONObject g = req.store.get("groups", req.id("gid"));
            return g == null ? Req.fail("no such group") : Req.ok(view(req, g));
        });
        s.userRoute("/jim/editgroup", (req, u) -> req.str("groupName", "").trim().isEmpty() ? Req.fail("groupName is needed")
                : owned(req, u, "id", g -> {
                    for (String k : FIELDS) if (req.str(k) != null) g.put(k, req.str(k));
                }));
        s.userRoute("/jim/delgroup", (req, u) -> owned(req, u, "gid", g -> {
            req.store.table("groups").remove(g.getLongValue("id"));
            req.store.table("groupmembers").values().removeIf(m -> m.getLongValue("gid") == g.getLongValue("id"));
        }));
        s.userRoute("/jim/startlivevideo", (req, u) -> owned(req, u, "gid", g -> {
            g.put("liveState", true);
            g.put("vid", req.str("vid"));
        }));
        s.userRoute("/jim/stoplivevideo", (req, u) -> owned(req, u, "gid", g -> g.put("liveState", false)));
    }

    /** Changes the group named by the key when the user owns it. */
    private static Object owned(Req req, JSONObject u, String key, Consumer<JSONObject> change) {
        JSONObject g = req.store.get("groups", req.id(key));
        if (g == null || !g.getString("createdUser").equals(u.getString("id"))) return Req.fail("not your group");
        change.accept(g);
        return Req.ok(g.getLongValue("id"));
    }

    private static Object addGroup(Req req, JSONObject u) {
        if (req.str("groupName", "").trim().isEmpty()) return Req.fail("groupName is needed");
        JSONObject g = new JSONObject(true);
        for (String k : FIELDS) g.put(k, req.str(k, ""));
        g.put("createdUser", u.getString("id"));
        g.put("createaccount", u.getString("account"));
        g.put("createusername", u.getString("name"));
        g.put("groupUser", u.getString("name"));
        g.put("groupState", true);
        g.put("liveState", false);
        long gid = req.store.insert("groups", g).getLongValue("id");
        join(req.store, gid, u.getLongValue("id"));
        return Req.ok(gid);
    }

    /** The owner's groups as made, or all groups nearest to lon, lat first; only those whose name holds the keyword "groupName" (when sent). */
    private static Object list(Req req, String owner, int limit) {
        String keyword = req.str("groupName", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : req.store.find("groups", g -> g.getString("groupName").contains(keyword)
                && (owner == null || owner.equals(g.getString("createdUser"))))) out.add(view(req, g));
        if (owner == null) out.sort(PlaceRoutes.NEAREST);
        return Req.ok(req.page(out, limit));
    }

    private static JSONObject view(Req req, JSONObject g) {
        JSONObject v = (JSONObject) g.clone();
        v.put("distance", PlaceRoutes.distance(req, g));
        v.put("likeTotal", String.valueOf(req.store.find("likes", l -> l.getLongValue("oid") == g.getLongValue("id")).size()));
        JSONObject u = req.user();
        v.put("ismy", u != null && u.getString("id").equals(g.getString("createdUser")));
        return v;
    }

    static void join(Store store, long gid, long uid) {
        if (!membersOf(store, gid).contains(uid)) {
            JSONObject m = new JSONObject();
            m.put("gid", gid);
            m.put("uid", uid);
            store.insert("groupmembers", m);
        }
    }

    static List<Long> membersOf(Store store, long gid) {
        List<Long> out = new ArrayList<>();
        for (JSONObject m : store.find("groupmembers", m -> m.getLongValue("gid") == gid)) out.add(m.getLongValue("uid"));
        return out;
    }

    static List<Long> groupsOf(Store store, long uid) {
        List<Long> out = new ArrayList<>();
        for (JSONObject m : store.find("groupmembers", m -> m.getLongValue("uid") == uid)) out.add(m.getLongValue("gid"));
        return out;
    }
}
