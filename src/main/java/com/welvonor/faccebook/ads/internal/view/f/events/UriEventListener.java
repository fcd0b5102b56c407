/*
 * Fixes the subscribed type to StopEvent; AudioFocusPlugin subclasses it to react to stops.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

/**
 * Subscriber for {@link StopEvent}s.
 */
public abstract class UriEventListener extends EventSubscriber<StopEvent> {
    @Override
    public Class<StopEvent> getEventType() {
        return StopEvent.class;
    }
}
