/*
 * Holds app configuration as two sets of members: static key name strings, and many instance
 * fields with built-in defaults for ads, splash, sticker pages, daemon and test settings, plus
 * nested market and ad id settings. Nothing in this class reads the keys or fills the fields, so
 * each value keeps its default until other code assigns it.
 */
package com.nordefen.photoeditor.gridcollages.common.model;

import com.nordefen.photoeditor.gridcollages.lockshow.QuickChargingActivity;

import java.io.Serializable;
import java.util.List;

public class ServerConfiguration implements Serializable {

    /**
     * The key names are static but not final, so any code can reassign them at runtime.
     */
    public static String savingAnimMillis = "saving_anim_millis";
    public static String effectsLoadingMillis = "effects_loading_millis";
    public static String effectsDownloadMinMillis = "effects_download_min_millis";
    public static String dailyInterstitialDisplayMax = "daily_interstitial_display_max";

    public static String enableDaemon = "enable_daemon";
    public static String isMiuiFixed = "is_miui_fixed";
    public static String SPLASH_AD_CLOSE_BTN_DELAY_MILLI = "splash_ad_close_btn_delay_milli";
    public static String picSelectAdCloseDelayed = "pic_select_ad_close_delayed";

    public static String mainPageFunctionOrder = "main_page_function_order";
    public static String slPageShowType = "sl_page_show_type";

    public static String slPageStickerStart = "sl_page_sticker_start";


    public static String slStickerGapMin1 = "sl_sticker_gap_min_1";
    public static String slStickerGapMin2 = "sl_sticker_gap_min_2";
    public static String slStickerDailyMax1 = "sl_sticker_daily_max_1";
    public static String slStickerDailyMax2 = "sl_sticker_daily_max_2";

    public static String nativeFbAdSwitcher = "native_fb_ad_switcher";
    public static String nativeAdmobSwitcher = "native_admob_switcher";
    public static String nativeBaiduSwitcher = "native_baidu_switcher";
    public static String nativeInterstitialFbSwitcher = "native_interstitial_fb_switcher";
    public static String nativeInterstitialAdmobSwitcher = "native_interstitial_admob_switcher";
    public static String enableScreenShow = "enable_screen_show";
    /**
     * Unlike the other keys, this value begins with an underscore.
     */
    public static String targetVersion = "_target_version";

    public static String effectInterstitialDailyMax = "effect_inters_daily_max";

    public static String effectPreloadDisplayType = "effect_preload_display_type";
    public static String magicPreloadDisplayType = "magic_preload_display_type";
    public static String editPreloadDisplayType = "edit_preload_display_type";

    public static String cameraInterstitialSwitcher = "camera_interstitial_switcher";
    public static String magicReloadAdType = "magic_reload_ad_type";


    public static String nativeFullscreenAdClickableTitle = "native_fullscreen_ad_clickable_title";
    public static String nativeFullscreenAdClickableDesc = "native_fullscreen_ad_clickable_desc";
    public static String nativeFullscreenAdClickableIcon = "native_fullscreen_ad_clickable_icon";
    public static String nativeFullscreenAdClickableBlank = "native_fullscreen_ad_clickable_blank";
    public static String nativeFullscreenAdClickableCloseBg = "native_fullscreen_ad_clickable_close_bg";
    public static String nativeFullscreenAdClickableCloseBgRandom = "native_fullscreen_ad_clickable_close_bg_random";

    public static String nativeFsAdClickableTxtInfoBlank = "native_fs_ad_clickable_txt_info_blank";

    public static String startNewProcessDelayMillis = "start_new_process_delay_millis";
    public static String startDoneProcessDelayMillis = "start_done_process_delay_millis";

    public static String backupAdType = "backup_ad_type";
    public static String noneAdType = "none_ad_type";

    public static String noneInterstitialAdType = "none_interstitial_ad_type";
    public static String backupInterstitialAdType = "backup_interstitial_ad_type";

    public static String isTestMode = "is_test_mode";
    public static String testMainPageFunctionOrder = "test_main_page_function_order";

    public MarketSetting marketSetting;
    public int splashCount = 0;

    public int saveAnimMaxMillis = 4000;
    public int effectLoadMillis = 1000;
    public int adWaitMillis = 5000;
    public int daemonCount = 2;
    public boolean enableDaemonFlag = false;
    public boolean miuiFixedFlag = true;
    public int delayedMillis = 1500;

    /**
     * A semicolon-separated list of integer codes; testMainPageOrder starts with the same
     * sequence.
     */
    public String stickerOrderList = "1;8;3;4;2;5;6";
    /**
     * Read from QuickChargingActivity.ShowType each time an instance is created, so it follows
     * that enum constant's code.
     */
    public int defaultPageType = QuickChargingActivity.ShowType.STICKER_RECOMMEND.code;

    /**
     * Also semicolon-separated, and holds two values by default.
     */
    public String stickerStartList = "10;12";
    public int stickerGapMin1 = 450;
    public int stickerGapMin2 = 160;
    public int stickerDailyMax1 = 2;
    public int stickerDailyMax2 = 5;

