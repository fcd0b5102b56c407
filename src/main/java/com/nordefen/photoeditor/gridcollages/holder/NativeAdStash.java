/*
 * Same store as NativeAdHeap, but with its own list, so ads stashed here are not seen there. stash
 * accepts the same four native ad types, retrieve reads the newest entry and leaves it in place,
 * and clearHeap destroys and drops every entry. Since stash never adds null, a null from retrieve
 * means the list is empty.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.mopub.nativeads.BaseNativeAd;

import java.util.ArrayList;

public class NativeAdStash
{
    private static final ArrayList<Object> adPool;

    static {
        adPool = new ArrayList<>();
    }

    private static void destroyAd(final Object ad) {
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
        // Destroy and clear happen under one lock, so no concurrent stash can slip in between and
        // be cleared without being destroyed.
        synchronized (NativeAdStash.adPool) {
            for (final Object ad : NativeAdStash.adPool) {
                destroyAd(ad);
            }
            NativeAdStash.adPool.clear();
        }
    }

    // Returns the newest ad without removing it.
    public static Object retrieve() {
        synchronized (NativeAdStash.adPool) {
            final int lastIndex = NativeAdStash.adPool.size() - 1;
            Object ad;
            if (lastIndex >= 0 && NativeAdStash.adPool.get(lastIndex) != null) {
                // Since the ad stays in the list, clearHeap will still destroy it later, even
                // after a caller has shown it.
                ad = NativeAdStash.adPool.get(lastIndex);
            }
            else {
                ad = null;
            }
            return ad;
        }
    }

    public static boolean stash(final Object ad) {
        boolean add;
        // Rejects null and every other class with false; this is the only method that adds to the
        // list.
        if (ad instanceof com.facebook.ads.NativeAd || ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd || ad instanceof com.google.android.gms.ads.formats.NativeContentAd || ad instanceof BaseNativeAd) {
            synchronized (NativeAdStash.adPool) {
                add = NativeAdStash.adPool.add(ad);
            }
        }
        else {
            add = false;
        }
        return add;
    }
}
