// Stand-in for the app's backend (its server can't be had): posts ("essays") with their pictures or video.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Essays: content, contentType (0 pictures, 1 video), files (the "images" table, as a place's pictures), farmId
 * (0 = no place), watchtype (0 everyone, else only its author may see it), readCount (a read per detail call),
 * likeCount. Likes and comments go through PlaceRoutes' routes. Feed "type": 0 the user's own and their
 * friends' (the "friends" links he added or wrote to, as the friend lists count them), 1 the user's own, 2 all;
 * "createdUser" is an author's id or account, or a keyword of the content or the author's name. Lists are newest
 * first. Answers give the author (createdUser) as his account, which the screens hand to the chat.
 */
public class EssayRoutes {

    static void register(BackendServer s) {
        s.userRoute("/mobile/essay/essayadd", EssayRoutes::add);
        s.route("/mobile/essay/essaydata", EssayRoutes::feed);
        s.userRoute("/mobile/essay/myessaydata", (req, u) -> Req.ok(req.page(views(req, mine(req, u, req.str("content"))), 10)));
        s.userRoute("/mobile/essay/baseessayinfo", EssayRoutes::counts);
        s.route("/mobile/essay/getessaybyid", req -> {
            JSONObject e = read(req);
            return e == null ? Req.fail("no such essay") : Req.ok(view(req, e));
        });
        s.route("/mobile/essay/getvideoessaysbyid", req -> {
            JSONObject e = read(req);
            List<JSONObject> out = new ArrayList<>();
            if (e != null && e.getIntValue("contentType") == 1) out.add(view(req, e));
            return Req.ok(out);
        });
        // The stream address: no stream server here, so the video file as this server gives it back.
        s.route("/mobile/essay/getrtmpvideo", req -> req.store.files.containsKey(req.id("vid"))
                ? Req.ok("http://127.0.0.1:" + s.port() + "/downloadImage/" + req.id("vid")) : Req.fail("no such video"));
        s.userRoute("/mobile/essay/essaydel", EssayRoutes::delete);
    }

    /** content, watchtype, contentType, farmId and file "id1,id2,", as EssayPublishActivity sends them. */
    private static Object add(Req req, JSONObject u) {
        String content = req.str("content", "");
        if (content.isEmpty()) return Req.fail("empty content");
        JSONObject e = new JSONObject();
        e.put("content", content);
        e.put("contentType", req.num("contentType", 0));
        e.put("watchtype", req.num("watchtype", 0));
        e.put("farmId", Math.max(0, req.id("farmId")));
        e.put("createdUser", u.getLongValue("id"));
        e.put("readCount", 0);
        e.put("likeCount", 0);
        req.store.insert("essays", e);
        PlaceRoutes.setImages(req.store, e.getLongValue("id"), req.str("file"));
        return Req.ok(e.getLong("id"));
    }

    private static Object feed(Req req) {
        JSONObject u = req.user();
        int type = req.num("type", 2);
        if (type != 2 && u == null) return Req.notLoggedIn();
        List<Long> authors = new ArrayList<>();
        if (type != 2) authors.add(u.getLongValue("id"));
        if (type == 0)
            for (JSONObject f : FriendRoutes.links(req.store, u.getLongValue("id"), true)) authors.add(f.getLongValue("fid"));
        String key = req.str("createdUser", "").trim();
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject e : req.store.list("essays")) {
            JSONObject author = req.store.get("users", e.getLongValue("createdUser"));
            boolean matches = key.isEmpty() || key.equals(e.getString("createdUser")) || e.getString("content").contains(key)
                    || author != null && (key.equals(author.getString("account")) || author.getString("name").contains(key));
            if (visible(req, e) && matches && (type == 2 || authors.contains(e.getLongValue("createdUser")))) shown.add(e);
        }
        Collections.reverse(shown);
        return Req.ok(req.page(views(req, shown), 20));
    }

    /** "a,b,c,d": my essays, their reads, likes on them, comments on them. */
    private static Object counts(Req req, JSONObject u) {
        List<JSONObject> essays = mine(req, u, null);
        int reads = 0, likes = 0, comments = 0;
        for (JSONObject e : essays) {
            long id = e.getLongValue("id");
            reads += e.getIntValue("readCount");
            likes += req.store.find("likes", l -> l.getLongValue("oid") == id).size();
            comments += req.store.find("comments", c -> c.getLongValue("objectId") == id).size();
        }
        return Req.ok(essays.size() + "," + reads + "," + likes + "," + comments);
    }

    private static Object delete(Req req, JSONObject u) {
        long id = req.id("eid");
        JSONObject e = req.store.get("essays", id);
        if (e == null || e.getLongValue("createdUser") != u.getLongValue("id")) return Req.fail("no such essay of yours");
        req.store.table("essays").remove(id);
        PlaceRoutes.setImages(req.store, id, null);
        req.store.table("likes").values().removeIf(l -> l.getLongValue("oid") == id);
        req.store.table("comments").values().removeIf(c -> c.getLongValue("objectId") == id);
        return Req.ok(null);
    }

    /** The user's essays whose content holds the keyword, newest first. */
    private static List<JSONObject> mine(Req req, JSONObject u, String keyword) {
        List<JSONObject> out = req.store.find("essays", e -> e.getLongValue("createdUser") == u.getLongValue("id")
                && (keyword == null || e.getString("content").contains(keyword)));
        Collections.reverse(out);
        return out;
    }

    /** The essay "eid" if the caller may see it, its read counted. */
    private static JSONObject read(Req req) {
        JSONObject e = req.store.get("essays", req.id("eid"));
        if (e == null || !visible(req, e)) return null;
        e.put("readCount", e.getIntValue("readCount") + 1);
        return e;
    }

    private static boolean visible(Req req, JSONObject e) {
        JSONObject u = req.user();
        return e.getIntValue("watchtype") == 0 || u != null && u.getLongValue("id") == e.getLongValue("createdUser");
    }

    private static List<JSONObject> views(Req req, List<JSONObject> essays) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : essays) out.add(view(req, e));
        return out;
    }

    /** The essay as the screens read it: files "id1,id2" (a video's id alone), essayImg the first, the author's name and avatar. */
    private static JSONObject view(Req req, JSONObject e) {
        JSONObject v = new JSONObject(true);
        v.putAll(e);
        List<String> ids = PlaceRoutes.imageIds(req.store, e.getLongValue("id"));
        JSONObject author = req.store.get("users", e.getLongValue("createdUser"));
        v.put("files", String.join(",", ids));
        v.put("essayImg", ids.isEmpty() ? "" : ids.get(0));
        v.put("farmId", e.getString("farmId"));
        v.put("createdUser", author == null ? "" : author.getString("account"));
        v.put("userName", author == null ? "" : author.getString("name"));
        v.put("userAvatar", author == null ? 0L : author.getLongValue("avatar"));
        return v;
    }
}
