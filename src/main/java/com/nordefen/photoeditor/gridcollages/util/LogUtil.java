/*
 * Static logging entry points: logDebug and logError forward to d and e, so d, e and error are the
 * single place that decides what every caller's logging does.
 */
package com.nordefen.photoeditor.gridcollages.util;

/**
 * Logging hooks; they currently do nothing.
 *
 */
public class LogUtil {

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void error(Exception e) {
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

}
