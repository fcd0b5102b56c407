/*
 * Fixes the subscribed type to PauseEvent, so subclasses only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class PauseEventListener extends EventSubscriber<PauseEvent> {
    @Override
    public Class<PauseEvent> getEventType() {
        return PauseEvent.class;
    }
}
