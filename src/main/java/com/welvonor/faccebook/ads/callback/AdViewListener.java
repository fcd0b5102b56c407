package com.welvonor.faccebook.ads.callback;

import android.view.View;

import com.welvonor.faccebook.ads.AdError;
import com.welvonor.faccebook.ads.internal.adapters.AdInstance;

/**
 * Every callback receives the ad instance it concerns, so one listener can tell several ads apart.
 */
public interface AdViewListener {
    /**
     * 广告已加载
     *
     * @param ad 已加载的广告
     * */
    void onAdLoaded(AdInstance ad);

    /**
     * 广告视图已准备好
     *
     * @param ad 广告
     * @param view 广告视图
     */
    void onAdViewReady(AdInstance ad, View view);

    /**
     * 广告出错。
     *
     * @param ad 广告
     * @param adError {@link AdError}
     */
    void onAdError(AdInstance ad, AdError adError);

    /**
     * Click, impression and close events, each for the given ad.
     */
    void onAdClicked(final AdInstance ad);
    void onAdImpression(final AdInstance ad);
    void onAdClosed(final AdInstance ad);
}
