/*
 * Shows an interstitial ad that has already loaded, accepting either the Google or the Facebook
 * SDK type, and records each showing in an optional daily limiter.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.util.Log;

import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.google.android.gms.ads.InterstitialAd;

public class AdDisplayHelper {
    /**
     * Returns true only when the object is a loaded ad of one of the two types and show() was
     * called. A null object, an unknown type, an ad that has not loaded, or any exception returns
     * false. The limiter is updated only after show(), and a null limiter is skipped.
     */
    public static boolean showHeapInterstitial(Object object, PreferenceHelper.DailyCallLimiter limiter) {
        try {
            // These log lines only report the load state; the decision to show is made again
            // below.
            Log.d("mikechen", "llAIL.display:" + (null != object));
            if (null == object) return false;
            if (object instanceof InterstitialAd) {
                Log.d("mikechen", "llAIL.display.admob:" + ((InterstitialAd) object).isLoaded());
            } else if (object instanceof com.facebook.ads.InterstitialAd) {
                Log.d("mikechen", "llAIL.display.fb:" + ((com.facebook.ads.InterstitialAd) object).isAdLoaded());
            } else {
                Log.d("mikechen", "llAIL.display.null:" + object.getClass().getName());
            }
            if (object instanceof InterstitialAd && ((InterstitialAd) object).isLoaded()) {
                ((InterstitialAd) object).show();
                if (limiter != null) limiter.update();
                return true;
            } else if (object instanceof com.facebook.ads.InterstitialAd && ((com.facebook.ads.InterstitialAd) object).isAdLoaded()) {
                ((com.facebook.ads.InterstitialAd) object).show();
                if (limiter != null) limiter.update();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
