// Replacement for the usage-statistics server (the fixed IP in StatReporter): records each ping and answers 0.
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts a ping only with all seven fields and one of three types, keeps it, and answers 0;
 * refusal logs its reason and replies 1.
 */
public class StatsServer extends FormHandler {
    static final String HOST = "203.0.113.10";
    private static final List<String> TYPES = Arrays.asList("aid_sig", "aid_sig_base", "aid_sig_ch");
    private final List<JSONObject> pings = new CopyOnWriteArrayList<>();

    StatsServer(String secret) {
        super(secret, false);
    }

    /** The pings recorded so far, oldest first. */
    public List<JSONObject> pings() {
        return pings;
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        require(data, "ch", "sub_ch", "from", "type", "client", "model", "osver");
        if (!TYPES.contains(data.getString("type"))) {
            throw new JSONException("unknown type " + data.getString("type"));
        }
        pings.add(data);
        System.out.println("stats: " + data);
        send(exchange, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    String refusal(String reason) {
        System.out.println("StatsServer refused: " + reason);
        return "1";
    }
}
