package com.nordefen.photoeditor.gridcollages.common.utils;

/**
 * Logs an event with one parameter to the analytics service.
 */
public class EventLogger {

    public static void logEvent(String eventName, String value) {
        FlurryLogger.logEvent(eventName, value);
    }

    public static class FlurryLogger {
        public static void logEvent(String eventName, String value) {
            com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger.logEvent(eventName, value);
        }
    }
}
