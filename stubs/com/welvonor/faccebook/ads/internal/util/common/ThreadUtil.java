// Stand-in for the native-banner ad SDK's ThreadUtil: no worker threads to set up.
package com.welvonor.faccebook.ads.internal.util.common;

public class ThreadUtil {
    public static void init() {
    }
}
