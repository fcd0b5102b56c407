/*
 * Fetches the app's server configuration by POSTing the base parameters plus action=get_config,
 * and returns the response's "data" object as JSON text.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.content.Context;

import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;

import java.util.Map;

import org.json.JSONObject;

public class ServerConfig {

    public static String getServerConfigurationFromServer(Context context) {
        String result = "";
        Map params = OkHttpManager.getInstance().getServerConfigBaseParam(context);
        params.put("action", "get_config");
        JSONObject jsonObject = HttpUtils.doPost("http://config.example/api.php", params);
        // An empty string comes back when there is no response, when "data" is missing, or when
        // "data" is not an object.
        if (jsonObject != null && jsonObject.has("data")) {
            try {
                result = jsonObject.getJSONObject("data").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
