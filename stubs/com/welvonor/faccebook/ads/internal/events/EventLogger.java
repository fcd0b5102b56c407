// Stand-in for the native-banner ad SDK's EventLogger: the stand-in sends no events.
package com.welvonor.faccebook.ads.internal.events;

public class EventLogger {
    public static void log(EventRecord record) {
    }
}
