// Stand-in for the native-banner ad SDK's TouchRecorder: records no touches, only whether the impression was logged.
package com.welvonor.faccebook.ads.internal.util.common;

import android.view.MotionEvent;
import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class TouchRecorder {
    private boolean impressionLogged;

    public boolean isImpressionLogged() {
        return impressionLogged;
    }

    public void markImpressionLogged() {
        impressionLogged = true;
    }

    public void record(MotionEvent event, View view, View adView) {
    }

    public Map<String, String> getTouchData() {
        return new HashMap<>();
    }
}
