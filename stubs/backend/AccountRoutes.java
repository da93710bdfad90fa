// Stand-in for the app's backend (its server can't be had): accounts, login and the user's own data.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Register, login, SMS codes, password reset, WeChat/Alipay sign-in, user info, name/avatar/position. */
public class AccountRoutes {
    private static final Random RANDOM = new Random();

    static void register(BackendServer s) {
        s.route("/mobilelogin/register", AccountRoutes::registerUser);
        s.route("/mobilelogin/login", AccountRoutes::login);
        s.route("/mobilelogin/getmobilecode", AccountRoutes::getMobileCode);
        s.route("/mobilelogin/validmoblecode", AccountRoutes::validMobileCode);
        s.route("/mobilelogin/updateuserpwd", AccountRoutes::updateUserPwd);
        s.route("/mobilelogin/wxregisterlogin", req -> bindLogin(req, "openid"));
        s.route("/mobilelogin/zfbregisterlogin", req -> bindLogin(req, "zfbUid"));
        s.userRoute("/mobile/user/getloginuserinfo", (req, u) -> Req.ok(view(u)));
        s.route("/mobile/getUserinfobyUid", req -> {
            JSONObject u = req.userByUid();
            return u == null ? Req.fail("no such user") : Req.ok(view(u));
        });
        s.route("/mobile/getUserinfobyAccount", req -> {
            JSONObject u = req.store.userByAccount(req.str("acc"));
            return u == null ? Req.fail("no such user") : Req.ok(view(u));
        });
        s.userRoute("/mobile/user/baseuserinfo", AccountRoutes::baseUserInfo);
        s.userRoute("/mobile/user/upusername", (req, u) -> update(u, "name", req.str("uname")));
        s.userRoute("/mobile/user/upuserimg", (req, u) -> update(u, "avatar", req.id("imgid")));
        s.userRoute("/mobile/user/updateuserposition", (req, u) -> {
            u.put("lon", req.str("lon"));
            u.put("lat", req.str("lat"));
            u.put("city", req.str("city"));
            u.put("ti", req.str("ti"));
            return Req.ok(null);
        });
    }

    /** The user as the app reads it (ImUser). */
    static JSONObject view(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"id", "account", "name", "avatar", "password", "sex", "city", "lon", "lat", "openid"})
            v.put(k, u.get(k));
        return v;
    }

    static JSONObject newUser(Req req, String account, String password) {
        JSONObject u = new JSONObject();
        u.put("account", account);
        u.put("password", password);
        u.put("name", req.str("name", account));
        u.put("avatar", 0L);
        u.put("sex", req.num("sex", 0));
        u.put("city", req.str("city", ""));
        u.put("lon", req.str("lon", ""));
        u.put("lat", req.str("lat", ""));
        return req.store.insert("users", u);
    }

    private static Object registerUser(Req req) {
        String account = req.str("account", "").trim();
        String password = req.str("password", "");
        if (account.isEmpty() || password.isEmpty()) return Req.fail("account and password are needed");
        if (req.store.userByAccount(account) != null) return Req.fail("account exists");
        return Req.ok(newUser(req, account, password).getLong("id"));
    }

    private static Object login(Req req) {
        JSONObject u = req.store.userByAccount(req.str("username"));
        if (u == null || u.getString("password") == null || !u.getString("password").equals(req.str("password")))
            return Req.fail("wrong account or password");
        for (String k : new String[]{"lon", "lat", "city"})
            if (req.str(k) != null && !req.str(k).isEmpty()) u.put(k, req.str(k));
        JSONObject data = token(req, u);
        data.put("user", view(u));
        return Req.ok(data);
    }

    private static Object getMobileCode(Req req) {
        String mobile = req.str("mobile", "").trim();
        if (mobile.isEmpty()) return Req.fail("mobile is needed");
        req.store.codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return Req.ok(null);
    }

    private static Object validMobileCode(Req req) {
        String mobile = req.str("mobile", "").trim();
        String code = req.store.codes.get(mobile);
        if (code == null || !code.equals(req.str("code", "").trim())) return Req.fail("wrong code");
        req.store.codes.remove(mobile);
        req.store.verified.add(mobile);
        return Req.ok(null);
    }

    /** Sets the password of a mobile whose code was just validated; registers the mobile if new. */
    private static Object updateUserPwd(Req req) {
        String mobile = req.str("mobile", "").trim();
        String pwd = req.str("pwd", "");
        if (!req.store.verified.remove(mobile)) return Req.fail("code not validated");
        if (pwd.isEmpty()) return Req.fail("password is needed");
        JSONObject u = req.store.userByAccount(mobile);
        if (u == null) u = newUser(req, mobile, pwd);
        u.put("password", pwd);
        return Req.ok(token(req, u));
    }

    /** WeChat / Alipay sign-in bound to a validated mobile: the account is made if new. */
    private static Object bindLogin(Req req, String idKey) {
        String account = req.str("account", "").trim();
        if (!req.store.verified.remove(account)) return Req.fail("code not validated");
        JSONObject u = req.store.userByAccount(account);
        if (u == null) u = newUser(req, account, null);
        u.put(idKey, req.str(idKey));
        if (req.str("avatarurl") != null) u.put("avatarurl", req.str("avatarurl"));
        return Req.ok(token(req, u));
    }

    private static JSONObject token(Req req, JSONObject u) {
        JSONObject data = new JSONObject(true);
        data.put("token", req.store.issueToken(u.getLongValue("id")));
        return data;
    }

    /** "a,b,c,d": my places, my essays, likes on them, comments on them. */
    private static Object baseUserInfo(Req req, JSONObject u) {
        long uid = u.getLongValue("id");
        List<JSONObject> farms = req.store.find("farms", o -> o.getLongValue("createdUser") == uid);
        List<JSONObject> essays = req.store.find("essays", o -> o.getLongValue("createdUser") == uid);
        Set<Long> ids = new HashSet<>();
        for (JSONObject o : farms) ids.add(o.getLongValue("id"));
        for (JSONObject o : essays) ids.add(o.getLongValue("id"));
        int likes = req.store.find("likes", l -> ids.contains(l.getLongValue("oid"))).size();
        int comments = req.store.find("comments", c -> ids.contains(c.getLongValue("objectId"))).size();
        return Req.ok(farms.size() + "," + essays.size() + "," + likes + "," + comments);
    }

    private static Object update(JSONObject u, String key, Object value) {
        u.put(key, value);
        return Req.ok(null);
    }
}
