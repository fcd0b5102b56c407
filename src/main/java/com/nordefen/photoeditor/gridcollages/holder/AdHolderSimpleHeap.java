/*
 * Separate process-wide stack of AdHolders with the same peek, pop and clear operations as
 * AdHolderHeap. It keeps its own list, so entries in one stack are not seen by the other.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import java.util.ArrayList;

public class AdHolderSimpleHeap
{
    private static final ArrayList<AdHolder> adHolders;

    static {
        adHolders = new ArrayList<>();
    }

    private static void destroyAdHolder(final AdHolder adHolder) {
        // Only these three types get destroy(). A MoPubView, or any other object, is dropped by
        // clearHeap without being destroyed.
        if (adHolder != null && adHolder.ad != null) {
            if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd)adHolder.ad).destroy();
            }
            else if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd)adHolder.ad).destroy();
            }
            else if (adHolder.ad instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd)adHolder.ad).destroy();
            }
        }
    }

    public static void clearHeap() {
        for (final AdHolder adHolder : adHolders) {
            destroyAdHolder(adHolder);
        }
        adHolders.clear();
    }

    public static boolean hasAvailableAd() {
        synchronized (AdHolderSimpleHeap.adHolders) {
            try {
                if (AdHolderSimpleHeap.adHolders.size() > 0) {
                    // Returns true only when the newest holder's ad is non-null; older entries do
                    // not count.
                    return AdHolderSimpleHeap.adHolders.get(AdHolderSimpleHeap.adHolders.size() - 1).ad != null;
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static AdHolder retrieve() {
        synchronized (AdHolderSimpleHeap.adHolders) {
            final int element = AdHolderSimpleHeap.adHolders.size() - 1;
            AdHolder adHolder;
            // A null top entry makes this return null and is left in place, so later calls keep
            // returning null until clearHeap empties the list.
            if (element >= 0 && AdHolderSimpleHeap.adHolders.get(element) != null) {
                try {
                    adHolder = AdHolderSimpleHeap.adHolders.get(element);
                }
                finally {
                    // The top holder is removed even though it is returned, so each stored holder
                    // is handed out once.
                    AdHolderSimpleHeap.adHolders.remove(element);
                }
            }
            else {
                adHolder = null;
            }
            return adHolder;
        }
    }
}
