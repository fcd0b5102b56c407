// Stand-in for Facebook Audience Network's InterstitialAd: never loaded, so never shown.
package com.facebook.ads;

public class InterstitialAd implements Ad {
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
