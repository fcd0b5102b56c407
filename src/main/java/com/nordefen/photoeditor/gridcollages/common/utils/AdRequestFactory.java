/*
 * Hands out a new AdRequest.Builder for callers to configure and build.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
