/*
 * Loads one ad for a placement by walking an ordered list of ad type strings, trying each in turn
 * until one fills or the list runs out. The list comes from PriorityListManager for the location.
 * When that gives nothing, or only "none", it comes from the default priority, filtered to types
 * whose ids are set. init starts at index 0, and every failure path (a skipped type, a thrown
 * exception or an SDK error callback) bumps the shared retryIndex and calls loadAdAt again, so the
 * list is used strictly in order. A loaded ad goes to FillListener, running out goes to
 * ErrorListener, and destroy releases the ad held in currentAd and drops the listeners.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.utils.AdRequestFactory;
import com.nordefen.photoeditor.gridcollages.common.utils.PriorityListManager;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.test.manager.TestManager;

import java.util.ArrayList;
import java.util.List;

public class AdLoader2 {
    /**
     * The constructor appends the location and a closing parenthesis to this; nothing in this
     * class reads it afterwards.
     */
    String tag = "mixAd-jsmith(";
    private Context context;
    /**
     * Index into priorityList of the attempt in flight; each failure handler increments it before
     * calling loadAdAt, and init resets it to 0.
     */
    private int retryIndex = 0;
    private List<String> priorityList = new ArrayList<>();
    /**
     * Fallback order given through setDefaultPriority; it stays empty unless that is called before
     * init.
     */
    private List<String> defaultPriority = new ArrayList<>();

    private String location;

    private FillListener fillListener;
    private ErrorListener errorListener;
    private String fbNativeId;   // facebook native ad id
    private String fbBannerId;
    private String admobNativeId; // admob native ad id
    private String admobBannerId; // admob banner ad id
    private String mopubId;     // mopub id
    /**
     * Id for the "baidu" type; only values above zero count as set.
     */
    private int baiduId;

    /**
     * When non-null this replaces every type read from priorityList, so each retry requests this
     * same type until the index passes the end of the list.
     */
    private String testAdType = null;
    /**
     * The ad object that destroy releases; each load or fill overwrites it, so only the latest one
     * is kept.
     */
    private Object currentAd;

    /**
     * Copies the builder's values without checks, so any id may be null or empty and the listeners
     * may be null.
     */
    private AdLoader2(AdLoaderBuilder builder) {
        location = builder.location;
        fbNativeId = builder.fbNativeId;
        fbBannerId = builder.fbBannerId;
        admobNativeId = builder.admobNativeId;
        admobBannerId = builder.admobBannerId;
        mopubId = builder.mopubId;
        baiduId = builder.baiduId;
        context = builder.context;
        fillListener = builder.fillListener;
        errorListener = builder.errorListener;
        tag = tag + location + ")";
    }

    // 从服务器获取优先级列表，如果无，使用默认的
    private void loadPriorityList() {
        try {
            PriorityListManager priorityListManager = PriorityListManager.initInstance(MagicPhotoApplication.getInstance(), MagicPhotoApplication.getInstance());
            if (priorityListManager != null) {
                List<String> list = priorityListManager.getPriorityList(MagicPhotoApplication.getInstance(), location);
                // A null or empty server list leaves priorityList unchanged, which lets the
                // default below take over.
                if (list != null && list.size() > 0) {
                    priorityList.clear();
                    priorityList.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults are appended only when the list is empty or holds just "none"; in the second
        // case "none" stays at index 0 and loadAdOfType skips it. Each default type is kept only
        // if its id is set, e.g. defaults ["admob","mopub"] with only mopubId set give ["mopub"],
        // and unknown default types are dropped.
        if (priorityList.size() < 1 || (priorityList.size() == 1 && TextUtils.equals("none", priorityList.get(0)))) {
            for (String type : defaultPriority) {
                if ("admob".equals(type) && !TextUtils.isEmpty(admobNativeId)) {
                    priorityList.add("admob");
                } else if ("facebook".equals(type) && !TextUtils.isEmpty(fbNativeId)) {
                    priorityList.add("facebook");
                } else if ("mopub".equals(type) && !TextUtils.isEmpty(mopubId)) {
                    priorityList.add("mopub");
                } else if ("baidu".equals(type) && baiduId > 0) {
                    priorityList.add("baidu");
                } else if ("facebook_banner".equals(type) && !TextUtils.isEmpty(fbBannerId)) {
                    priorityList.add("facebook_banner");
                } else if ("admob_banner".equals(type) && !TextUtils.isEmpty(admobBannerId)) {
                    priorityList.add("admob_banner");
                }
            }
        }
    }

    /**
     * Past the end of the list the waterfall is exhausted and ErrorListener is told; otherwise the
     * type at index is dispatched.
     */
    private void loadAdAt(int index) {
        if (index < priorityList.size()) {
            String adtype;
            try {
                adtype = priorityList.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the entry throws, "admob" is tried in its place.
                adtype = "admob";
            }
            loadAdOfType(adtype);
        } else {
            if (errorListener != null) {
                errorListener.onAdError();
            }
        }
    }

    /**
     * A type whose id is missing, or one that matches no branch, falls through to the next index.
     * Example: list ["facebook","admob"] with fbNativeId empty gives index 0 falling through,
     * retryIndex becomes 1, and an admob native ad is requested.
     */
    private void loadAdOfType(String adType) {
        if (testAdType != null) {
            adType = testAdType;
        }
        // The "facebook", "admob" and "baidu" checks ignore case; the banner and "mopub" checks
        // need an exact match.
        if ("facebook".equalsIgnoreCase(adType) && !TextUtils.isEmpty(fbNativeId)) { // fb
            loadFbNative();
        } else if ("admob".equalsIgnoreCase(adType) && !TextUtils.isEmpty(admobNativeId)) { // admob
            loadAdmobNative();
        } else if ("baidu".equalsIgnoreCase(adType) && baiduId > 0) { // baidu
            loadBaiduNative();
        } else if ("mopub".equals(adType)) { // mopub
            loadMopubBanner();
        } else if ("admob_banner".equals(adType) && !TextUtils.isEmpty(admobBannerId)) { // admob
            loadAdmobBanner();
        } else if ("facebook_banner".equals(adType) && !TextUtils.isEmpty(fbBannerId)) { // facebook
            loadFbBanner();
        } else {  // skip "none" and unknown types
            retryIndex++;
            loadAdAt(retryIndex);
        }
    }

    private void loadMopubBanner() {
        // An id from TestManager for this location takes precedence over the builder's mopubId.
        String id = TestManager.getInstance(MagicPhotoApplication.getInstance()).getMopubId(location); // for test from mopub
        if (TextUtils.isEmpty(id)) {
            id = mopubId;
        }

        // With neither id present, the type is skipped like an unknown one.
        if (TextUtils.isEmpty(id)) {
            retryIndex++;
            loadAdAt(retryIndex);
            return;
        }

        final MoPubView moPubView = new MoPubView(MagicPhotoApplication.getInstance());
        if (!TextUtils.isEmpty(id)) {
            moPubView.setAdUnitId(id);
            moPubView.setAutorefreshEnabled(false); // 不允许重复刷新
        }

        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                if (fillListener != null) {
                    fillListener.fillAd(banner);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // The failed view is destroyed before the next type is tried.
                if (banner != null) {
                    banner.destroy();
                }
                retryIndex++;
                loadAdAt(retryIndex);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        moPubView.loadAd();

        // Set right after the request starts, so destroy can release a view that is still loading.
        currentAd = moPubView;
    }

    private void loadFbBanner() {
        // Uses the library's fixed banner size with a height of 50.
        AdView adView = new AdView(MagicPhotoApplication.getInstance(), fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Add the ad listener
        adView.setAdListener(new FbBannerListener(adView));

        // Request an ad
        adView.loadAd();

        currentAd = adView;
    }


    // fb 原生广告  load the facebook ad
    private void loadFbNative() {
        if (TextUtils.isEmpty(fbNativeId)) {
            retryIndex++;
            loadAdAt(retryIndex);
        } else {
            // MediaCacheFlag.ALL asks the SDK to cache all media kinds before reporting the ad as
            // loaded.
            com.facebook.ads.NativeAd fbNative = new com.facebook.ads.NativeAd(MagicPhotoApplication.getInstance(), fbNativeId);
            FbNativeListener fbNativeListener = new FbNativeListener();
            fbNative.setAdListener(fbNativeListener);
            fbNative.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);

            currentAd = fbNative;
        }
    }

    // admob banner 广告
    private void loadAdmobBanner() {
        // Unlike the other loaders, this view is built with the builder's context rather than the
        // application instance; destroy sets that context to null.
        final com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(context);
        // The banner fills its parent in both directions.
        mAdView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAdView.setAdUnitId(admobBannerId);

        // Add the ad listener
        mAdView.setAdListener(new AdMobBannerListener(mAdView));

        mAdView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        currentAd = mAdView;
    }

    // admob 原生广告
    private void loadAdmobNative() {
        // Registers for both the app-install and the content native formats, and whichever arrives
        // is stored and handed to FillListener; load failures arrive through withAdListener.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(MagicPhotoApplication.getInstance(), admobNativeId);
        builder.forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd appInstallAd) {
                if (appInstallAd != null) {
                    currentAd = appInstallAd;
                }
                if (appInstallAd != null && fillListener != null) {
                    fillListener.fillAd(appInstallAd);
                }
            }
        }).forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
                if (contentAd != null) {
                    currentAd = contentAd;
                }
                if (contentAd != null && fillListener != null) {
                    fillListener.fillAd(contentAd);
                }
            }
        }).withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                retryIndex++;
                loadAdAt(retryIndex);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());
    }

    // baidu 原生广告
    private void loadBaiduNative() {
        try {
            // An exception from the constructor or from load counts as a failure. The retry has
            // its own try, so an exception thrown while starting the next attempt is swallowed.
            DuNativeAd duNativeAd = new DuNativeAd(MagicPhotoApplication.getInstance(), baiduId);
            duNativeAd.setMobulaAdListener(new DuNativeListener());
            duNativeAd.load();
        } catch (Exception e) {
            try {
                retryIndex++;
                loadAdAt(retryIndex);
            } catch (Exception ignored) {
            }
        }
    }

    // 广告加载成功后的回调
    public interface FillListener {
        /**
         * Receives the provider's own object: a MoPubView, a Facebook AdView or NativeAd, an AdMob
         * AdView, NativeAppInstallAd or NativeContentAd, or a DuNativeAd, so the receiver has to
         * check the runtime type.
         */
        void fillAd(Object ad);
    }

    // 全部都加载失败时回调
    public interface ErrorListener {
        /**
         * Called when retryIndex moves past the end of priorityList.
         */
        void onAdError();
    }

    /**
     * Releases currentAd by matching its runtime type against the SDK classes listed below. It
     * then clears the listeners, so SDK callbacks that arrive later find them null and deliver
     * nothing.
     */
    public void destroy() {
        if (currentAd != null) {
            if (currentAd instanceof MoPubView) {
                ((MoPubView) currentAd).destroy();
            } else if (currentAd instanceof AdView) {
                ((AdView) currentAd).destroy();
            } else if (currentAd instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) currentAd).destroy();
            } else if (currentAd instanceof com.facebook.ads.NativeAd) {
                ((com.facebook.ads.NativeAd) currentAd).destroy();
            } else if (currentAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd) currentAd).destroy();
            } else if (currentAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd) currentAd).destroy();
            }
        }

        currentAd = null;
        fillListener = null;
        errorListener = null;
        context = null;
    }

    /**
     * With an empty list nothing is requested and ErrorListener is not called.
     */
    public void init() {
        loadPriorityList();

        retryIndex = 0;
        if (priorityList.size() > 0) {
            loadAdAt(retryIndex);
        }
    }

    /**
     * A null or empty argument keeps the previous defaults; this only has an effect if it is
     * called before init.
     */
    public void setDefaultPriority(List<String> defaultPriority) {
        if (defaultPriority != null && defaultPriority.size() > 0) {
            this.defaultPriority.clear();
            this.defaultPriority.addAll(defaultPriority);
        }
    }

    /**
     * Passing null turns the override off again.
     */
    public void setTestAdType(String testAdType) {
        this.testAdType = testAdType;
    }

    /**
     * Every field is optional; build passes the builder to the AdLoader2 constructor, which copies
     * the values without validation.
     */
    public static class AdLoaderBuilder {
        Context context;
        FillListener fillListener;
        ErrorListener errorListener;

        String location;

        // facebook native id
        String fbNativeId;

        // facebook banner id
        String fbBannerId;

        // admob native id
        String admobNativeId;

        // admob banner id
        String admobBannerId;

        // mopub id
        String mopubId;

        // baidu id
        int baiduId;

        /**
         * The location selects the server priority list and the test mopub id.
         */
        public AdLoaderBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public AdLoaderBuilder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public AdLoaderBuilder setAdmobNativeId(String admobId) {
            this.admobNativeId = admobId;
            return this;
        }

        /**
         * Zero or negative means no baidu id.
         */
        public AdLoaderBuilder setBaiduId(int baiduId) {
            this.baiduId = baiduId;
            return this;
        }

        public AdLoaderBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AdLoaderBuilder setFbNativeID(String fbNativeId) {
            this.fbNativeId = fbNativeId;
            return this;
        }

        public AdLoaderBuilder setFillListener(FillListener fillListener) {
            this.fillListener = fillListener;
            return this;
        }

        public AdLoaderBuilder setFbBannerId(String fbBannerId) {
            this.fbBannerId = fbBannerId;
            return this;
        }

        public AdLoaderBuilder setAdmobBannerId(String admobBannerId) {
            this.admobBannerId = admobBannerId;
            return this;
        }

        public AdLoaderBuilder setMopubID(String mopubId) {
            this.mopubId = mopubId;
            return this;
        }

        public AdLoader2 build() {
            return new AdLoader2(this);
        }
    }


    // fb 原生广告
    public class FbNativeListener implements com.facebook.ads.AdListener {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            if (ad != null) {
                ((com.facebook.ads.NativeAd) ad).unregisterView();
                if (fillListener != null) {
                    fillListener.fillAd(ad);
                }
                currentAd = ad;
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            if (ad != null) {
                // The failed native ad is destroyed before the next type is tried.
                ad.destroy();
            }
            retryIndex++;
            loadAdAt(retryIndex);
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    }

    // fb banner 广告 Listener
    public class FbBannerListener implements com.facebook.ads.AdListener {

        /**
         * FillListener receives this banner view, not the Ad object passed to the callbacks.
         */
        AdView av;

        public FbBannerListener(AdView av) {
            this.av = av;
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            if (av != null) {
                av.destroy();
            }
            retryIndex++;
            loadAdAt(retryIndex);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {

            if (fillListener != null && av != null) {
                fillListener.fillAd(av);
            }
            currentAd = ad;
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    }

    // admob banner ad listener
    public class AdMobBannerListener extends com.google.android.gms.ads.AdListener {
        com.google.android.gms.ads.AdView adView;

        public AdMobBannerListener(com.google.android.gms.ads.AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

            // The failed view is destroyed before moving to the next index.
            if (adView != null) {
                adView.destroy();
            }
            retryIndex++;
            loadAdAt(retryIndex);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // The view is passed on here; currentAd already points at it from loadAdmobBanner.
            if (fillListener != null && adView != null) {
                fillListener.fillAd(adView);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    }

    // baidu 原生广告
    private class DuNativeListener implements DuAdListener {
        @Override
        public void onAdLoaded(DuNativeAd ad) {
            // Exceptions thrown by FillListener are swallowed so they do not escape into the SDK
            // callback.
            try {
                if (fillListener != null && ad != null) {
                    fillListener.fillAd(ad);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            try {
                // Advances to the next type; any exception from starting it is swallowed.
                retryIndex++;
                loadAdAt(retryIndex);
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(DuNativeAd ad) {
        }
    }

}
