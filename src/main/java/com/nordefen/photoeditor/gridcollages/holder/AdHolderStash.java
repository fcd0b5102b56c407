/*
 * Another process-wide stack of AdHolders, kept apart from AdHolderHeap, that also accepts
 * DuNativeAd. stash pushes, hasAvailableAd peeks at the newest, and retrieve pops it, each under
 * the list's lock. There is no clear or destroy step, so ads stay referenced until retrieved, and
 * releasing them is up to the caller.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import com.duapps.ad.DuNativeAd;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class AdHolderStash
{
    private static final ArrayList<AdHolder> adHolders;

    static {
        adHolders = new ArrayList<>();
    }

    public static boolean hasAvailableAd() {
        synchronized (AdHolderStash.adHolders) {
            try {
                if (AdHolderStash.adHolders.size() > 0) {
                    // Looks only at the newest holder; what counts is whether its ad is non-null.
                    return AdHolderStash.adHolders.get(AdHolderStash.adHolders.size() - 1).ad != null;
                }
            }
            catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static AdHolder retrieve() {
        synchronized (AdHolderStash.adHolders) {
            final int element = AdHolderStash.adHolders.size() - 1;
            AdHolder adHolder;
            if (element >= 0 && AdHolderStash.adHolders.get(element) != null) {
                try {
                    adHolder = AdHolderStash.adHolders.get(element);
                }
                finally {
                    // Removing in finally makes retrieve a pop, so a holder is never returned
                    // twice unless it was stashed twice.
                    AdHolderStash.adHolders.remove(element);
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
            // Accepts the four types AdHolderHeap takes, plus DuNativeAd. Anything else, a null
            // holder or a null ad returns false and is not stored.
            if (adHolder.ad instanceof com.google.android.gms.ads.formats.NativeContentAd || adHolder.ad instanceof com.google.android.gms.ads.formats.NativeAppInstallAd || adHolder.ad instanceof com.facebook.ads.NativeAd || adHolder.ad instanceof MoPubView || adHolder.ad instanceof DuNativeAd) {
                synchronized (AdHolderStash.adHolders) {
                    add = AdHolderStash.adHolders.add(adHolder);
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
