// Replacement for the remote config server (config.example): answers get_config with the config file it holds.
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/** The file is read on every request, so an edit shows on the app's next fetch. */
public class ConfigServer extends FormHandler {
    static final String HOST = "config.example";
    private final File configFile;

    ConfigServer(File configFile, String secret) {
        super(secret, true);
        this.configFile = configFile;
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        require(data, "action", "os_ver", "ver", "pkg_name", "aid", "timezone", "cid", "model_code");
        if (!"get_config".equals(data.getString("action"))) {
            throw new JSONException("unknown action " + data.getString("action"));
        }
        JSONObject config = readJson(configFile);
        sendJson(exchange, status(0, "success").put("data", config));
    }
}
