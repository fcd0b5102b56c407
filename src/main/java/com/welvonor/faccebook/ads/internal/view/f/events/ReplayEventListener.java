/*
 * Fixes the subscribed type to ReplayEvent, so subclasses only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class ReplayEventListener extends EventSubscriber<ReplayEvent> {
    @Override
    public Class<ReplayEvent> getEventType() {
        return ReplayEvent.class;
    }
}
