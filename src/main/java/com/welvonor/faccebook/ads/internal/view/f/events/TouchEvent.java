/*
 * Wraps a touch on a view together with its MotionEvent, both fixed at construction; subscribers
 * read the MotionEvent through getMotionEvent.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import android.view.MotionEvent;
import android.view.View;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class TouchEvent extends Event {
    private final View view;
    private final MotionEvent motionEvent;

    public TouchEvent(View view, MotionEvent motionEvent) {
        this.view = view;
        this.motionEvent = motionEvent;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
