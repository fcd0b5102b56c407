// Stand-in for Flurry's FlurryAgent: no session is opened and no event is recorded.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
    public static void init(Context context) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    /**
     * False even after onStartSession, unlike Flurry.
     */
    public static boolean isSessionActive() {
        return false;
    }

    public static FlurryEventRecordStatus logEvent(String eventName) {
        return FlurryEventRecordStatus.NOT_RECORDED;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> parameters) {
        return FlurryEventRecordStatus.NOT_RECORDED;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, boolean timed) {
        return FlurryEventRecordStatus.NOT_RECORDED;
    }

    public static void endTimedEvent(String eventName) {
    }
}
