package com.welvonor.faccebook.ads;

/**
 * 接收激励视频广告通知的监听接口。
 */
public interface RewardedVideoAdListener extends AdListener {
    /**
     * 记录广告展示时调用。
     *
     * @param ad 被记录展示的广告实例。
     */
    @Override
    void onLoggingImpression(Ad ad);

    /**
     * 视频广告关闭时调用
     */
    void onRewardedVideoClosed();

    /**
     * 视频广告播放完成时调用。
     */
    void onRewardedVideoCompleted();
}
