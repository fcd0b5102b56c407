// Stand-in for the native-banner ad SDK's ANGenericTemplateView: an empty template, as no ad fills it.
package com.welvonor.faccebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import org.json.JSONObject;

public class ANGenericTemplateView extends RelativeLayout {
    public ANGenericTemplateView(Context context, NativeBannerAd nativeBannerAd, JSONObject attributes) {
        super(context);
    }
}
