// Stand-in for the native-banner ad SDK's AdVideoView: an empty video view that never plays.
package com.welvonor.faccebook.ads.internal.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.welvonor.faccebook.ads.internal.eventbus.EventBus;

/**
 * Empty frame layout: duration and position always read zero, and pause does nothing.
 */
public class AdVideoView extends FrameLayout {
    private final EventBus eventBus = new EventBus();

    public AdVideoView(Context context) {
        super(context);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPositionInMillis() {
        return 0;
    }

    public void pause(boolean userInitiated) {
    }
}
