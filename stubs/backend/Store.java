// Stand-in for the app's backend (its server can't be had): everything it keeps, in memory.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Named tables of JSON records (ids from one sequence, so farm, product and essay ids never collide); each area's
 * routes say what they keep. Plus files, SMS codes and tokens.
 */
public class Store {
    private long seq;
    private final Map<String, Map<Long, JSONObject>> tables = new HashMap<>();
    final Map<Long, byte[]> files = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Map<String, Long> tokens = new HashMap<>();
    String androidVersion = "1.0";

    public synchronized void reset() {
        seq = 0;
        tables.clear();
        files.clear();
        codes.clear();
        verified.clear();
        tokens.clear();
        androidVersion = "1.0";
    }

    public synchronized long nextId() {
        return ++seq;
    }

    public synchronized Map<Long, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Gives the record an id and a createdTime and keeps it. */
    public synchronized JSONObject insert(String table, JSONObject rec) {
        long id = nextId();
        rec.put("id", id);
        rec.put("createdTime", now());
        table(table).put(id, rec);
        return rec;
    }

    public synchronized JSONObject get(String table, long id) {
        return table(table).get(id);
    }

    public synchronized List<JSONObject> list(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized List<JSONObject> find(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table).values()) if (p.test(r)) out.add(r);
        return out;
    }

    public synchronized JSONObject first(String table, Predicate<JSONObject> p) {
        for (JSONObject r : table(table).values()) if (p.test(r)) return r;
        return null;
    }

    public synchronized JSONObject userByToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : get("users", uid);
    }

    public synchronized JSONObject userByAccount(String account) {
        return account == null ? null : first("users", u -> account.equals(u.getString("account")));
    }

    public synchronized String issueToken(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** A balance record: amount > 0 is income, < 0 is spent. */
    public synchronized JSONObject addBalanceRecord(long uid, BigDecimal amount, String remark) {
        JSONObject r = new JSONObject(true);
        r.put("uid", uid);
        r.put("currentMoney", amount);
        r.put("remark", remark);
        return insert("accounts", r);
    }

    /** Sum of the user's balance records. */
    public synchronized BigDecimal balance(long uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject r : find("accounts", a -> a.getLongValue("uid") == uid)) sum = sum.add(r.getBigDecimal("currentMoney"));
        return sum;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
