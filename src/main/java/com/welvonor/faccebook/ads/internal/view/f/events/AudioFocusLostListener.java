/*
 * Fixes the subscribed type to AudioFocusLostEvent, so subclasses only supply the handle method.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;

public abstract class AudioFocusLostListener extends EventSubscriber<AudioFocusLostEvent> {
    @Override
    public Class<AudioFocusLostEvent> getEventType() {
        return AudioFocusLostEvent.class;
    }
}
