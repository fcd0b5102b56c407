/*
 * Loads one native ad for a placement by walking an ordered list of network names. initAd or
 * initAdWithMoPub fills priorityList. getPriorityAd resets the round state and starts at index 0.
 * Each network's failure callback increments attemptIndex and tries the next entry. A loaded ad
 * goes to displayListener, mopubListener or baiduListener, and a click sets adClicked and notifies
 * clickListener. An init call must run before getPriorityAd, because otherwise priorityList is
 * empty and nothing loads. removeAllCallBack and destroy drop the listeners, so later callbacks
 * deliver nothing.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import android.text.TextUtils;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.AdRequestFactory;
import com.nordefen.photoeditor.gridcollages.common.utils.FacebookShare;
import com.nordefen.photoeditor.gridcollages.common.utils.PriorityListManager;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 说明：请求admob/fb广告
 */
public class AdLoader {
    /**
     * Each id is resolved in the constructor through CommonUtils for this adType and stays null
     * when the builder got no unit.
     */
    private String fbAdId = null;
    private String admobAdId = null;
    private String mopubAdId = null;
    /**
     * Zero means no unit; initAd treats 0 as missing.
     */
    private int baiduAdId = 0;

    /**
     * These hold the ads currently loaded; getPriorityAd clears the Facebook and AdMob ones at the
     * start of each round.
     */
    private com.facebook.ads.NativeAd fbAdView;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private DuNativeAd baiduNativeAd;

    private AdDisplayListener displayListener;
    private MoPubNativeListener mopubListener;
    private BaiduNativeListener baiduListener;

    private String logTag = "ad-loader";
    /**
     * Set true when the matching network delivers an ad; each load method resets its own flag to
     * false after issuing the request.
     */
    boolean fbLoaded = false;
    boolean admobLoaded = false;
    boolean baiduLoaded = false;

    /**
     * Set when the matching network reports a failure, just before the chain moves on to the next
     * entry.
     */
    boolean fbFailed = false;
    boolean admobFailed = false;
    boolean baiduFailed = false;

    private String adType;
    /**
     * Private copy of the builder's list, used by the init methods only when the server priority
     * list is empty.
     */
    private List<String> fallbackList;

    /**
     * When true, the matching network's callbacks return early without delivering an ad or
     * advancing the chain; each load method resets its flag.
     */
    boolean fbCancelled = false;
    boolean admobCancelled = false;
    boolean baiduCancelled = false;

    // 记录广告是否被点击过
    boolean adClicked = false;

    private OnClickedAdListener clickListener;

    /**
     * Filled by initAd or initAdWithMoPub; attemptIndex indexes into it.
     */
    private List<String> priorityList = new ArrayList<String>();// 广告优先级列表
    /**
     * When non-null, loadPriorityAd ignores the index and always loads this type.
     */
    private String forcedAdType;// 强制指定类型


    /**
     * A new NativeAd is built on every call, so a late callback from an older instance fails the
     * identity check in onAdLoaded.
     */
    private void loadFacebook() {//加载Facebook广告

        Log.d(logTag, "fb request:" + fbAdId);
        // 加载Facebook广告

        fbAdView = new com.facebook.ads.NativeAd(MagicPhotoApplication.getInstance(), fbAdId);
        fbAdView.setAdListener(new FacebookAdCallback());
        // MediaCacheFlag.ALL asks the SDK to cache all media assets before reporting the load.
        fbAdView.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);

