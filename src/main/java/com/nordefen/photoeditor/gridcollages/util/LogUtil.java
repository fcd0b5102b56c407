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

}
