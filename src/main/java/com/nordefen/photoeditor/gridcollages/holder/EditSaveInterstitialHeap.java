/*
 * Process-wide stack of soft references to ad objects, separate from the other interstitial heap.
 * retrieve pops the newest reference under the list's lock, logs the index it looked at, and
 * returns the referent. That referent is null if the collector has cleared it.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.fentedex.activeandroid.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EditSaveInterstitialHeap
{
    private static final ArrayList<SoftReference<Object>> softAdPool;

    static {
        softAdPool = new ArrayList<>();
    }

    public static void clearHeap() {
        // Releases the references only; no ad is destroyed.
        softAdPool.clear();
    }

    public static boolean hasAvailableAd() {
        synchronized (EditSaveInterstitialHeap.softAdPool) {
            // True when the newest SoftReference exists, even if its ad has already been
            // collected.
            return EditSaveInterstitialHeap.softAdPool.size() > 0 && EditSaveInterstitialHeap.softAdPool.get(EditSaveInterstitialHeap.softAdPool.size() - 1) != null;
        }
    }

    public static Object retrieve() {
        synchronized (EditSaveInterstitialHeap.softAdPool) {
            int lastIndex = EditSaveInterstitialHeap.softAdPool.size() - 1;
            // An empty list logs -1 and returns null.
            Log.d("heapdebug", "editSaveInterstitial.lastIndex: " + lastIndex);
            Object object;
            if (lastIndex >= 0 && EditSaveInterstitialHeap.softAdPool.get(lastIndex) != null) {
                try {
                    object = EditSaveInterstitialHeap.softAdPool.get(lastIndex).get();
                }
                finally {
                    EditSaveInterstitialHeap.softAdPool.remove(lastIndex);
                }
            }
            else {
                object = null;
            }
            return object;
        }
    }
}
