// Stand-in for the native-banner ad SDK's EventSubscriber: handles the events of one type.
package com.welvonor.faccebook.ads.internal.eventbus;

public abstract class EventSubscriber<T extends Event> {
    public abstract Class<T> getEventType();

    public abstract void handle(T event);
}
