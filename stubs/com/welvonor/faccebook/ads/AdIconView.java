// Stand-in for the native-banner ad SDK's AdIconView: an empty view.
package com.welvonor.faccebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeBannerAd(NativeBannerAd nativeBannerAd) {
    }
}
