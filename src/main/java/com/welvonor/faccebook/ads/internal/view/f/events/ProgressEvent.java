/*
 * Event carrying an int playback position, fixed at construction and read through getPosition.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class ProgressEvent extends Event {
    private int position;

    public ProgressEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
