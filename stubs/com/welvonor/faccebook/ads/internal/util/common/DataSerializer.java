// Stand-in for the native-banner ad SDK's DataSerializer: a map as JSON text.
package com.welvonor.faccebook.ads.internal.util.common;

import org.json.JSONObject;
import java.util.Map;

public class DataSerializer {
    public static String serialize(Map<String, String> data) {
        return new JSONObject(data).toString();
    }
}
