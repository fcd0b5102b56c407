/*
 * Enumerates three playback start states: not started, user-started, auto-started.
 */
package com.welvonor.faccebook.ads.internal.view.f.controls;

public enum PlaybackState {
    NOT_STARTED,
    USER_STARTED,
    AUTO_STARTED
}
