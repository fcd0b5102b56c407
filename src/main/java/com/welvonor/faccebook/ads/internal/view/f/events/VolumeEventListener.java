/*
 * Fixes the subscribed type to VolumeEvent, so subclasses only implement handle.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class VolumeEventListener extends EventSubscriber<VolumeEvent> {
    @Override
    public Class<VolumeEvent> getEventType() {
        return VolumeEvent.class;
    }
}
