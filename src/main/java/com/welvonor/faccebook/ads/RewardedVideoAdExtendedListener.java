package com.welvonor.faccebook.ads;

/**
 * 扩展的激励视频广告监听接口，额外接收广告活动销毁的通知。
 */
public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {

    /**
     * 当视频广告活动被销毁时调用。
     */
    void onRewardedVideoActivityDestroyed();
}
