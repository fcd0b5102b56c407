/*
 * Fixes the subscribed type to TouchEvent, so subclasses only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class TouchEventListener extends EventSubscriber<TouchEvent> {
    @Override
    public Class<TouchEvent> getEventType() {
        return TouchEvent.class;
    }
}
