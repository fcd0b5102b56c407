// Stand-in for the native-banner ad SDK's ViewabilityTracker: the stand-in measures nothing.
package com.welvonor.faccebook.ads.internal.viewability;

import android.view.View;
import java.util.Map;

public class ViewabilityTracker {
    public ViewabilityTracker(View view, int minVisiblePercent, Listener listener) {
    }

    public void setConfig(String config) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void fillViewabilityData(Map<String, String> data) {
    }

    public interface Listener {
        void onViewable();
    }
}
