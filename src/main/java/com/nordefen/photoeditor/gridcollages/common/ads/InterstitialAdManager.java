/*
 * Preloads interstitial ads for two priorities and shows the first loaded one when a random 1 to
 * 100 draw falls within a remotely configured percentage. tryLoadAd fills loadedAds, keyed by
 * priority, using the unit ids in adUnitIds. The listener records each load time in loadTimes,
 * keyed by unit id. It removes its ad from loadedAds once the ad closes or fails, so a later
 * tryLoadAd can request a fresh one. The show methods walk the priorities in order, and
 * tryShowAfterAd stores a close callback that the next closing ad fires once. The singleton reads
 * the server configuration only once, when it is built.
 */
package com.nordefen.photoeditor.gridcollages.common.ads;

import android.util.SparseArray;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.album.vault.util.VaultConfig;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.ConcurrentHashMap;

/***
 * 插屏广告：按优先级预加载，并按远程配置的比例展示
 */
public class InterstitialAdManager {

    private static final String TAG = "hybrid-ad";

    private static volatile InterstitialAdManager instance;
    final int toResultPrior = 1;//请求广告的优先级
    final int resultToMainPrior = 2;
    ServerConfiguration config;
    /**
     * The order of this array is the order in which both loading and showing try the priorities,
     * so toResultPrior comes first.
     */
    int[] priors = new int[]{toResultPrior, resultToMainPrior};
    /**
     * Holds at most one ad per priority: a new load replaces the entry, and each listener removes
     * only its own ad.
     */
    ConcurrentHashMap<Integer, InterstitialAd> loadedAds = new ConcurrentHashMap<>();
    /**
     * Keyed by unit id, not by priority; written in onAdLoaded and read to decide expiry.
     */
    ConcurrentHashMap<String, Long> loadTimes = new ConcurrentHashMap<>();
    /**
     * Shared by all ads: set when tryShowAfterAd shows one, then run and cleared by the next
     * onAdClosed of any ad, or cleared by resetState.
     */
    AdCloseListener pendingCallback;
    boolean preAdShown = false;
    SparseArray<String> adUnitIds = new SparseArray<String>() {
        {
            put(toResultPrior, AdIds.AdUnit.TO_RESULT_INTERSTITIAL.unitId);
            put(resultToMainPrior, AdIds.AdUnit.RESULT_TO_MAIN_INTERSTITIAL.unitId);
        }
    };

    private InterstitialAdManager() {
        config = CommonUtils.getLocalServerConfiguration();
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns when this ad's unit last finished loading. If no time is recorded, unboxing the
     * missing value throws and the catch leaves 0, so isExpired treats the ad as older than an
     * hour.
     */
    private long getLoadTime(InterstitialAd interstitial) {
        long loadTime = 0;
        try {
            loadTime = loadTimes.get(interstitial.getAdUnitId());
        } catch (Exception e) {

        }
        return loadTime;
    }

    public boolean preAdHasShown() {
        return preAdShown;
    }

    /**
     * Clears both the pre-ad flag and any waiting close callback, so a callback registered earlier
     * will not fire.
     */
    public void resetState() {
        preAdShown = false;
        pendingCallback = null;
    }

    // 按优先级展示第一个已加载的广告
    private boolean showLoadedAd() {
        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "tryShowAd");
        }
        for (int prior : priors) {
            InterstitialAd interstitialAd = loadedAds.get(prior);
            if (interstitialAd != null) {
                // An entry can exist while its ad is still loading; only a loaded ad is shown,
                // otherwise the next priority is tried.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    if (VaultConfig.enabled) {
                        LogUtil.logDebug(TAG, "showAd: prior = " + prior);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public void tryShowPreAd() {
        // Math.random() is in [0,1), so this yields 1 to 100. With adRetryCount 30, draws 1 to 30
        // show an ad (about 30% of calls); 0 never shows and 100 always does.
        int random = (int) Math.floor(Math.random() * 100 + 1);
        boolean inRatio = random <= config.adRetryCount;
        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "tryShowPreAd: inRatio = " + inRatio + ", random = " + random + ", remoteRatio = " + config.adRetryCount);
        }

        // Outside the ratio, preAdShown keeps its previous value until resetState clears it.
        if (inRatio) {
            if (showLoadedAd()) {
                preAdShown = true;
            } else {
                preAdShown = false;
            }
        }
    }

