/*
 * Fixes the subscribed type to ErrorEvent, so subclasses only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class ErrorEventListener extends EventSubscriber<ErrorEvent> {
    @Override
    public Class<ErrorEvent> getEventType() {
        return ErrorEvent.class;
    }
}
