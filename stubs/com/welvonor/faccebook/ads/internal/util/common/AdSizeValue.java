// Stand-in for the native-banner ad SDK's AdSizeValue.
package com.welvonor.faccebook.ads.internal.util.common;

public class AdSizeValue {
    private final int height;
    private final int width;

    public AdSizeValue(int height, int width) {
        this.height = height;
        this.width = width;
    }
}