    /**
     * All the native ad network switches start enabled, while screenShowEnabled starts disabled.
     */
    public boolean nativeFbAdEnabled = true;
    public boolean nativeAdmobEnabled = true;
    public boolean nativeBaiduEnabled = true;
    public boolean nativeInterstitialFbEnabled = true;
    public boolean nativeInterstitialAdmobEnabled = true;
    public boolean screenShowEnabled = false;
    public int targetVersionCode = -1;

    public int preloadDisplayType = 1;
    /**
     * Starts null, as marketSetting and marketSettings do.
     */
    public AdIdConfig adIdSetting;
    /**
     * Holds NativeAdStyle entries, whose fields have no setters.
     */
    public List<NativeAdStyle> marketSettings = null;


    /**
     * These display-type codes, like preloadDisplayType and magicReloadType, default to 1.
     */
    public int magicDisplayType = 1;
    public int editDisplayType = 1;
    public int interstitialDisplayType = 1;
    /**
     * Has no initializer, so it starts at Java's default of 0.
     */
    public int splashDailyForceCount;
    public boolean cameraInterstitialEnabled = false;
    public int magicReloadType = 1;

    /**
     * Title, description and icon start clickable; blank, close background, text-info blank, ad
     * root and ad unit start not clickable.
     */
    public boolean nativeFsTitleClickable = true;
    public boolean nativeFsDescClickable = true;
    public boolean nativeFsIconClickable = true;
    public boolean nativeFsBlankClickable = false;
    public boolean nativeFsCloseBgClickable = false;
    public int nativeFsCloseBgRandomMode = 2;

    public boolean nativeFsTxtInfoBlankClickable = false;
    public boolean fbAdRootClickable = false;
    public boolean adUnitClickable = false;


    public int startNewProcessDelay = 2000;
    public int startDoneProcessDelay = 6000;

    /**
     * Ad network choices are stored as lowercase name strings such as facebook and admob, not as
     * enum values.
     */
    public String backupAdTypeName = "facebook";
    public String noneAdTypeName = "facebook";
    public String noneInterstitialAdTypeName = "admob";
    public String backupInterstitialAdTypeName = "admob";

    public boolean testModeEnabled = false;
    public String testMainPageOrder = "1;8;3;4;2;5;6";
    public boolean splashAutoDismiss = false;


    /**
     * A date kept as text; nothing in this class parses it.
     */
    public String newUserSplitDate = "2017-9-8";

    public int smartLockAutoOpen = 0;
    public boolean smartLockEnabled = false;
    public int smartLockCount = 0;
    public String smartLockText = "";

    /**
     * The fullscreen state flags all start false, with fullscreenCount at 2.
     */
    public boolean fullscreenFlag = false;
    public int fullscreenCount = 2;
    public boolean fullscreenEnabled = false;
    public boolean fullscreenShown = false;
    public boolean fullscreenAdLoaded = false;

    /**
     * Banner, interstitial and reward ads start enabled and shown; the banner starts not
     * clickable.
     */
    public boolean bannerEnabled = true;
    public boolean bannerShown = true;
    public boolean bannerClickable = false;
    public boolean interstitialEnabled = true;
    public boolean interstitialShown = true;
    public boolean rewardEnabled = true;
    public boolean rewardShown = true;

    public boolean nativeAdClickable = false;
    public boolean nativeAdShown = true;
    public boolean nativeAdLoaded = true;

    /**
     * Sticker, effect and magic ads start enabled and shown. Edit, camera and share ads start
     * disabled and not shown, while the exit ad starts disabled yet shown.
     */
    public boolean stickerAdEnabled = true;
    public boolean stickerAdShown = true;
    public boolean stickerAdClickable = false;
    public boolean effectAdEnabled = true;
    public boolean effectAdShown = true;
    public boolean magicAdEnabled = true;
    public boolean magicAdShown = true;
    public boolean editAdEnabled = false;
    public boolean editAdShown = false;

    public boolean cameraAdEnabled = false;
    public boolean cameraAdShown = false;

    public boolean exitAdEnabled = false;
    public boolean exitAdShown = true;

    public boolean shareAdEnabled = false;
    public boolean shareAdShown = false;

    public int adRetryCount = 0;
    public int adRetryLimit = 50;
    public long adCacheMillis = 1000;

    /**
     * Preload, click and close start on; skip, debug and test start off.
     */
    public boolean adPreloadEnabled = true;
    public boolean adClickEnabled = true;
    public boolean adCloseEnabled = true;
    public boolean adSkipEnabled = false;
    public boolean adDebugEnabled = false;
    public boolean adTestEnabled = false;

    @Override
    public String toString() {
        // Only marketSetting, adIdSetting and four splash and lock fields appear. Nested objects
        // print through their own toString, and a null one prints as null. AdIdConfig has no
        // toString override, so it prints as its class name and hash.
        return "ServerConfiguration{" +
                "marketSetting=" + marketSetting +
                ", adIdSetting=" + adIdSetting +
                ", splashAutoDismiss=" + splashAutoDismiss +
                ", splashDailyForceCount=" + splashDailyForceCount +
                ", newUserSplitDate='" + newUserSplitDate + '\'' +
                ", smartLockAutoOpen=" + smartLockAutoOpen +
                '}';
    }
}
