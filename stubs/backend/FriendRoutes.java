// Stand-in for the app's backend (its server can't be had): friends, strangers, unread counts, user search, sensitive words.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "friends" links {uid, fid, added, wrote, offlinetotal, lastTime}, one per user and other user (removefriend takes the
 * link's id, the "id" of a row of the lists): the friends of a user are those he added or wrote to, his strangers
 * those who only wrote to him. offlinetotal (in a row both as offlinemsgtotal, as the lists of the tabs read it, and
 * as offlinetotal, as the older tab's FriendView reads it) is what the other's app
 * counted as sent while he was offline, until he opens the chat; lastTime is the last contact.
 * "sensitivewords" {word}; "violations" {uid, content}: texts in which the app found one.
 */
public class FriendRoutes {

    static void register(BackendServer s) {
        s.userRoute("/mobile/getfriendbyuid", (req, u) -> list(req, u, true));
        s.userRoute("/mobile/getstrangerlist", (req, u) -> list(req, u, false));
        s.userRoute("/mobile/user/seachbyaccornice", (req, u) -> {
            String val = req.str("val", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : req.store.find("users", o -> o.getString("account").contains(val) || o.getString("name").contains(val))) {
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"id", "account", "name", "avatar", "city"}) row.put(k, o.get(k));
                rows.add(row);
            }
            return Req.ok(rows);
        });
        s.userRoute("/mobile/addFriend", (req, u) -> {
            JSONObject other = req.store.get("users", req.id("uid"));
            if (other == null || other == u) return Req.fail("no such user");
            link(req.store, u.getLongValue("id"), other.getLongValue("id")).put("added", true);
            return Req.ok(null);
        });
        s.userRoute("/mobile/removefriend", (req, u) -> {
            JSONObject l = req.store.get("friends", req.id("fid"));
            if (l == null || l.getLongValue("uid") != u.getLongValue("id")) return Req.fail("no such friend");
            req.store.table("friends").remove(l.getLongValue("id"));
            return Req.ok(null);
        });
        s.userRoute("/mobile/setUserFriendOfflineTotal", (req, u) -> {
            JSONObject other = req.store.userByAccount(req.str("account"));
            if (other == null) return Req.fail("no such user");
            link(req.store, other.getLongValue("id"), u.getLongValue("id")).put("offlinetotal", req.num("offlinetotal", 0));
            return Req.ok(null);
        });
        s.userRoute("/mobile/initUserFriendOfflineTotal", (req, u) -> {
            JSONObject other = req.store.userByAccount(req.str("account"));
            JSONObject l = other == null ? null : find(req.store, u.getLongValue("id"), other.getLongValue("id"));
            if (l != null) {
                l.put("offlinetotal", 0);
                l.put("lastTime", System.currentTimeMillis());
            }
            return Req.ok(null);
        });
        s.route("/mobile/getAllSensitiveWord", req -> {
            List<String> words = new ArrayList<>();
            for (JSONObject w : req.store.list("sensitivewords")) words.add(w.getString("word"));
            return Req.ok(words);
        });
        s.userRoute("/mobile/writeViolateOperation", (req, u) -> {
            JSONObject v = new JSONObject();
            v.put("uid", u.getLongValue("id"));
            v.put("content", req.str("content", ""));
            return Req.ok(req.store.insert("violations", v).getLong("id"));
        });
    }

    /** A private message from one user to another: the sender wrote to a friend, the receiver has a contact. */
    static void wrote(Store store, long from, long to) {
        long now = System.currentTimeMillis();
        JSONObject out = link(store, from, to);
        out.put("wrote", true);
        out.put("lastTime", now);
        link(store, to, from).put("lastTime", now);
    }

    private static JSONObject find(Store store, long uid, long fid) {
        return store.first("friends", l -> l.getLongValue("uid") == uid && l.getLongValue("fid") == fid);
    }

    private static JSONObject link(Store store, long uid, long fid) {
        JSONObject l = find(store, uid, fid);
        if (l != null) return l;
        l = new JSONObject();
        l.put("uid", uid);
        l.put("fid", fid);
        l.put("offlinetotal", 0);
        l.put("lastTime", System.currentTimeMillis());
        return store.insert("friends", l);
    }

    /** The user's links to his friends (he added them or wrote to them) or, friends false, to his strangers. */
    static List<JSONObject> links(Store store, long uid, boolean friends) {
        return store.find("friends", l -> l.getLongValue("uid") == uid && (l.getBooleanValue("added") || l.getBooleanValue("wrote")) == friends);
    }

    /** The user's friends or strangers whose name or account holds the keyword, last contact first. */
    private static Object list(Req req, JSONObject u, boolean friends) {
        String keyword = req.str("keyword", "");
        List<JSONObject> links = links(req.store, u.getLongValue("id"), friends);
        links.sort((a, b) -> Long.compare(b.getLongValue("lastTime"), a.getLongValue("lastTime")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : links) {
            JSONObject o = req.store.get("users", l.getLongValue("fid"));
            if (o == null || !(o.getString("name").contains(keyword) || o.getString("account").contains(keyword))) continue;
            JSONObject row = new JSONObject(true);
            row.put("id", l.getLongValue("id"));
            row.put("friendId", o.getLongValue("id"));
            row.put("friendAccount", o.getString("account"));
            row.put("friendName", o.getString("name"));
            row.put("friendAvatar", o.getLongValue("avatar"));
            row.put("sex", o.getIntValue("sex") == 1 ? "男" : o.getIntValue("sex") == 2 ? "女" : "");
            row.put("timeDes", timeDes(l.getLongValue("lastTime")));
            row.put("offlinemsgtotal", l.getIntValue("offlinetotal"));
            row.put("offlinetotal", l.getIntValue("offlinetotal"));
            rows.add(row);
        }
        return Req.ok(req.page(rows, 10));
    }

    private static String timeDes(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        return minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
    }
}
