// Stand-in for the native-banner ad SDK's AdErrorType.
package com.welvonor.faccebook.ads.internal.protocol;

public enum AdErrorType {
    NO_FILL
}
