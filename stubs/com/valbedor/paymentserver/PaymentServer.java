/*
 * Stand-in for the payment server, which cannot be had here: plain Java on com.sun.net.httpserver,
 * listening on 127.0.0.1 and a free port. It answers Init.Req, MPOrder.Req and MPQuery.Req posted to
 * <url()>/payServer, decoding each request and encoding each answer with the plug-in's scheme
 * (3DES with Utils.DES_KEY, then Base64). Orders are kept by MerOrderNo and stay unpaid until a
 * test calls markPaid. The H5 cashier page is the server's and is not written.
 */
package com.valbedor.paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valbedor.mobilepayment.other.TripleDesUtils;
import com.valbedor.mobilepayment.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentServer {

    /** The version of the config this server hands out. */
    public static final String CONFIG_VERSION = "2";

    static final String CONFIG_FILE = "<config version=\"" + CONFIG_VERSION + "\">"
            + "<umsPinPubKey>ums-pin-key-" + CONFIG_VERSION + "</umsPinPubKey>"
            + "<frontPubKey>front-key-" + CONFIG_VERSION + "</frontPubKey></config>";

    private static final byte[] KEY = Utils.DES_KEY.getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    /** Order JSON by MerOrderNo. */
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    /** MerOrderNo of the paid orders. */
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    public PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/CPPayWeb/payServer", this::handle);
        server.start();
    }

    /** The httpURL to point the plug-in at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/CPPayWeb";
    }

    public void stop() {
        server.stop(0);
    }

    /** The payment of this order has gone through. */
    public void markPaid(String merOrderNo) {
        paid.add(merOrderNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(decode(request.trim()));
        } catch (Exception e) {
            answer = result("Error.Rsp", "1002", "请求报文无法解密", "");
        }
        byte[] body;
        try {
            body = encode(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String xml) {
        String application = attribute(xml, "application");
        if ("Init.Req".equals(application)) {
            return init(xml);
        } else if ("MPOrder.Req".equals(application)) {
            return order(xml);
        } else if ("MPQuery.Req".equals(application)) {
            return query(xml);
        }
        return result("Error.Rsp", "1002", "未知的交易", "");
    }

    private String init(String xml) {
        if (element(xml, "merchantId").isEmpty()) {
            return result("Init.Rsp", "1001", "商户号为空", "");
        }
        String config = "";
        if (!CONFIG_VERSION.equals(element(xml, "configVersion"))) {
            String hash = Utils.getMD5(CONFIG_FILE + attribute(xml, "terminalPhysicalNo"));
            config = "<configFile>" + escape(CONFIG_FILE) + "</configFile><configFileHash>" + hash + "</configFileHash>";
        }
        return result("Init.Rsp\" pluginSerialNo=\"" + serial.incrementAndGet(), "0000", "成功", config);
    }

    private String order(String xml) {
        String order = new String(Base64.getMimeDecoder().decode(element(xml, "orderInfo")), StandardCharsets.UTF_8);
        String merOrderNo = json(order, "MerOrderNo");
        if (merOrderNo.isEmpty()) {
            return result("MPOrder.Rsp", "1003", "订单号为空", "");
        }
        orders.put(merOrderNo, order);

        String tranType = json(order, "TranType");
        if (tranType.isEmpty()) {
            return result("MPOrder.Rsp", "2000", "请选择支付方式", "");
        }
        String payMode = element(xml, "payMode");
        if (payMode.isEmpty() && !json(order, "RiskData").isEmpty()) {
            payMode = json(new String(Base64.getMimeDecoder().decode(json(order, "RiskData")), StandardCharsets.UTF_8),
                    "PayMode");
        }
        if (!"0005".equals(tranType) || payMode.isEmpty()) {
            return result("MPOrder.Rsp", "0000", "成功", "<tranType>" + tranType + "</tranType>");
        }
        String pay = "<tranType>" + tranType + "</tranType><payMode>" + payMode + "</payMode>";
        String tn = String.valueOf(serial.incrementAndGet());
        if ("WXP".equals(payMode)) {
            String appId = json(json(order, "TranReserved").replace("\\\"", "\""), "AppId");
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = Utils.getMD5(appId + tn + timeStamp);
            pay += "<channelOrderInfo>{\"appId\":\"" + appId + "\",\"partnerId\":\"" + json(order, "MerId")
                    + "\",\"prepayId\":\"wx" + tn + "\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"" + tn
                    + "\",\"timeStamp\":\"" + timeStamp + "\",\"paySign\":\"" + sign + "\"}</channelOrderInfo>";
        } else {
            pay += "<tn>" + tn + "</tn>";
        }
        return result("MPOrder.Rsp", "0000", "成功", pay);
    }

    private String query(String xml) {
        String merOrderNo = element(xml, "merOrderNo");
        String order = orders.get(merOrderNo);
        if (order == null) {
            return result("MPQuery.Rsp", "1004", "订单不存在", "");
        }
        if (!paid.contains(merOrderNo)) {
            return result("MPQuery.Rsp", "0001", "订单未支付", "");
        }
        String status = order.substring(0, order.lastIndexOf('}')) + ",\"OrderStatus\":\"0000\"}";
        String orderInfo = Base64.getEncoder().encodeToString(status.getBytes(StandardCharsets.UTF_8));
        return result("MPQuery.Rsp", "0000", "支付成功", "<orderInfo>" + orderInfo + "</orderInfo>");
    }

    private static String result(String application, String respCode, String respDesc, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><CpPay application=\"" + application + "\">"
                + "<respCode>" + respCode + "</respCode><respDesc>" + respDesc + "</respDesc>" + body + "</CpPay>";
    }

    static String encode(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(TripleDesUtils.encrypt(plain.getBytes(StandardCharsets.UTF_8), KEY));
    }

    static String decode(String encoded) throws Exception {
        return new String(TripleDesUtils.decrypt(Base64.getMimeDecoder().decode(encoded), KEY), StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attribute(String xml, String name) {
        return find(xml, " " + name + "=\"([^\"]*)\"");
    }

    private static String element(String xml, String name) {
        return find(xml, "<" + name + ">([^<]*)</" + name + ">");
    }

    /** A string member of a flat JSON object, with its escaped slashes undone. */
    private static String json(String json, String name) {
        return find(json, "\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").replace("\\/", "/");
    }

    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }
}
