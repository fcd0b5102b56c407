// Stand-in for the native-banner ad SDK's AdContent: one creative of a full-screen ad.
package com.welvonor.faccebook.ads.internal.adapters.data;

public abstract class AdContent {
    public abstract Creative getCreative();

    public abstract static class Creative {
        public abstract String getTitle();

        public abstract String getImageUrl();

        public abstract int getImageWidth();

        public abstract int getImageHeight();
    }
}
