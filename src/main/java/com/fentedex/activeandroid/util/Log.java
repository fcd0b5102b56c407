/*
 * Forwards debug messages to android.util.Log.d and returns its result.
 */
package com.fentedex.activeandroid.util;

public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
