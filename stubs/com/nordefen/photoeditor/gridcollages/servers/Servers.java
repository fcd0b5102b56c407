// Starts the replacement servers (content, config, stats, account) on the loopback address, each under its host's name.
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * One loopback port serves all four: a request for http://HOST/PATH is answered at
 * BASE/HOST/PATH, which is where OkHttpManager sends the app's requests when the system property
 * OkHttpManager.SERVER_PROPERTY ("gridcollages.server") holds BASE.
 */
public class Servers {
    /** The sample data, relative to the project root. */
    public static final String DATA_DIR = "stubs/com/nordefen/photoeditor/gridcollages/servers/data";

    public final StatsServer stats;
    public final AccountServer account;
    private final HttpServer server;

    private Servers(File data, int port) throws IOException {
        ContentServer content;
        ConfigServer config;
        try {
            JSONObject keys = FormHandler.readJson(new File(data, "keys.json"));
            String secret = keys.getString("signature_secret");
            content = new ContentServer(new File(data, "content"), secret, keys.getString("bundle_key"));
            config = new ConfigServer(new File(data, "config.json"), secret);
            stats = new StatsServer(secret);
            account = new AccountServer(secret, keys.getString("aes_key"), keys.getString("aes_iv"));
        } catch (JSONException e) {
            throw new IOException("keys.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/" + ContentServer.HOST + "/", content);
        server.createContext("/" + ConfigServer.HOST + "/", config);
        server.createContext("/" + StatsServer.HOST + "/", stats);
        server.createContext("/" + AccountServer.HOST + "/", account);
        server.start();
    }

    /** Port 0 takes a free one. */
    public static Servers start(File data, int port) throws IOException {
        return new Servers(data, port);
    }

    /** The value for the gridcollages.server property, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port, default 8080] [data folder, default DATA_DIR]. Runs until killed. */
    public static void main(String[] args) throws IOException {
        Servers servers = start(new File(args.length > 1 ? args[1] : DATA_DIR), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("servers at " + servers.baseUrl() + " (start the app with -Dgridcollages.server=" + servers.baseUrl() + ")");
    }
}
