// Stand-in for Facebook Audience Network's MediaView: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad, so no media is ever shown.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setListener(MediaViewListener listener) {
    }
}