        fbLoaded = false;
        fbCancelled = false;
    }


    /**
     * Handles the Facebook callbacks; failure and click handling follow the same pattern as the
     * AdMob and Du callbacks.
     */
    public class FacebookAdCallback implements com.facebook.ads.AdListener {
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            Log.d(logTag, "fb onAdLoadError: " + error.getErrorMessage());
            if (fbCancelled) {
                return;
            }
            try {
                // The chain advances only while the application instance exists, and any exception
                // from the next load is swallowed.
                if (MagicPhotoApplication.getInstance() != null) {
                    fbFailed = true;
                    // Example with the list [facebook, admob]: an error at index 0 moves to 1 and
                    // loads AdMob; an AdMob failure moves to 2, and loadPriorityAd loads nothing
                    // because 2 is not below the size 2.
                    attemptIndex++;
                    loadPriorityAd(attemptIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // Ignores callbacks for an instance other than the current fbAdView, or any callback
            // after cancellation.
            if (fbAdView == null || fbAdView != ad || fbCancelled) {
                return;
            }
            fbLoaded = true;
            // Unregisters any previously bound view before the listener registers its own.
            fbAdView.unregisterView();
            if (displayListener != null) {
                displayListener.displayFbNativeAD(fbAdView);
                Log.d(logTag, "fb adCallback");
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            adClicked = true;
            if (clickListener != null) {
                clickListener.onClickedAd();
            }
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    }

    /**
     * Returns without loading when the Facebook, AdMob and MoPub ids are all null, even if a Du id
     * is set. An index at or past the end of the list also loads nothing.
     */
    private void loadPriorityAd(int index) {
        if (fbAdId == null && admobAdId == null && mopubAdId == null) {
            return;
        }
        if (index > priorityList.size()) {
            return;
        }

        // A forced type overrides the index, so every retry loads the same network.
        if (forcedAdType != null) {
            loadAdByType(forcedAdType);
            return;
        }

        try {
            if (index < priorityList.size()) {
                // The "admob" default is used only if get throws.
                String adType = "admob";
                try {
                    adType = priorityList.get(index);
                } catch (Exception e) {
                }

                loadAdByType(adType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches network names without regard to case, except "mopub", which must be lower case.
     * "none" and unrecognised names both take a type name from the server configuration and pass
     * it to loadFallbackAd.
     */
    private void loadAdByType(String adType) {
        if ("facebook".equalsIgnoreCase(adType)) {
            loadFacebook();
        } else if ("admob".equalsIgnoreCase(adType)) {
            loadAdmob();
        } else if ("baidu".equalsIgnoreCase(adType)) {
            loadBaidu();
        } else if ("mopub".equals(adType)) {
            loadMopub();
        } else if ("none".equalsIgnoreCase(adType)) {
            // Example: an entry "NONE" reads serverConfig.noneAdTypeName; an entry "xyz" reads
            // backupAdTypeName instead.
            loadFallbackAd(serverConfig.noneAdTypeName);
        } else {
            loadFallbackAd(serverConfig.backupAdTypeName);
        }
    }

    /**
     * A single request accepts either the app-install or the content format. Whichever arrives is
     * stored and forwarded to displayListener, and a failure advances the priority chain.
     */
    private void loadAdmob() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(
                MagicPhotoApplication.getInstance(), admobAdId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // A null ad or a cancelled request is ignored and leaves admobLoaded false.
                if (admobCancelled || appInstallAd == null) {
                    return;
                }
                admobLoaded = true;
                AdLoader.this.appInstallAd = appInstallAd;
                if (displayListener != null) {
                    displayListener.displayNativeAppInstallAD(appInstallAd);
                    Log.d(logTag, "adMobInstall adCallback");
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (admobCancelled || contentAd == null) {
                    return;
                }
                admobLoaded = true;
                AdLoader.this.contentAd = contentAd;
                if (displayListener != null) {
                    displayListener.displayNativeContentAD(contentAd);
                    Log.d(logTag, "adMobContent adCallback");
                }
            }
        });
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(logTag, "adMob failed:" + errorCode);
                if (admobCancelled) {
                    return;
                }
                // The failure flag is set and the shared index moves on to the next entry, as in
                // the Facebook callback.
                admobFailed = true;
                attemptIndex++;
                loadPriorityAd(attemptIndex);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adClicked = true;
                if (clickListener != null) {
                    clickListener.onClickedAd();
                }
            }
        }).build().loadAd(AdRequestFactory.getAdRequestBuilder().build());

        // These flags are reset only after build() and loadAd() return.
        admobLoaded = false;
        admobCancelled = false;
    }


    /**
     * Only the exact strings "admob" and "mopub" are matched; anything else, including null, loads
     * Facebook.
     */
    private void loadFallbackAd(String adType) {
        if ("admob".equals(adType)) {
            loadAdmob();
        } else if ("mopub".equals(adType)) {
            loadMopub();
        } else {
            loadFacebook();
        }
    }

    /**
     * If building or loading the Du ad throws, the failure is handled at once: the flag is set and
     * the next priority entry is loaded within this call.
     */
    private void loadBaidu() {
        try {
            baiduNativeAd = new DuNativeAd(MagicPhotoApplication.getInstance(), baiduAdId);
            baiduNativeAd.setMobulaAdListener(new BaiduAdCallback());
            baiduNativeAd.load();

            // Reached only when no exception occurred, so a failed start leaves these flags as
            // they were.
            baiduLoaded = false;
            baiduCancelled = false;
        } catch (Exception e) {
            try {
                if (MagicPhotoApplication.getInstance() != null) {
                    baiduFailed = true;
                    attemptIndex++;
                    loadPriorityAd(attemptIndex);
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Does nothing when no MoPub id was set; the chain does not advance in that case.
     */
    private void loadMopub() {
        if (mopubAdId != null) {
            loadMopubNative();
        }
    }

    private void loadMopubNative() {
        // Requests the title, text, icon, main image and call-to-action assets.
        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets =
                EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .location(null)
                .keywords(null)
                .desiredAssets(desiredAssets)
                .build();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer
                = new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(0).build());

        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // The base ad goes to mopubListener. If there is no listener or the base ad is
                // null, the path goes to onNativeFail, which only logs, so a MoPub failure does
                // not move down the priority list.
                BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
                if (mopubListener != null && baseNativeAd != null) {
                    mopubListener.displayMoPubNativeAD(baseNativeAd);
                    Log.d(logTag, "mopub adCallback");
                } else {
                    onNativeFail(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Log.d(logTag, "mopub.fail: " + errorCode.toString());
            }
        };

        // Neither the MoPubNative object nor its listener is kept in a field; the request is
        // issued right after the renderer is registered.
        final MoPubNative moPubNative = new MoPubNative(MagicPhotoApplication.getInstance(), mopubAdId,
                moPubNativeNetworkListener);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        moPubNative.makeRequest();
    }

    /**
     * Read once in the constructor; supplies the type names used for "none" and unrecognised
     * priority entries.
     */
    private ServerConfiguration serverConfig;

    /**
     * Resolves each id given to the builder through CommonUtils for this adType and keeps the
     * MoPub id only if it is non-empty. Listeners are copied over, and fallbackList is copied into
     * a new list, so later changes to the builder's list have no effect here.
     */
    public AdLoader(AdLoaderBuilder adLoaderBuilder) {
        adType = adLoaderBuilder.adType;
        displayListener = adLoaderBuilder.displayListener;

        if (adLoaderBuilder.fbAdId != null) {
            fbAdId = CommonUtils.getFbAdId(MagicPhotoApplication.getInstance(), adType, adLoaderBuilder.fbAdId);
        }
        if (adLoaderBuilder.admobAdId != null) {
            admobAdId = CommonUtils.getAdmobAdId(MagicPhotoApplication.getInstance(), adType, adLoaderBuilder.admobAdId);
        }

        if (adLoaderBuilder.baiduAdId != null) {
            baiduAdId = CommonUtils.getBaiduAdId(MagicPhotoApplication.getInstance(), adType, adLoaderBuilder.baiduAdId);
        }

        if (!TextUtils.isEmpty(adLoaderBuilder.mopubAdId)) {
            mopubAdId = adLoaderBuilder.mopubAdId;
        }
        mopubListener = adLoaderBuilder.mopubListener;

        baiduListener = adLoaderBuilder.baiduListener;

        if (adLoaderBuilder.fallbackList != null) {
            fallbackList = new ArrayList<String>();
            fallbackList.addAll(adLoaderBuilder.fallbackList);
        }
        clickListener = adLoaderBuilder.clickListener;
        // Example: adType "result" gives the log tag "ad-loader: result".
        logTag += ": " + adLoaderBuilder.adType;

        serverConfig = CommonUtils.getLocalServerConfiguration(MagicPhotoApplication.getInstance());
    }


    /**
     * Delivers a Du ad only if it is the current instance and not cancelled. Errors advance the
     * chain like the other networks, and clicks notify clickListener.
     */
    private class BaiduAdCallback implements DuAdListener {
        @Override
        public void onAdLoaded(DuNativeAd ad) {
            try {
                // The identity check drops callbacks from a Du ad replaced by a later loadBaidu
                // call.
                if (null != baiduNativeAd && baiduNativeAd == ad && !baiduCancelled) {
                    baiduLoaded = true;
                    baiduNativeAd.unregisterView();
                    if (baiduListener != null) {
                        baiduListener.displayBaiduNativeAd(ad);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            // A cancelled request neither reports a failure nor advances the index.
            if (baiduCancelled) {
                return;
            }
            try {
                if (MagicPhotoApplication.getInstance() != null) {
                    baiduFailed = true;
                    attemptIndex++;
                    loadPriorityAd(attemptIndex);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onClick(DuNativeAd ad) {
            adClicked = true;
            if (clickListener != null) {
                clickListener.onClickedAd();
            }
        }
    }

    /**
     * Listeners are removed first, so any callback still pending delivers nothing. Then the Du ad
     * is destroyed and released.
     */
    public void destroy() {
        removeAllCallBack();
        if (baiduNativeAd != null) {
            baiduNativeAd.destory();
            baiduNativeAd = null;
        }
    }

    /**
     * Position in priorityList of the network now loading; each failure callback increments it
     * before calling loadPriorityAd.
     */
    private int attemptIndex = 0;

    /**
     * Starts a new round: held ads are cleared, the index returns to 0, the click flag resets and
     * the first network in the list is loaded.
     */
    public void getPriorityAd() {
        fbAdView = null;
        appInstallAd = null;
        contentAd = null;

        // Restarting at 0 means every round tries the networks in full priority order again.
        attemptIndex = 0;
        adClicked = false;
        fbLoaded = false;
        admobLoaded = false;
        fbFailed = false;
        admobFailed = false;
        fbCancelled = false;
        admobCancelled = false;
        loadPriorityAd(attemptIndex);
    }

    /**
     * Builds priorityList in this order: the server list for adType from PriorityListManager,
     * otherwise fallbackList, otherwise a default. Returns early when no Facebook, AdMob or Du id
     * was resolved.
     */
    public void initAd() {
        if (fbAdId == null && admobAdId == null && baiduAdId == 0) {
            return;
        }

        if (!TextUtils.isEmpty(forcedAdType)) {// 强制指定
        }

        // 从预缓存中读取广告的优先级
        try {
            PriorityListManager priorityListManager = PriorityListManager.initInstance(MagicPhotoApplication.getInstance(), MagicPhotoApplication.getInstance());
            if (priorityListManager != null) {
                List<String> onlinePriority = priorityListManager.getPriorityList(MagicPhotoApplication.getInstance(), adType);
                if (onlinePriority != null && onlinePriority.size() > 0) {
                    // The existing list is replaced only when the server returned at least one
                    // entry.
                    priorityList.clear();
                    priorityList.addAll(onlinePriority);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(logTag, "initAd-1-onlinePriority：" + AppUtils2.List2String(priorityList));
        if (priorityList.size() == 0
                && fallbackList != null
                && fallbackList.size() > 0) {
            priorityList.addAll(fallbackList);
        }

        // A list holding only "none" in any case is emptied and then refilled with the defaults.
        // For example, ["NONE"] becomes ["admob"], or ["admob", "facebook"] when isShowFB is true.
        if (priorityList != null && priorityList.size() == 1) {
            if ("none".equals(priorityList.get(0).toLowerCase())) {
                priorityList.clear();
            }
        }

        // The default is AdMob first, then Facebook only when FacebookShare.isShowFB allows it.
        if (priorityList.size() == 0) {
            priorityList.add("admob");
            if (FacebookShare.isShowFB(MagicPhotoApplication.getInstance())) {
                priorityList.add("facebook");
            }
        }
    }

    /**
     * Same steps as initAd, with three differences. It checks the MoPub id instead of the Du id.
     * It does not clear a list holding only "none". Its default order is admob, mopub, then
     * facebook.
     */
    public void initAdWithMoPub() {
        if (fbAdId == null && admobAdId == null && mopubAdId == null) {
            return;
        }

        // 从预缓存中读取广告的优先级
        try {
            PriorityListManager priorityListManager = PriorityListManager.initInstance(MagicPhotoApplication.getInstance(), MagicPhotoApplication.getInstance());
            if (priorityListManager != null) {
                List<String> onlinePriority = priorityListManager.getPriorityList(MagicPhotoApplication.getInstance(), adType);
                if (onlinePriority != null && onlinePriority.size() > 0) {
                    priorityList.clear();
                    priorityList.addAll(onlinePriority);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(logTag, "initAd-2-onlinePriority：" + AppUtils2.List2String(priorityList));
        if (priorityList.size() == 0
                && fallbackList != null
                && fallbackList.size() > 0) {
            priorityList.addAll(fallbackList);
        }

        // Example with an empty server list, no fallback and isShowFB false: the list becomes
        // ["admob", "mopub"].
        if (priorityList.size() == 0) {
            priorityList.add("admob");
            priorityList.add("mopub");
            if (FacebookShare.isShowFB(MagicPhotoApplication.getInstance())) {
                priorityList.add("facebook");
            }
        }
    }

    /**
     * True once any network's click callback has fired since the last getPriorityAd or
     * setAdClicked(false).
     */
    public boolean isAdClicked() {
        return adClicked;
    }

    /**
     * Callbacks check each listener for null, so after this call loaded ads are not delivered,
     * though clicks still set adClicked.
     */
    public void removeAllCallBack() {
        displayListener = null;
        mopubListener = null;
        baiduListener = null;
        clickListener = null;
    }

    public void setAdClicked(boolean adClicked) {
        this.adClicked = adClicked;
    }


    /**
     * Collects ad units and listeners; the AdLoader constructor turns the units into network ids
     * for adType.
     */
    public static class AdLoaderBuilder {
        private String adType;

        private AdIds.InterstitialAdUnit fbAdId;
        private AdIds.AdUnit admobAdId;
        private AdIds.LegacyAdPlacement baiduAdId;
        private String mopubAdId;

        private AdDisplayListener displayListener;
        private BaiduNativeListener baiduListener;

        private OnClickedAdListener clickListener;

        private MoPubNativeListener mopubListener;

        private List<String> fallbackList;

        public AdLoaderBuilder() {
        }

        /**
         * Resolution happens in the AdLoader constructor, so the builder's ad type should be set
         * before build().
         */
        public AdLoader build() {
            return new AdLoader(this);
        }

        public AdLoaderBuilder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public AdLoaderBuilder setBaiduAdId(AdIds.LegacyAdPlacement unit) {
            this.baiduAdId = unit;
            return this;
        }

        public AdLoaderBuilder setBaiduListener(BaiduNativeListener baiduListener1) {
            this.baiduListener = baiduListener1;
            return this;
        }

        public AdLoaderBuilder setDisplayListener(AdDisplayListener displayListener1) {
            this.displayListener = displayListener1;
            return this;
        }

        public AdLoaderBuilder setFbAdId(AdIds.InterstitialAdUnit unit) {
            this.fbAdId = unit;
            return this;
        }

        public AdLoaderBuilder setGmsAdId(AdIds.AdUnit unit) {
            this.admobAdId = unit;
            return this;
        }

        public AdLoaderBuilder setMoPubAdId(String unit) {
            this.mopubAdId = unit;
            return this;
        }

        public AdLoaderBuilder setMoPubListener(MoPubNativeListener mopub) {
            this.mopubListener = mopub;
            return this;
        }


        public AdLoaderBuilder setOnClickAdListener(OnClickedAdListener adListener) {
            this.clickListener = adListener;
            return this;
        }
    }


    //mopub
    public interface MoPubNativeListener {
        /**
         * Called from onNativeLoad only when both this listener and the base native ad are
         * non-null.
         */
        public void displayMoPubNativeAD(BaseNativeAd baseNativeAd);
    }

    // 有关admob/fb的监听器
    public interface AdDisplayListener {
        /**
         * Receives the Facebook ad after unregisterView, or one of the two AdMob native formats.
         */
        public void displayFbNativeAD(com.facebook.ads.NativeAd facebookADView);

        public void displayNativeAppInstallAD(
                NativeAppInstallAd nativeAppInstallAd);

        public void displayNativeContentAD(NativeContentAd nativeContentAd);
    }

    //百度
    public interface BaiduNativeListener {
        /**
         * Called only for the current, uncancelled Du ad, after its view is unregistered.
         */
        public void displayBaiduNativeAd(DuNativeAd baiduNativeAd);
    }

    public interface OnClickedAdListener {
        /**
         * Called after adClicked is set, from the Facebook onAdClicked, the AdMob onAdOpened and
         * the Du onClick callbacks.
         */
        public void onClickedAd();
    }

}
