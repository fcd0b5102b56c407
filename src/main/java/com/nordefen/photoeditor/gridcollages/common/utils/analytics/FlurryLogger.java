package com.nordefen.photoeditor.gridcollages.common.utils.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

/**
 * Sends the app's analytics events to Flurry.
 */
public class FlurryLogger {

    public static void init(Context context) {
        FlurryAgent.init(context.getApplicationContext());
    }

    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * One parameter, such as the button that was pressed, sent as "value".
     */
    public static void logEvent(String eventName, String value) {
        FlurryAgent.logEvent(eventName, Collections.singletonMap("value", value));
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    /**
     * A timed event runs until endTimedEvent is called with the same name.
     */
    public static void logEvent(String eventName, boolean timed) {
        FlurryAgent.logEvent(eventName, timed);
    }

    public static void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }
}
