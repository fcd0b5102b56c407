// Stand-in for the native-banner ad SDK's ContentParams: what a full-screen ad body is built from.
package com.welvonor.faccebook.ads.internal.view.component.layouts;

import android.content.Context;
import android.widget.ImageView;
import com.welvonor.faccebook.ads.internal.adapters.data.InterstitialData;
import com.welvonor.faccebook.ads.internal.util.common.TouchRecorder;
import com.welvonor.faccebook.ads.internal.view.AudienceNetworkView;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCache;
import com.welvonor.faccebook.ads.internal.viewability.ViewabilityTracker;

/**
 * Keeps only the context and image view; the builder drops its other five arguments, and the
 * toolbar height and orientation setters ignore their values.
 */
public class ContentParams {
    final Context context;
    final ImageView imageView;

    private ContentParams(Builder builder) {
        context = builder.context;
        imageView = builder.imageView;
    }

    public static class Builder {
        private final Context context;
        private final ImageView imageView;

        public Builder(Context context, AdViewabilityCache adEvents, AudienceNetworkView.Listener listener,
                       InterstitialData adData, ImageView imageView, ViewabilityTracker tracker,
                       TouchRecorder touchRecorder) {
            this.context = context;
            this.imageView = imageView;
        }

        public Builder setToolbarHeight(int toolbarHeight) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public ContentParams build() {
            return new ContentParams(this);
        }
    }
}
