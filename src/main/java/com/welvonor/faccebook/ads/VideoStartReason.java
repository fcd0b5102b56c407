/*
 * Public reason a video started. Each constant is paired with the internal playback state of the
 * same name, which package code reads back through getInternalReason.
 */
package com.welvonor.faccebook.ads;

import com.welvonor.faccebook.ads.internal.view.f.controls.PlaybackState;

/**
 * 枚举描述了视频广告开始播放的原因。
 */
public enum VideoStartReason {
    /**
     * 视频广告尚未开始。
     */
    NOT_STARTED(PlaybackState.NOT_STARTED),
    /**
     * 用户启动了视频广告。
     */
    USER_STARTED(PlaybackState.USER_STARTED),
    /**
     * 视频广告因自动播放而开始。
     */
    AUTO_STARTED(PlaybackState.AUTO_STARTED);

    private final PlaybackState internalReason;

    VideoStartReason(PlaybackState internalReason) {
        this.internalReason = internalReason;
    }

    PlaybackState getInternalReason() {
        return internalReason;
    }
}
