// Stand-in for the app's backend (its server can't be had): WeChat pay, which is billing and answers unpaid.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * topayforapp prepares the payment of an order that one of {@link #ORDERS} keeps (each order with "uid", "money"
 * and "paid"): a "payments" record {orderId, money, remark, prepayid} and, at the top level as the screens read them,
 * the keys WeChat's PayReq takes, signed (MD5 over the sorted keys). WeChat's pay notice never reaches this machine,
 * so no order is ever paid here; only code among the tests sets an order's "paid".
 */
public class PayRoutes {
    /** The tables of orders that can be paid: task orders (TaskRoutes); product orders are to be added here. */
    static final String[] ORDERS = {"taskorders"};
    private static final String APP_ID = "YOUR_WECHAT_APP_ID", PARTNER_ID = "1000000001";

    static void register(BackendServer s) {
        s.userRoute("/api/wechatPay/topayforapp", PayRoutes::toPay);
    }

    private static Object toPay(Req req, JSONObject u) throws Exception {
        JSONObject order = null;
        for (String table : ORDERS) if (order == null) order = req.store.get(table, req.id("orderid"));
        if (order == null || order.getLongValue("uid") != u.getLongValue("id") || order.getBooleanValue("paid")) return Req.fail("no unpaid order of yours");
        JSONObject payment = new JSONObject(true);
        payment.put("orderId", order.getLongValue("id"));
        payment.put("money", order.getString("money"));
        payment.put("remark", req.str("remark", ""));
        payment.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        req.store.insert("payments", payment);
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", APP_ID);
        pay.put("partnerid", PARTNER_ID);
        pay.put("prepayid", payment.getString("prepayid"));
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer = Req.ok(null);
        answer.putAll(pay);
        answer.put("sign", String.format("%032X", new BigInteger(1, md5)));
        return answer;
    }
}
