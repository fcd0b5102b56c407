// Stand-in for Flurry's FlurryAgent: events are not recorded; only whether a session is open is kept.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
    private static int openSessions;

    public static void init(Context context) {
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static synchronized boolean isSessionActive() {
        return openSessions > 0;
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
