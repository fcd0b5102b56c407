// Stand-in for the native-banner ad SDK's EncodedBitmap: the names of its built-in images.
package com.welvonor.faccebook.ads.internal.util.images;

public enum EncodedBitmap {
    IC_AD_CHOICES
}
