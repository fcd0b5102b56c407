/*
 * Loads one native ad for the effect detail screen. Depending on config.adSkipEnabled, the ad is
 * either stashed in AdHolderStash or handed to a registered listener. With that flag on,
 * tryPreLoadAd and retrieveAndLoad start a load only when the stash is empty and no load is in
 * flight. retrieveAndLoad refills the stash after each take. The loading flag is raised when a
 * load starts and lowered by the fill or error listener.
 */
package com.nordefen.photoeditor.gridcollages.common.ads;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.holder.AdHolder;
import com.nordefen.photoeditor.gridcollages.holder.AdHolderStash;
import com.nordefen.photoeditor.gridcollages.common.ads2.AdLoader2;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

// 预加载一个native广告并缓存，供详情页使用
public class NativeAdManager {
    private static volatile NativeAdManager instance;

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    private AtomicBoolean loading = new AtomicBoolean(false);
    private AdLoader2 nativeLoader;
    private NativeAdListener callback;

    /**
     * With adSkipEnabled on, the ad goes to the stash and the listener is not told. Otherwise the
     * ad is passed to the listener, and dropped if none is registered.
     */
    private AdLoader2.FillListener fillListener = new AdLoader2.FillListener() {
        @Override
        public void fillAd(Object ad) {
            loading.set(false);
            if (config.adSkipEnabled) {
                AdHolderStash.stash(AdHolder.newInstance(ad, AdHolder.AdScene.DETAIL));
            } else {
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        }
    };

    /**
     * Errors reach the listener whatever adSkipEnabled is.
     */
    private AdLoader2.ErrorListener errorListener = new AdLoader2.ErrorListener() {
        @Override
        public void onAdError() {
            loading.set(false);
            if (callback != null) {
                callback.onAdError();
            }
        }
    };

    ServerConfiguration config;

    private NativeAdManager() {
        config = CommonUtils.getLocalServerConfiguration();
    }

    private void preloadIfIdle() {
        // Idle means nothing is stashed and no request is in flight.
        boolean idle = !hasAvailableAd() && !loading.get();
        if (idle) {
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        // Both ids are looked up through CommonUtils for the EFFECT_DETAIL_SHOW location.
        String admobId1 = CommonUtils.getAdmobAdId(MagicPhotoApplication.getInstance(), "EFFECT_DETAIL_SHOW", AdIds.AdUnit.EFFECT_DETAIL_DOWNLOADING_NATIVE.unitId);
        int baiduId = CommonUtils.getBaiduAdId(MagicPhotoApplication.getInstance(), "EFFECT_DETAIL_SHOW", AdIds.LegacyAdPlacement.EFFECT_DETAIL_DOWNLOADING_NATIVE);
        nativeLoader = new AdLoader2.AdLoaderBuilder().setContext(MagicPhotoApplication.getInstance()).setAdmobNativeId(admobId1).setMopubID(null).setBaiduId(baiduId).setLocation("EFFECT_DETAIL_SHOW").setFillListener(fillListener).setErrorListener(errorListener).build();
        // Only the admob source is listed as the default priority.
        nativeLoader.setDefaultPriority(Arrays.asList("admob"));
        nativeLoader.init();
        loading.set(true);
    }

    public boolean hasAvailableAd() {
        return AdHolderStash.hasAvailableAd();
    }

    public boolean needPreloadAd() {
        return config != null && config.adSkipEnabled;
    }

    /**
     * Takes the stashed holder first, then starts a refill if the flag allows, so the next caller
     * can find an ad.
     */
    public AdHolder retrieveAndLoad() {
        AdHolder holder = AdHolderStash.retrieve();
        tryPreLoadAd();
        return holder;
    }

    public void tryPreLoadAd() {
        if (config.adSkipEnabled) {
            preloadIfIdle();
        }
    }

    /**
     * Only registers the listener; it starts no request.
     */
    public void loadAd(NativeAdListener listener) {
        this.callback = listener;
    }

    /**
     * Clears the listener only if it equals the registered one, so a closing screen does not drop
     * a newer screen's listener.
     */
    public void removeCallback(NativeAdListener callback) {
        if (callback != null) {
            if (this.callback != null && this.callback.equals(callback)) {
                this.callback = null;
            }
        }
    }

    /**
     * Defaults to 1000 ms when no configuration was read; otherwise returns adCacheMillis as
     * configured.
     */
    public long preloadDelayTime() {
        long delay = 1000;
        if (config != null) {
            delay = config.adCacheMillis;
        }
        return delay;
    }

    public interface NativeAdListener {

        /**
         * 加载成功
         */
        void onAdLoaded(Object obj);

        /**
         * 加载失败
         */
        void onAdError();
    }
}
