/*
 * Public autoplay setting mirroring the internal autoplay enum, with a converter from internal to
 * public values.
 */
package com.welvonor.faccebook.ads;

import com.welvonor.faccebook.ads.internal.nativead.AutoplayBehaviorInternal;

/**
 * 视频自动播放行为的枚举
 */
public enum VideoAutoplayBehavior {
    /**
     * 默认的自动播放行为。
     */
    DEFAULT,
    /**
     * 启用视频自动播放
     */
    ON,
    /**
     * 禁用视频自动播放。
     */
    OFF;

    /**
     * 从内部AutoplayBehaviorInternal枚举转换为外部自动播放行为枚举。
     *
     * @param autoplayBehavior 内部自动播放行为，为null时返回DEFAULT。
     * @return 外部自动播放行为。
     */
    public static VideoAutoplayBehavior fromInternalAutoplayBehavior(AutoplayBehaviorInternal autoplayBehavior) {
        // A null input falls back to DEFAULT. Through the default branch, so does any internal
        // value other than DEFAULT, ON and OFF.
        if (autoplayBehavior == null) {
            return DEFAULT;
        }
        switch (autoplayBehavior) {
            case DEFAULT:
                return DEFAULT;
            case ON:
                return ON;
            case OFF:
                return OFF;
            default:
                return DEFAULT;
        }
    }
}
