// Stand-in for the native-banner ad SDK's ContentView: the body of a full-screen ad.
package com.welvonor.faccebook.ads.internal.view.component.layouts;

import android.content.Context;
import android.widget.FrameLayout;

public class ContentView extends FrameLayout {
    public ContentView(Context context) {
        super(context);
    }

    public boolean hasToolbar() {
        return false;
    }
}
