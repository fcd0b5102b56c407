/*
 * Rewarded video listener that also reports whether the reward server call succeeded or failed.
 */
package com.welvonor.faccebook.ads;

public interface S2SRewardedVideoAdListener extends RewardedVideoAdListener {
    /**
     * 奖励服务器返回成功时调用
     */
    void onRewardServerSuccess();

    /**
     * 奖励服务器返回失败时调用。
     */
    void onRewardServerFailed();
}
