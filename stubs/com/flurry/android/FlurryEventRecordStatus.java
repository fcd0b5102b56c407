// Stand-in for Flurry's FlurryEventRecordStatus: the stand-in agent records nothing.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    NOT_RECORDED
}
