// Stand-in for the native-banner ad SDK's internal native ad: keeps its banner size; an ad that never loads registers no views.
package com.welvonor.faccebook.ads.internal.nativead;

import android.view.View;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;
import java.util.List;

public class NativeAdInternal {
    private AdSizeInternal bannerSize;

    public void setPlacementKind(AdPlacementKind placementKind) {
    }

    public AdSizeInternal getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(AdSizeInternal bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void registerView(View view, View iconView) {
    }

    public void registerViewWithClickables(View view, View iconView, List<View> clickableViews) {
    }
}
