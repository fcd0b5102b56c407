// Replacement-server side of the app's API calls: a POST form of data (JSON) and sig (md5 of the secret + data).
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class FormHandler implements HttpHandler {
    private final String secret;
    /** HttpUtils URL-encodes every key and value of data; StatReporter sends them as they are. */
    private final boolean encodedData;

    FormHandler(String secret, boolean encodedData) {
        this.secret = secret;
        this.encodedData = encodedData;
    }

    /** Answers a request whose signature is right; data holds the decoded fields. */
    abstract void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException;

    /** The reply to a request refused for the reason given. */
    String refusal(String reason) {
        System.out.println(getClass().getSimpleName() + " refused: " + reason);
        try {
            return status(1, reason).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String data = form.get("data");
            if (data == null || !md5(secret + data).equals(form.get("sig"))) {
                send(exchange, 403, "application/json", refusal("bad signature on " + data).getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer(exchange, encodedData ? decode(new JSONObject(data)) : new JSONObject(data));
        } catch (JSONException e) {
            send(exchange, 400, "application/json", refusal(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The keys the app always sends; a value may be empty (a test host has no ANDROID_ID). */
    static void require(JSONObject data, String... keys) throws JSONException {
        for (String key : keys) {
            if (!data.has(key)) {
                throw new JSONException("missing " + key);
            }
        }
    }

    static void sendJson(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static JSONObject status(int code, String msg) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("msg", msg));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static JSONObject readJson(File file) throws IOException, JSONException {
        return new JSONObject(new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JSONObject decode(JSONObject data) throws IOException, JSONException {
        JSONObject decoded = new JSONObject();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            decoded.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(data.getString(key), "UTF-8"));
        }
        return decoded;
    }
}
