// Stand-in for the app's backend (its server can't be had): WeChat pay and Alipay, which are billing and answer unpaid.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

/**
 * topayforapp prepares the payment of an order that one of {@link #ORDERS} keeps (each order with "uid", "money"
 * and "paid"; the remark sent is kept as the order's "remark"): a "payments" record {orderId, money, remark, prepayid}
 * and, at the top level as the screens read them, the keys WeChat's PayReq takes, signed (MD5 over the sorted keys).
 * Alipay's (/api/alipay/topayforapp) answers in data the order string Alipay's PayTask takes (app pay keys, signed
 * RSA2 with a key made at start), its payment record with out_trade_no in place of prepayid. Neither pay notice
 * reaches this machine, so no order is ever paid here; only code among the tests sets an order's "paid".
 */
public class PayRoutes {
    /** The tables of orders that can be paid: task orders (TaskRoutes), product orders (OrderRoutes). */
    static final String[] ORDERS = {"taskorders", "orders"};
    private static final String APP_ID = "YOUR_WECHAT_APP_ID", PARTNER_ID = "1000000001", ALIPAY_APP_ID = "2021000000000001";
    private static KeyPair alipayKey;

    static void register(BackendServer s) {
        s.userRoute("/api/wechatPay/topayforapp", PayRoutes::toPay);
        s.userRoute("/api/alipay/topayforapp", PayRoutes::alipay);
    }

    /** A payment record of my unpaid order "orderid", its id at the pay service under key (prefix + a random part); null when there is no such order. */
    private static JSONObject payment(Req req, JSONObject u, String key, String prefix) {
        JSONObject order = null;
        for (String table : ORDERS) if (order == null) order = req.store.get(table, req.id("orderid"));
        if (order == null || order.getLongValue("uid") != u.getLongValue("id") || order.getBooleanValue("paid")) return null;
        order.put("remark", req.str("remark", ""));
        JSONObject payment = new JSONObject(true);
        payment.put("orderId", order.getLongValue("id"));
        payment.put("money", order.getString("money"));
        payment.put("remark", req.str("remark", ""));
        payment.put(key, prefix + UUID.randomUUID().toString().replace("-", ""));
        return req.store.insert("payments", payment);
    }

    private static Object toPay(Req req, JSONObject u) throws Exception {
        JSONObject payment = payment(req, u, "prepayid", "wx");
        if (payment == null) return Req.fail("no unpaid order of yours");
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

    /** Alipay's app pay order string: its keys sorted, signed over "k=v&..." with SHA256withRSA, values URL-encoded. */
    private static Object alipay(Req req, JSONObject u) throws Exception {
        JSONObject payment = payment(req, u, "out_trade_no", "zfb");
        if (payment == null) return Req.fail("no unpaid order of yours");
        if (alipayKey == null) {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            alipayKey = rsa.generateKeyPair();
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", payment.getString("out_trade_no"));
        biz.put("total_amount", payment.getString("money"));
        biz.put("subject", "order " + payment.getLongValue("orderId"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> pay = new TreeMap<>();
        pay.put("app_id", ALIPAY_APP_ID);
        pay.put("method", "alipay.trade.app.pay");
        pay.put("charset", "utf-8");
        pay.put("sign_type", "RSA2");
        pay.put("timestamp", Store.now());
        pay.put("version", "1.0");
        pay.put("biz_content", biz.toJSONString());
        StringJoiner signed = new StringJoiner("&"), order = new StringJoiner("&");
        for (Map.Entry<String, String> e : pay.entrySet()) signed.add(e.getKey() + "=" + e.getValue());
        Signature sign = Signature.getInstance("SHA256withRSA");
        sign.initSign(alipayKey.getPrivate());
        sign.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        pay.put("sign", Base64.getEncoder().encodeToString(sign.sign()));
        for (Map.Entry<String, String> e : pay.entrySet()) order.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        return Req.ok(order.toString());
    }
}