    public boolean tryShowAfterAd(AdCloseListener adCloseListener) {
        boolean shown = false;

        int random = (int) Math.floor(Math.random() * 100 + 1);
        // Same 1 to 100 draw as tryShowPreAd, but compared against adRetryLimit.
        boolean inRatio = random <= config.adRetryLimit;
        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "tryShowAfterAd: inRatio = " + inRatio + ", random = " + random + ", remoteRatio = " + config.adRetryLimit);
        }
        if (inRatio) {
            if (showLoadedAd()) {
                // The callback is kept only when an ad actually shows; on a false return the
                // caller must continue by itself.
                pendingCallback = adCloseListener;
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Requests a new ad for each enabled priority whose slot holds no valid ad, and returns
     * whether any request started. Once the first priority holds a valid ad, host is true and the
     * second is skipped even if empty. If the first priority is disabled, host stays false and the
     * second loads on its own.
     */
    public boolean tryLoadAd() {
        boolean loaded = false;
        // 高优先级广告仍有效时，不再加载后续优先级的广告
        boolean host = false;
        for (int prior : priors) {
            if (canLoad(prior)) {
                // For the first priority, host and lower come from the same check.
                if (prior == toResultPrior) {
                    host = isAdValid(prior);
                }
                boolean lower = isAdValid(prior);
                if (!host && !lower) {
                    loadAd(prior);
                    loaded = true;
                }
            }
        }

        return loaded;
    }

    /**
     * Each priority has its own config switch; any other value is never loadable.
     */
    private boolean canLoad(int prior) {
        boolean canLoad = false;
        if (prior == toResultPrior) {
            canLoad = config.adPreloadEnabled;
        } else if (prior == resultToMainPrior) {
            canLoad = config.adClickEnabled;
        }

        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "canLoad: prior " + prior + " - " + canLoad);
        }
        return canLoad;
    }


    /**
     * Valid means an entry exists and is not expired. An entry still loading counts as valid,
     * which stops tryLoadAd from requesting it again.
     */
    private boolean isAdValid(int prior) {
        InterstitialAd interstitialAd = loadedAds.get(prior);
        boolean hasAd = interstitialAd != null;
        boolean isExpired = isExpired(interstitialAd);
        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "isAdValid:  prior = " + prior + ", , hasAd = " + hasAd + ", isExpired = " + isExpired);
        }
        return hasAd && !isExpired;
    }

    private boolean isExpired(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            if (interstitialAd.isLoading()) {
                return false;
            }
            long loadTime = getLoadTime(interstitialAd);
            // One hour in ms (3,600,000): an ad loaded 61 minutes ago is expired and will be
            // replaced on the next tryLoadAd.
            if (System.currentTimeMillis() - loadTime > 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    private void loadAd(int prior) {
        if (VaultConfig.enabled) {
            LogUtil.logDebug(TAG, "loadAd: prior = " + prior);
        }
        InterstitialAd interstitialAd = new InterstitialAd(MagicPhotoApplication.getInstance());
        String adUnitId = adUnitIds.get(prior);
        interstitialAd.setAdUnitId(adUnitId);
        // Stored before the request starts, so isAdValid sees the ad as loading and no second load
        // starts for this priority.
        loadedAds.put(prior, interstitialAd);
        InterstitialAdListener listener = new InterstitialAdListener(prior);
        // The listener keeps its own ad so that removals in callbacks drop only this instance, not
        // a newer one stored under the same priority.
        listener.ad = interstitialAd;
        interstitialAd.setAdListener(listener);

        boolean isLoadingOrLoaded = interstitialAd.isLoading() || interstitialAd.isLoaded();

        if (!isLoadingOrLoaded) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - load: " + adUnitId);
            }
        }
    }


    private class InterstitialAdListener extends AdListener {

        int prior;
        InterstitialAd ad;

        InterstitialAdListener(int prior) {
            this.prior = prior;
        }

        @Override
        public void onAdClosed() {
            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - ad closed: " + prior);
            }
            // The two-argument remove drops the entry only while it still maps to this ad.
            loadedAds.remove(prior, ad);
            if (pendingCallback != null) {
                pendingCallback.onAdClose();
                pendingCallback = null;
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - onAdFailedToLoad: " + prior);
            }
            loadedAds.remove(prior, ad);
        }

        @Override
        public void onAdLeftApplication() {

            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - onAdLeftApplication: " + prior);
            }
        }

        @Override
        public void onAdLoaded() {
            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - onAdLoaded: " + prior);
            }
            String unit = adUnitIds.get(prior);
            // Keyed by unit id, so reloading the same priority overwrites the previous time.
            loadTimes.put(unit, System.currentTimeMillis());
        }

        @Override
        public void onAdOpened() {
            if (VaultConfig.enabled) {
                LogUtil.logDebug(TAG, "interstitial - onAdOpened: " + prior);
            }
        }
    }


    /**
     * Implemented by callers of tryShowAfterAd to resume once the shown ad is dismissed.
     */
    public interface AdCloseListener {
        void onAdClose();
    }
}
