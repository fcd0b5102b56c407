// Stand-in for the native-banner ad SDK's EventRecord: one logged ad event.
package com.welvonor.faccebook.ads.internal.events;

public class EventRecord {
    private final long startTime;
    private final Type type;
    private final String adId;

    private EventRecord(long startTime, Type type, String adId) {
        this.startTime = startTime;
        this.type = type;
        this.adId = adId;
    }

    public static EventRecord create(long startTime, Type type, String adId) {
        return new EventRecord(startTime, type, adId);
    }

    public enum Type {
        XOUT
    }
}
