/*
 * Process-wide list of native ad objects of four SDK types, filled by stash and read with
 * retrieve. Because retrieve leaves the list unchanged, hasAvailableAd stays true and the same
 * newest ad comes back on each call. This lasts until a newer stash or clearHeap, which destroys
 * every stored ad and empties the list. All four public methods lock the list.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.mopub.nativeads.BaseNativeAd;

import java.util.ArrayList;

public class NativeAdHeap
{
    private static final ArrayList<Object> adPool;

    static {
        adPool = new ArrayList<>();
    }

    private static void destroyAd(final Object ad) {
        // Dispatches on the runtime class: the two Google formats, the Facebook ad and MoPub's
        // BaseNativeAd each get their own destroy().
        if (ad != null) {
            if (ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd)ad).destroy();
            }
            else if (ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd)ad).destroy();
            }
            else if (ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd)ad).destroy();
            }
            else if (ad instanceof BaseNativeAd) {
                ((BaseNativeAd)ad).destroy();
            }
        }
    }

    public static void clearHeap() {
        synchronized (NativeAdHeap.adPool) {
            for (final Object ad : NativeAdHeap.adPool) {
                destroyAd(ad);
            }
            NativeAdHeap.adPool.clear();
        }
    }

    public static boolean hasAvailableAd() {
        synchronized (NativeAdHeap.adPool) {
            // Reports only on the newest entry, which stash never makes null.
            return NativeAdHeap.adPool.size() > 0 && NativeAdHeap.adPool.get(NativeAdHeap.adPool.size() - 1) != null;
        }
    }

    // Returns the newest ad without removing it.
    public static Object retrieve() {
        synchronized (NativeAdHeap.adPool) {
            final int lastIndex = NativeAdHeap.adPool.size() - 1;
            Object ad;
            if (lastIndex >= 0 && NativeAdHeap.adPool.get(lastIndex) != null) {
                // Stashing a newer ad changes what this returns. Older ads stay behind it until
                // clearHeap.
                ad = NativeAdHeap.adPool.get(lastIndex);
            }
            else {
                ad = null;
            }
            return ad;
        }
    }

    public static boolean stash(final Object ad) {
        boolean add;
        // instanceof is false for null, so a null ad is rejected along with any other class.
        // Duplicates are allowed, so an ad stashed twice is stored twice.
        if (ad instanceof com.facebook.ads.NativeAd || ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd || ad instanceof com.google.android.gms.ads.formats.NativeContentAd || ad instanceof BaseNativeAd) {
            synchronized (NativeAdHeap.adPool) {
                add = NativeAdHeap.adPool.add(ad);
            }
        }
        else {
            add = false;
        }
        return add;
    }
}
