// Stand-in for the app's backend (its server can't be had): one request with its merged parameters.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Query string, form, JSON and multipart fields merged in {@link #params}; uploaded files in {@link #files}. */
public class Req {
    public final String path;
    public final String token;
    public final Store store;
    public final JSONObject params = new JSONObject();
    public final Map<String, byte[]> files = new HashMap<>();

    Req(String path, String token, Store store) {
        this.path = path;
        this.token = token;
        this.store = store;
    }

    public String str(String key) {
        return params.getString(key);
    }

    public String str(String key, String def) {
        String v = params.getString(key);
        return v == null ? def : v;
    }

    public int num(String key, int def) {
        try {
            return Integer.parseInt(params.getString(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public long id(String key) {
        return toId(params.getString(key));
    }

    /** The text as an id, or -1. */
    public static long toId(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** The text as a number (a price, an amount, a position), or null. */
    public static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** The user of the token header, or null. */
    public JSONObject user() {
        return store.userByToken(token);
    }

    /** The user of "uid": "0" or "" = the current user, else by id or by account (answers give a creator as his account); or null. */
    public JSONObject userByUid() {
        if ("0".equals(str("uid")) || "".equals(str("uid"))) return user();
        JSONObject u = store.get("users", id("uid"));
        return u != null ? u : store.userByAccount(str("uid"));
    }

    /** One page of the list by "page" (from 1) and "limit"; the whole list when no page is sent. */
    public List<JSONObject> page(List<JSONObject> list, int defLimit) {
        if (str("page") == null) return list;
        int limit = Math.max(1, num("limit", defLimit));
        int from = Math.max(0, (num("page", 1) - 1) * limit);
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    public static JSONObject ok(Object data) {
        JSONObject a = new JSONObject(true);
        a.put("code", "200");
        a.put("data", data);
        return a;
    }

    public static JSONObject fail(String msg) {
        JSONObject a = new JSONObject(true);
        a.put("code", "100");
        a.put("msg", msg);
        return a;
    }

    public static JSONObject notLoggedIn() {
        return fail("not logged in");
    }
}
