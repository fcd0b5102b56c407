/*
 * Sets up process-wide services when the application starts and tracks the activities that are
 * alive. attachBaseContext loads local server configuration before onCreate runs. onCreate stores
 * the singleton, registers lifecycle callbacks that feed the shared ActivityStack, and sets up
 * analytics, fonts and the HTTP client. Only when the process name equals the package name does it
 * record the first launch time, configure ad priority data and start background threads that
 * refresh server configuration and market data. Both refreshes are throttled by timestamps in the
 * stat preferences, using a four-hour window.
 */
package com.nordefen.photoeditor.gridcollages;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.ads2.ServerConfig;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.StatReporter;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.fontutil.FontManager;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.lockshow.util.ChannelUtils;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.duapps.ad.base.DuAdNetwork;
import com.facebook.ads.InterstitialAd;
import com.fentedex.activeandroid.ActiveAndroid;
import com.mopub.test.manager.TestManager;

import java.util.Locale;

public class MagicPhotoApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before that assignment.
     */
    private static MagicPhotoApplication instance;
    /**
     * Assigned at the very start of onCreate, before the callbacks that use it are registered, so
     * those callbacks never see null.
     */
    public static ActivityStack activityTracker = null;
    public static StatReporter appHelper;
    private InterstitialAd fbInterstitialAd = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd = null;
    Activity currentActivity = null;

    /**
     * Scans the running processes for the entry whose pid matches this one; if none matches, the
     * fallback value never equals the package name, so main-process setup is skipped.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService("activity");
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    private void initTestManager() {
        TestManager.getInstance(this.instance);
        // The sub-channel comes from local settings and defaults to an empty string when "sub_ch"
        // was never stored.
        String subChannel = PreferenceHelper.getLocalSettingShared(this.instance).getString("sub_ch", "");
        TestManager.getInstance(this.getApplicationContext()).updateData(
                ChannelUtils.getChannel(),
                subChannel,
                "http://info.control.example",
                "http://parameter.control.example"
        );
    }

    private void initDuAd() {
        DuAdNetwork.init(this, AppUtils2.getConfigJson(this, "du_ad_config.json"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context is attached before this object is used as a
        // Context below.
        super.attachBaseContext(base);
        CommonUtils.getLocalServerConfiguration(this);
    }


    @Override
    public void onCreate() {
        activityTracker = ActivityStack.getInstance();

        super.onCreate();
        registerActivityCallbacks();
        instance = this;

        Log.d("AppLog", "process application");

        FlurryLogger.init(this);

        FontManager.init(getAssets(), "mp_icon.ttf");
        OkHttpManager.getInstance().init();

        // Only the main process sets up ads and fetches server data
        if ("com.nordefen.photoeditor.gridcollages".equals(getCurrentProcessName(this))) {

            // Written only when the key is absent, so the stored value keeps the time of the very
            // first launch; commit writes synchronously.
            if (!PreferenceHelper.getLocalStatShared(this).contains("first_launch_time")) {
                PreferenceHelper.getLocalStatShared(this).edit().putLong("first_launch_time", System.currentTimeMillis()).commit();
            }

            initLionAd(false);
            long firstLaunchTime = 0;
            // Reads back the value stored above, or 0 if the key is still absent.
            firstLaunchTime = PreferenceHelper.getLocalStatShared(this).getLong("first_launch_time", 0);

            // The channel, sub-channel and first launch time are all set before getAdPriorityData
            // is called.
            com.fentedex.ads.core.AdPriorityManager.getInstance(this).setChannel(ChannelUtils.getChannel());
            com.fentedex.ads.core.AdPriorityManager.getInstance(this).setSubChannel(ChannelUtils.getSubChannel());
            com.fentedex.ads.core.AdPriorityManager.getInstance(this).setFirstLaunch(firstLaunchTime);
            com.fentedex.ads.core.AdPriorityManager.getInstance(this).getAdPriorityData();
            // instance was assigned at the start of onCreate, so it is non-null here.
            initServerConfiguration((Context) this.instance);
            getMarketVersion();
        }

        // Replaced on every onCreate, even if getInstance already created one.
        appHelper = new StatReporter(this);

        // An initialisation failure is only printed, and startup still continues to initDuAd.
        try {
            ActiveAndroid.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in every process, unlike the ad setup inside the main-process check.
        initDuAd();
    }

    /**
     * Lazily creates appHelper; the returned instance can still be null before onCreate.
     */
    public static MagicPhotoApplication getInstance() {
        if (appHelper == null) {
            appHelper = new StatReporter(instance);
        }
        return instance;
    }

    public void getMarketVersion() {
        // Runs on a new thread because the loader calls below fetch market data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = PreferenceHelper.getLocalStatShared(instance);
                long lastUpdateTime = sp.getLong("last_market_update_time",0);
                MarketDataLoader loader = new MarketDataLoader(instance);

                // 4*60*60*1000 is 14,400,000 ms, which is four hours and fits in an int. Inside
                // that window, each category is refreshed only if the server version is newer than
                // its stored version. For example, with stored sticker "3", stored filter "5" and
                // server 4, only the sticker category is refreshed. Outside the window, both
                // categories are refreshed without checking the version.
                if (System.currentTimeMillis() - lastUpdateTime < 4 * 60 * 60 * 1000) {
                    // A stored version string that is not numeric makes Integer.valueOf throw,
                    // which ends the thread.
                    int sticker_version = Integer.valueOf(sp.getString("current_sticker_version", "0"));
                    int filter_version = Integer.valueOf(sp.getString("current_filter_market_version", "0"));

                    int server_version = loader.getMarketVersion();
                    if (server_version > sticker_version) {
                        loader.getMarketCategory(sp);
                        sp.edit().putLong("last_market_update_time", System.currentTimeMillis()).commit();
                    }

                    if (server_version > filter_version) {
                        loader.getFilterMarketCategory(sp);
                        sp.edit().putLong("last_market_update_time", System.currentTimeMillis()).commit();
                    }
                } else {
                    // When the window has expired, both categories are refreshed and the timestamp
                    // is reset.
                    loader.getMarketCategory(sp);
                    loader.getFilterMarketCategory(sp);

                    sp.edit().putLong("last_market_update_time", System.currentTimeMillis()).commit();
                }
            }
        }).start();
    }

    /**
     * A stored "lion_language" of "DEFAULT" (also the fallback) means the device locale's language
     * is used; reRequest is passed straight to initAdData.
     */
    public void initLionAd(boolean reRequest) {
        SharedPreferences share = PreferenceHelper.getLocalSettingShared(this);

        com.fentedex.ads.core.BatteryMonitor lionAdManager = com.fentedex.ads.core.BatteryMonitor.getInstance(this.getApplicationContext());
        String lionLanguage = share.getString("lion_language", "DEFAULT");

        if (!"DEFAULT".equals(lionLanguage)) {
            lionAdManager.setLanguage(lionLanguage);
        } else {
            lionAdManager.setLanguage(Locale.getDefault().getLanguage());
        }

        lionAdManager.initAdData(reRequest);
    }

    public void initServerConfiguration(final Context context) {
        long lastStoreTime = 0;

        lastStoreTime = PreferenceHelper.getLocalStatShared(context).getLong("last_get_server_configurations_time", 0);

        // The default of 0 means the first launch always fetches. For example, a fetch five hours
        // ago gives 18,000,000 ms, which is not below 14,400,000, so the fetch goes ahead.
        if (System.currentTimeMillis() - lastStoreTime < 4 * 60 * 60 * 1000)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = ServerConfig.getServerConfigurationFromServer(context);

                try {
                    // Nothing is stored for an empty result, so the timestamp stays old and the
                    // next launch tries again.
                    if (!TextUtils.isEmpty(result)) {
                        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
                        sp.edit().putString("server_configurations", result).commit();
                        // The configuration is committed before the timestamp, so a fresh
                        // timestamp is only written after a non-empty configuration has been
                        // stored.
                        sp.edit().putLong("last_get_server_configurations_time", System.currentTimeMillis()).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void registerActivityCallbacks() {
        // registerActivityLifecycleCallbacks exists only from API level 14, so on older devices
        // nothing tracks activities.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Only the created and destroyed events change the stack.
                    activityTracker.removeActivity(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activityTracker.addActivity(activity);
                }
            });
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so this dispose may never run
        // there.
        ActiveAndroid.dispose();
    }

    /**
     * Keeps only the latest reference; each call replaces the previous one.
     */
    public void setFbInterstitialAd(InterstitialAd fbInterstitialAd) {
        this.fbInterstitialAd = fbInterstitialAd;
    }

    public void setAdmobInterstitialAd(com.google.android.gms.ads.InterstitialAd admobInterstitialAd) {
        this.admobInterstitialAd = admobInterstitialAd;
    }
}
