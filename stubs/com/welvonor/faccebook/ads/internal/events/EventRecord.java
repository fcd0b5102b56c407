// Stand-in for the native-banner ad SDK's EventRecord: one logged ad event, which the stand-in logger drops.
package com.welvonor.faccebook.ads.internal.events;

public class EventRecord {
    private EventRecord() {
    }

    public static EventRecord create(long startTime, Type type, String adId) {
        return new EventRecord();
    }

    public enum Type {
        XOUT
    }
}
