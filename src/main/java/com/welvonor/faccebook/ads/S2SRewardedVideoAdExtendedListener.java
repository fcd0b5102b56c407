package com.welvonor.faccebook.ads;

/**
 * S2S(Server-Side) 扩展激励视频广告监听接口
 */
public interface S2SRewardedVideoAdExtendedListener extends S2SRewardedVideoAdListener, RewardedVideoAdExtendedListener {
}
