/*
 * Process-wide stack of AdHolders whose ad is one of four native or banner ad types. stash pushes
 * accepted holders, hasAvailableAd peeks at the newest, retrieve pops it, and clearHeap destroys
 * every stored ad before emptying the list. These four methods each lock the static list for their
 * list access.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class AdHolderHeap
{
    /**
     * The newest holder sits at the end, and the list itself serves as the lock object.
     */
    private static final ArrayList<AdHolder> adHolders;

    static {
        adHolders = new ArrayList<>();
    }

    private static void destroyAdHolder(final AdHolder adHolder) {
        if (adHolder != null && adHolder.ad != null) {
            // These four ad types, the ones accepted by stash, are destroyed.
            if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd)adHolder.ad).destroy();
            }
            else if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd)adHolder.ad).destroy();
            }
            else if (adHolder.ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd)adHolder.ad).destroy();
            }
            else if (adHolder.ad instanceof MoPubView) {
                ((MoPubView)adHolder.ad).destroy();
            }
        }
    }

    public static void clearHeap() {
        // Destroying before clear() releases each ad's resources; clear() alone would only drop
        // the references.
        synchronized (AdHolderHeap.adHolders) {
            for (final AdHolder adHolder : adHolders) {
                destroyAdHolder(adHolder);
            }
            adHolders.clear();
        }
    }

    public static boolean hasAvailableAd() {
        synchronized (AdHolderHeap.adHolders) {
            try {
                if (AdHolderHeap.adHolders.size() > 0) {
                    // Only the top entry is checked; older holders are not looked at.
                    return AdHolderHeap.adHolders.get(AdHolderHeap.adHolders.size() - 1).ad != null;
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static AdHolder retrieve() {
        synchronized (AdHolderHeap.adHolders) {
            // For an empty list, element is -1, so the method returns null without touching the
            // list.
            final int element = AdHolderHeap.adHolders.size() - 1;
            AdHolder adHolder;
            if (element >= 0 && AdHolderHeap.adHolders.get(element) != null) {
                try {
                    adHolder = AdHolderHeap.adHolders.get(element);
                }
                finally {
                    // The finally step pops the top holder. Once removed, clearHeap no longer
                    // destroys it, so releasing it falls to the caller.
                    AdHolderHeap.adHolders.remove(element);
                }
            }
            else {
                adHolder = null;
            }
            return adHolder;
        }
    }

    public static boolean stash(final AdHolder adHolder) {
        boolean add;
        if (adHolder != null && adHolder.ad != null) {
            // Null holders, null ads and any other class are rejected with false. A holder stashed
            // twice is stored twice, since ArrayList allows duplicates.
            if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeContentAd || adHolder.ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd || adHolder.ad instanceof com.facebook.ads.NativeAd || adHolder.ad instanceof MoPubView) {
                synchronized (AdHolderHeap.adHolders) {
                    add = AdHolderHeap.adHolders.add(adHolder);
                }
            }
            else {
                add = false;
            }
        }
        else {
            add = false;
        }
        return add;
    }
}
