// Stand-in for MoPub's NativeErrorCode.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NO_FILL,
    SERVER_ERROR_RESPONSE_CODE
}
