// Stand-in for the native-banner ad SDK's AutoplayBehaviorInternal.
package com.welvonor.faccebook.ads.internal.nativead;

public enum AutoplayBehaviorInternal {
    DEFAULT,
    ON,
    OFF
}
