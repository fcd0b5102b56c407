// Replacement for the account server (api.service.example): takes retrive_password, decrypts the PIN as AppUtils2.encrypt made it, records the request.
package com.nordefen.photoeditor.gridcollages.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The password is AES/CBC/PKCS5 with key SHA-256(aes_key) and IV aes_iv, in Base64. No mail is sent. */
public class AccountServer extends FormHandler {
    static final String HOST = "api.service.example";
    private final String aesKey;
    private final String aesIv;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    AccountServer(String secret, String aesKey, String aesIv) {
        super(secret, true);
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    /** The requests recorded so far, oldest first: email and the decrypted pin. */
    public List<JSONObject> requests() {
        return requests;
    }

    @Override
    void answer(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        require(data, "action", "email", "password", "password_type");
        if (!"retrive_password".equals(data.getString("action"))) {
            throw new JSONException("unknown action " + data.getString("action"));
        }
        String pin;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(aesKey.getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
            pin = new String(cipher.doFinal(Base64.getMimeDecoder().decode(data.getString("password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            sendJson(exchange, status(2, "password not readable: " + e.getMessage()));
            return;
        }
        JSONObject request = new JSONObject().put("email", data.getString("email")).put("pin", pin)
                .put("password_type", data.getString("password_type"));
        // The request is only kept in memory and printed; requests() returns this same live list,
        // so a caller that holds it also sees later requests.
        requests.add(request);
        System.out.println("account: " + request);
        sendJson(exchange, status(0, "success"));
    }
}
