/*
 * Process-wide stack of soft references to interstitial ad objects. hasAvailableAd and retrieve
 * lock the list, and retrieve pops the newest reference and returns whatever it still points to.
 * The garbage collector may clear a soft reference under memory pressure, so a stored ad can
 * disappear before it is retrieved.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.fentedex.activeandroid.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BeautyInterstitialHeap
{
    private static final ArrayList<SoftReference<Object>> softAdPool;

    static {
        softAdPool = new ArrayList<>();
    }

    public static void clearHeap() {
        // Drops the references without destroying any ad.
        softAdPool.clear();
    }

    public static boolean hasAvailableAd() {
        synchronized (BeautyInterstitialHeap.softAdPool) {
            // Checks the SoftReference, not its referent. This can return true while retrieve then
            // yields null for an ad that has been collected.
            return BeautyInterstitialHeap.softAdPool.size() > 0 && BeautyInterstitialHeap.softAdPool.get(BeautyInterstitialHeap.softAdPool.size() - 1) != null;
        }
    }

    public static Object retrieve() {
        synchronized (BeautyInterstitialHeap.softAdPool) {
            final int lastIndex = BeautyInterstitialHeap.softAdPool.size() - 1;
            Log.d("heapdebug", "BeautyCameraInterstitial.lastIndex: " + lastIndex);
            Object object;
            // For an empty list, lastIndex is -1, and the method returns null after logging it.
            if (lastIndex >= 0 && BeautyInterstitialHeap.softAdPool.get(lastIndex) != null) {
                try {
                    object = BeautyInterstitialHeap.softAdPool.get(lastIndex).get();
                }
                finally {
                    BeautyInterstitialHeap.softAdPool.remove(lastIndex);
                }
            }
            else {
                object = null;
            }
            return object;
        }
    }
}
