// Stand-in for the native-banner ad SDK's OrientationStyles: the toolbar style per orientation.
package com.welvonor.faccebook.ads.internal.adapters.data;

public abstract class OrientationStyles {
    public abstract Style getPortraitStyle();

    public abstract Style getLandscapeStyle();

    public abstract static class Style {
        public abstract int getColor(boolean withToolbar);
    }
}
