/*
 * Fixes the subscribed type to PlayRequestEvent, so subclasses such as AudioFocusPlugin's listener
 * only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class PlayRequestListener extends EventSubscriber<PlayRequestEvent> {
    @Override
    public Class<PlayRequestEvent> getEventType() {
        return PlayRequestEvent.class;
    }
}
