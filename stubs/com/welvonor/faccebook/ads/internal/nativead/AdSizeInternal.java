// Stand-in for the native-banner ad SDK's AdSizeInternal: the two banner sizes.
package com.welvonor.faccebook.ads.internal.nativead;

import android.view.ViewGroup;

public enum AdSizeInternal {
    HEIGHT_100(ViewGroup.LayoutParams.MATCH_PARENT, 100),
    HEIGHT_120(ViewGroup.LayoutParams.MATCH_PARENT, 120);

    private final int width;
    private final int height;

    AdSizeInternal(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
