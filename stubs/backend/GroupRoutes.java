// Stand-in for the app's backend (its server can't be had): chat groups (rooms) and their members.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "groups" {groupName, groupAvatar, groupDescribe, lon, lat, createdUser, createaccount, createusername, groupState,
 * liveState};
 * "groupmembers" {gid, uid}: the maker and each user who joined. The IM stand-in relays a group's messages to them.
 */
public class GroupRoutes {
    private static final String[] FIELDS = {"groupName", "groupAvatar", "groupDescribe", "lon", "lat"};

    static void register(BackendServer s) {
        s.userRoute("/jim/addgroup", GroupRoutes::addGroup);
        s.route("/jim/getgrouplist", GroupRoutes::list);
        s.userRoute("/jim/joingroup", (req, u) -> {
            long gid = req.id("gid");
            if (req.store.get("groups", gid) == null) return Req.fail("no such group");
            join(req.store, gid, u.getLongValue("id"));
            return Req.ok(gid);
        });
    }

    private static Object addGroup(Req req, JSONObject u) {
        if (req.str("groupName", "").trim().isEmpty()) return Req.fail("groupName is needed");
        JSONObject g = new JSONObject(true);
        for (String k : FIELDS) g.put(k, req.str(k, ""));
        g.put("createdUser", u.getString("id"));
        g.put("createaccount", u.getString("account"));
        g.put("createusername", u.getString("name"));
        g.put("groupState", true);
        g.put("liveState", false);
        long gid = req.store.insert("groups", g).getLongValue("id");
        join(req.store, gid, u.getLongValue("id"));
        return Req.ok(gid);
    }

    /** The groups whose name holds the keyword "groupName" (when sent), nearest to lon, lat first; distance in metres. */
    private static Object list(Req req) {
        String keyword = req.str("groupName", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : req.store.find("groups", g -> g.getString("groupName").contains(keyword))) {
            JSONObject v = (JSONObject) g.clone();
            v.put("distance", String.valueOf(Math.round(PlaceRoutes.distance(req, g))));
            out.add(v);
        }
        out.sort(Comparator.comparingDouble(v -> Double.parseDouble(v.getString("distance"))));
        return Req.ok(req.page(out, 20));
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
