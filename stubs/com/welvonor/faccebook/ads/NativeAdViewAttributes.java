// Stand-in for the native-banner ad SDK's NativeAdViewAttributes: the template view attributes, held as JSON.
package com.welvonor.faccebook.ads;

import org.json.JSONObject;

public class NativeAdViewAttributes {
    private final JSONObject internalAttributes = new JSONObject();

    JSONObject getInternalAttributes() {
        return internalAttributes;
    }
}
