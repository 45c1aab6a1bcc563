// Stand-in for the Alipay open-platform gateway (billing; not reachable here): an HTTP server on 127.0.0.1 that
// answers alipay.trade.precreate with a QR code string made from the request, alipay.trade.query with an unpaid
// trade (WAIT_BUYER_PAY once precreated, ACQ.TRADE_NOT_EXIST otherwise) unless a test's own call to setPaid has
// paid it, and alipay.trade.close. It checks the merchant's request signature and signs its answers, as the gateway
// does, with key pairs it makes for itself; the system properties "alipay.gateway", "alipay.appId",
// "alipay.privateKey" and "alipay.publicKey" point PaymentSession at it.
package payment;

import com.alipay.api.internal.util.AlipaySignature;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each trade's status only in memory for as long as this object lives, and checks nothing of
 * a request but its RSA2 signature, whereas the real gateway also rejects an unknown app_id or a
 * mismatched sign_type.
 */
public final class AlipayGateway implements Closeable {
    public final String url;
    public final Map<String, String> trades = new ConcurrentHashMap<>();
    public final List<String> methods = new ArrayList<>();
    private final HttpServer server;
    private final String merchantPublicKey;
    private final String gatewayPrivateKey;

    public AlipayGateway() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair merchant = gen.generateKeyPair();
        KeyPair gateway = gen.generateKeyPair();
        Base64.Encoder b64 = Base64.getEncoder();
        merchantPublicKey = b64.encodeToString(merchant.getPublic().getEncoded());
        gatewayPrivateKey = b64.encodeToString(gateway.getPrivate().getEncoded());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gateway.do", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway.do";
        System.setProperty("alipay.gateway", url);
        System.setProperty("alipay.appId", "2021000000000000");
        System.setProperty("alipay.privateKey", b64.encodeToString(merchant.getPrivate().getEncoded()));
        System.setProperty("alipay.publicKey", b64.encodeToString(gateway.getPublic().getEncoded()));
    }

    // the buyer pays the trade (only a test's own call does this)
    public void setPaid(String outTradeNo) {
        trades.put(outTradeNo, "TRADE_SUCCESS");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String method = params.getOrDefault("method", "");
        synchronized (methods) {
            methods.add(method);
        }
        String sign = params.remove("sign");
        JsonObject answer = new JsonObject();
        try {
            if (sign == null || !AlipaySignature.rsa256CheckContent(AlipaySignature.getSignContent(params), sign,
                    merchantPublicKey, "UTF-8")) {
                fail(answer, "40002", "isv.invalid-signature");
            } else {
                answer(method, JsonParser.parseString(params.getOrDefault("biz_content", "{}")).getAsJsonObject(), answer);
            }
        } catch (Exception e) {
            // Any failure here, such as biz_content that is not a JSON object, is answered as a
            // bad signature, whereas the real gateway reports malformed input as invalid
            // parameters.
            fail(answer, "40002", "isv.invalid-signature");
        }
        String node = answer.toString();
        String body;
        try {
            body = "{\"" + method.replace('.', '_') + "_response\":" + node + ",\"sign\":\""
                    + AlipaySignature.rsa256Sign(node, gatewayPrivateKey, "UTF-8") + "\"}";
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void answer(String method, JsonObject biz, JsonObject answer) {
        String outTradeNo = biz.has("out_trade_no") ? biz.get("out_trade_no").getAsString() : "";
        String status = trades.get(outTradeNo);
        switch (method) {
            case "alipay.trade.precreate":
                // Precreate resets any existing trade to WAIT_BUYER_PAY, even one that is paid or
                // closed, whereas the real gateway refuses a trade number that is already paid. A
                // missing out_trade_no is stored under an empty key instead of being rejected.
                trades.put(outTradeNo, "WAIT_BUYER_PAY");
                success(answer, outTradeNo);
                answer.addProperty("qr_code", url + "/qr/" + Integer.toHexString(biz.toString().hashCode()) + "?out_trade_no=" + outTradeNo);
                break;
            case "alipay.trade.query":
                if (status == null) {
                    fail(answer, "40004", "ACQ.TRADE_NOT_EXIST");
                } else {
                    success(answer, outTradeNo);
                    answer.addProperty("trade_status", status);
                }
                break;
            case "alipay.trade.close":
                if (!"WAIT_BUYER_PAY".equals(status)) {
                    fail(answer, "40004", "ACQ.TRADE_STATUS_ERROR");
                } else {
                    trades.put(outTradeNo, "TRADE_CLOSED");
                    success(answer, outTradeNo);
                }
                break;
            default:
                fail(answer, "40004", "isv.invalid-method");
        }
    }

    private static void success(JsonObject answer, String outTradeNo) {
        answer.addProperty("code", "10000");
        answer.addProperty("msg", "Success");
        answer.addProperty("out_trade_no", outTradeNo);
    }

    private static void fail(JsonObject answer, String code, String subCode) {
        answer.addProperty("code", code);
        answer.addProperty("msg", "Business Failed");
        answer.addProperty("sub_code", subCode);
        answer.addProperty("sub_msg", subCode);
    }

    private static void parse(String form, Map<String, String> into) {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("alipay.gateway");
        System.clearProperty("alipay.appId");
        System.clearProperty("alipay.privateKey");
        System.clearProperty("alipay.publicKey");
    }
}
