// Stand-in for the native-banner ad SDK's EventBus: the stand-in video never plays, so nothing is published.
package com.welvonor.faccebook.ads.internal.eventbus;

public class EventBus {
    public void register(EventSubscriber<?>... subscribers) {
    }

    public void unregister(EventSubscriber<?>... subscribers) {
    }
}
