// Stand-in for the native-banner ad SDK's AdSizeValue.
package com.welvonor.faccebook.ads.internal.util.common;

public class AdSizeValue {
    public AdSizeValue(int height, int width) {
    }
}
