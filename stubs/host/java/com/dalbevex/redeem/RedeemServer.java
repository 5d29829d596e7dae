/*
 * Stand-in for the redeem-code server, on 127.0.0.1 with the JDK's HTTP server. It answers the
 * form POST RedeemVerifier sends (redeem_code, app_id, phone, sign) with the JSON RedeemVerifier
 * parses: dataCode 1000 with the code's contentId and items once per code; 1001 for an unknown
 * code, 1002 for a code already used, 1003 for a sign that isn't md5 of
 * "app_id=…&app_secret=…&redeem_code=…" with this server's secret.
 */
package com.dalbevex.redeem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemServer {
    private final String appSecret;
    private final Map<String, String> contentIds = new HashMap<String, String>();
    private final Map<String, String[]> items = new HashMap<String, String[]>();
    private final Set<String> used = new HashSet<String>();
    private final HttpServer server;

    public RedeemServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/code/exchange", this::answer);
        server.start();
    }

    /** Adds a code; items alternate name and value. */
    public void addCode(String code, String contentId, String... nameValues) {
        contentIds.put(code, contentId);
        items.put(code, nameValues);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/code/exchange";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String code = form.get("redeem_code");
        System.out.println("RedeemServer <- " + form);
        JSONObject answer = new JSONObject();
        try {
            JSONObject content = new JSONObject();
            if (!md5("app_id=" + form.get("app_id") + "&app_secret=" + appSecret + "&redeem_code=" + code)
                    .equals(form.get("sign"))) {
                content.put("dataCode", 1003).put("reasonState", "wrong sign");
            } else if (!contentIds.containsKey(code)) {
                content.put("dataCode", 1001).put("reasonState", "unknown code");
            } else if (!used.add(code)) {
                content.put("dataCode", 1002).put("reasonState", "code already used");
            } else {
                content.put("dataCode", 1000).put("reasonState", "ok").put("contentId", contentIds.get(code));
                JSONArray array = new JSONArray();
                String[] nameValues = items.get(code);
                for (int i = 0; i + 1 < nameValues.length; i += 2) {
                    array.put(new JSONObject().put("name", nameValues[i]).put("value", nameValues[i + 1]));
                }
                answer.put("resultArray", array);
            }
            answer.put("resultContent", content);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
