/*
 * Fixes the subscribed type to ProgressEvent, so subclasses only supply the handle method.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class ProgressEventListener extends EventSubscriber<ProgressEvent> {
    @Override
    public Class<ProgressEvent> getEventType() {
        return ProgressEvent.class;
    }
}
