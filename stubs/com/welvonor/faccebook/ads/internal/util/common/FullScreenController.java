// Stand-in for the native-banner ad SDK's FullScreenController: the full-screen ad never shows, so the window is left as it is.
package com.welvonor.faccebook.ads.internal.util.common;

import android.view.View;
import android.view.Window;

public class FullScreenController {
    public FullScreenController(View view) {
    }

    public void attach(Window window) {
    }

    public void setMode(Mode mode) {
    }

    public void release() {
    }

    public enum Mode {
        DEFAULT,
        FULL_SCREEN
    }
}
