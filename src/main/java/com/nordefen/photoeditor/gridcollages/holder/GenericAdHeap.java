/*
 * Process-wide stack of ad objects of any type. hasAvailableAd peeks at the newest entry and
 * retrieve pops it, both locking the list. clearHeap destroys what it can and then empties the
 * list.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import java.util.ArrayList;

public class GenericAdHeap
{
    /**
     * The list is untyped so that any ad object fits; the newest entry is at the end.
     */
    private static final ArrayList<Object> adStack = new ArrayList<>();

    private static void destroyAd(final Object ad) {
        if (ad != null) {
            // Only com.facebook.ads.InterstitialAd instances get destroy(). Anything else is just dropped from
            // the list.
            if (ad instanceof com.facebook.ads.InterstitialAd) {
                ((com.facebook.ads.InterstitialAd) ad).destroy();
            }
        }
    }

    public static void clearHeap() {
        for (final Object adHolder : adStack) {
            destroyAd(adHolder);
        }
        adStack.clear();
    }

    public static boolean hasAvailableAd() {
        synchronized (adStack) {
            return adStack.size() > 0 && adStack.get(adStack.size() - 1) != null;
        }
    }

    public static Object retrieve() {
        synchronized (adStack) {
            final int element = adStack.size() - 1;
            Object ad;
            // A null top element is not removed, so retrieve keeps returning null until clearHeap
            // runs.
            if (element >= 0 && adStack.get(element) != null) {
                try {
                    ad = adStack.get(element);
                }
                finally {
                    // Removing in finally hands each ad out once. After that, clearHeap can no
                    // longer destroy it.
                    adStack.remove(element);
                }
            }
            else {
                ad = null;
            }
            return ad;
        }
    }
}
