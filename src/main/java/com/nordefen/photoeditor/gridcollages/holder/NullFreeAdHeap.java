/*
 * Process-wide queue of ad objects that hands out the oldest entry first. hasAvailableAd first
 * strips null entries. retrieve relies on that purge, so index 0 holds a non-null ad when retrieve
 * reads and removes it.
 */
package com.nordefen.photoeditor.gridcollages.holder;

import java.util.ArrayList;

public class NullFreeAdHeap
{
    private static final ArrayList<Object> adList;

    static {
        adList = new ArrayList<>();
    }

    private static void removeNullAds() {
        // Nulls are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        final ArrayList<Object> removeList = new ArrayList<>();
        for (final Object ad : adList) {
            if (ad == null) {
                removeList.add(ad);
            }
        }
        adList.removeAll(removeList);
    }

    public static void clearHeap() {
        // Empties the list without destroying any ad.
        adList.clear();
    }

    public static boolean hasAvailableAd() {
        synchronized (NullFreeAdHeap.adList) {
            removeNullAds();
            return NullFreeAdHeap.adList.size() > 0;
        }
    }

    // Hands out the oldest ad, unlike the other heaps.
    public static Object retrieve() {
        synchronized (NullFreeAdHeap.adList) {
            Object object;
            // Calling hasAvailableAd here re-enters the same monitor, which Java allows. It purges
            // nulls before index 0 is read.
            if (hasAvailableAd()) {
                try {
                    object = NullFreeAdHeap.adList.get(0);
                }
                finally {
                    NullFreeAdHeap.adList.remove(0);
                }
            }
            else {
                object = null;
            }
            return object;
        }
    }
}
