// Stand-in for MoPub's StaticNativeAd: the stand-in network never delivers one.
package com.mopub.nativeads;

import android.view.View;

/**
 * Getters are abstract here, unlike MoPub's StaticNativeAd, which implements them over stored
 * fields.
 */
public abstract class StaticNativeAd extends BaseNativeAd {
    public abstract String getTitle();

    public abstract String getText();

    public abstract String getCallToAction();

    public abstract String getClickDestinationUrl();

    public abstract String getMainImageUrl();

    public abstract String getIconImageUrl();

    public abstract String getPrivacyInformationIconClickThroughUrl();

    public abstract String getPrivacyInformationIconImageUrl();

    public abstract void prepare(View view);
}
