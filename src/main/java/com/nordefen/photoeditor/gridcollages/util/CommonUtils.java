/*
 * Static helpers for a photo-editing app: formatting sizes, units and times, MD5 hashing, package
 * queries, screen metrics, and parsing a server configuration. The central path is
 * getServerConfiguration. It turns a JSON string, stored under "server_configurations" in a
 * shared-preferences file, into a ServerConfiguration. getLocalServerConfiguration and
 * getRemoteServerConfiguration read that string from the local or the remote preference file. The
 * ad-id lookups re-read and re-parse the local configuration on every call, check its per-network
 * switches, ask its AdIdConfig for an id by type, and fall back to a caller-supplied default. The
 * getBoolean, getInt, getLong and getString helpers read optional keys during that parse.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.model.AdId;
import com.nordefen.photoeditor.gridcollages.common.model.AdIdConfig;
import com.nordefen.photoeditor.gridcollages.common.model.AdType;
import com.nordefen.photoeditor.gridcollages.common.model.MarketSetting;
import com.nordefen.photoeditor.gridcollages.common.model.NativeAdStyle;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.AdIds;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.model.adapter.FunctionAdapter;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.google.gson.Gson;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用通用工具方法类
 */
public class CommonUtils {

	/**
	 * 文件大小进制转换
	 */
	public static String FormetFileSize(long fileS) {// 转换文件大小
		// The "#.00" pattern always prints two decimals and omits a leading zero, so 1536 gives
		// "1.50KB", 500 gives "500.00Byte" and 0 gives ".00Byte".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³, and each branch divides by the threshold below
		// it, so 3145728 bytes falls in the MB branch and prints "3.00MB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "Byte";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 对一个字符串以 MD5 方式加密
	 */
	public static String MD5Encode(String norEncrypt) {
		// Null input returns null, and so does an environment without the MD5 algorithm, since the
		// exception is only printed.
		String md5EncryptValue = null;
		if (norEncrypt != null) {
			try {
				// getBytes() uses the platform default charset, so the digest of non-ASCII text
				// depends on that charset.
				byte[] digesta = MessageDigest.getInstance("MD5").digest(norEncrypt.getBytes());
				StringBuffer hexString = new StringBuffer();
				String shaHex = "";
				for (byte element : digesta) {
					shaHex = Integer.toHexString(element & 0xFF);
					// Pads single-digit bytes with a leading 0 so each byte becomes two hex
					// characters, giving a fixed 32-character lowercase result; for example, byte
					// 0x0A appends "0a".
					if (shaHex.length() == 1) {
						hexString.append(0);
					}
					hexString.append(shaHex);
				}
				md5EncryptValue = hexString.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return md5EncryptValue;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 格式化视频的长度
	 */
	public static String formatVideoTime(int time) {
		int second, minute, hour;
		StringBuffer buf = new StringBuffer("");
		// The input is in milliseconds; 3725000 ms is 3725 s, which gives second 5, minute 62 % 60
		// = 2 and hour 1, printed as "1:02:05".
		second = time / 1000;
		second %= 60;
		minute = (time / 1000) / 60 % 60;
		hour = (time / 1000) / 60 / 60;
		// Hours appear only when nonzero and are not zero-padded, while minutes and seconds always
		// have two digits, so 65000 ms prints "01:05".
		if (hour > 0) {
			buf.append(hour).append(":");
		}
		if (minute > 9) {
			buf.append(minute).append(":");
		} else {
			buf.append("0").append(minute).append(":");
		}
		if (second > 9) {
			buf.append(second);
		} else {
			buf.append("0").append(second);
		}
		return buf.toString();
	}

	/**
	 * 寻找相应的Admob adid
	 *
	 */
	public static String getAdmobAdId(Context context, String type, AdIds.AdUnit unit) {
		// Each call re-reads and re-parses the stored configuration JSON; an empty store yields a
		// default ServerConfiguration.
		String id = "";
		ServerConfiguration configuration = getLocalServerConfiguration(context);
		AdIdConfig adIdSetting = configuration.adIdSetting;

		// if switched off do not get default ids
		if (unit != null && unit.type == 0 && !configuration.nativeAdmobEnabled) {
			return null;
		}

		if (unit != null && unit.type == 1 && !configuration.nativeInterstitialAdmobEnabled) {
			return null;
		}

		if (adIdSetting != null) {
			id = adIdSetting.getAdmobAdId(context, type);
		}
		// The configured id wins; only an empty or null one falls back to the unit's own unitId,
		// and a null unit then yields null.
		if (TextUtils.isEmpty(id)) {
			id = unit == null ? null : unit.unitId;
		}
		return id;
	}

	/**
	 * 寻找相应的 adid
	 *
	 */
	public static String getAdmobAdId(Context context, String type, String defaultUnitId) {
		// Same lookup without any switch checks: a non-empty configured id for the type is
		// returned, otherwise defaultUnitId exactly as passed, which may be null.
		String id = "";
		ServerConfiguration configuration = getLocalServerConfiguration(context);
		AdIdConfig adIdSetting = configuration.adIdSetting;
		if (adIdSetting != null) {
			id = adIdSetting.getAdmobAdId(context, type);
		}
		if (!TextUtils.isEmpty(id)) {
			return id;
		} else {
			return defaultUnitId;
		}
	}

	/**
	 * 获取安装应用的版本号
	 */
	public static String getAppVersionName(Context context, String packageName) {
		// An empty or null package name returns "" without querying PackageManager.
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		String versionName = "";
		// A package that is not installed is caught here and leaves versionName at "".
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			if (packageInfo == null) {
				versionName = "";
			} else {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 寻找相应的Baidu adid
	 * 
	 */
	public static int getBaiduAdId(Context context, String type, AdIds.LegacyAdPlacement type1) {
		// Returns -1 when the native Baidu switch is off for a type-0 placement, and also whenever
		// the resolved id is null or not a decimal integer.
		String id = "";
		ServerConfiguration configuration = getLocalServerConfiguration(context);
		AdIdConfig adIdSetting = configuration.adIdSetting;

		if (type1 != null && (type1.type == 0) && !configuration.nativeBaiduEnabled) {
			return -1;
		}

		if (adIdSetting != null) {
			id = adIdSetting.getBaiduAdId(context, type);
		}
		if (TextUtils.isEmpty(id)) {
			id = type1 == null ? null : type1.unitId;
		}
		int ret = -1;
		// Integer.parseInt throws on null or non-numeric text, and both catches swallow it so ret
		// stays -1; "12345" gives 12345, while "abc" gives -1.
		try {
			ret = Integer.parseInt(id);
		} catch (Exception e) {
		} catch (Throwable e) {
		}
		return ret;
	}

	/**
	 * A null json or a missing key yields defValue. A present key whose value is not a boolean
	 * still throws JSONException, and inside getServerConfiguration that goes to its single catch.
	 */
	public static boolean getBoolean(JSONObject json, String key, boolean defValue) throws JSONException {
		return json == null || !json.has(key) ? defValue : json.getBoolean(key);
	}

	public static String getDateStringFromLong2(long dateInLong) {
		// Pattern order is month, day, four-digit year, formatted in the device's default time
		// zone.
		SimpleDateFormat imagedate = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
		Date date = new Date(dateInLong);
		return imagedate.format(date);
	}

	public static int getDrawableIdWithName(Context context, String drawableName) {
		// getIdentifier returns 0 when no drawable of that name exists in this package, so callers
		// must treat 0 as "not found".
		return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	/**
	 * 寻找相应的Fb adid
	 * 
	 */
	public static String getFbAdId(Context context, String type, AdIds.InterstitialAdUnit unit) {
		// Mirrors the AdMob lookup for Facebook ids: type 0 checks the native Facebook switch and
		// type 1 the interstitial Facebook switch, and either being off returns null.
		String id = "";
		ServerConfiguration configuration = getLocalServerConfiguration(context);
		AdIdConfig adIdSetting = configuration.adIdSetting;

		// if switched off do not get default ids
		if (unit != null && unit.type == 0 && !configuration.nativeFbAdEnabled) {
			return null;
		}

		if (unit != null && unit.type == 1 && !configuration.nativeInterstitialFbEnabled) {
			return null;
		}
		if (adIdSetting != null) {
			id = adIdSetting.getFbAdId(context, type);
		}
		// The unit's built-in id is used only when the configuration supplies none for this type.
		if (TextUtils.isEmpty(id)) {
			id = unit == null ? null : unit.unitId;
		}
		return id;
	}

	/**
	 * 寻找相应的Fb adid
	 * 
	 */
	public static String getFbAdId(Context context, String type, String defaultUnitId) {
		// Returns the configured Facebook id if it is non-empty, otherwise defaultUnitId
		// unchanged.
		String id = "";
		ServerConfiguration configuration = getLocalServerConfiguration(context);
		AdIdConfig adIdSetting = configuration.adIdSetting;

		if (adIdSetting != null) {
			id = adIdSetting.getFbAdId(context, type);
		}
		if (!TextUtils.isEmpty(id)) {
			return id;
		} else {
			return defaultUnitId;
		}
	}

	public static String getFileMD5(Context context, Uri image_uri) {
		// Returns "" if the stream cannot be opened or read; exceptions, including one from a null
		// stream, are printed and swallowed.
		String filemd5 = "";
		byte[] buffer = new byte[1024];
		MessageDigest digest;
		InputStream fis = null;
		try {
			fis = context.getContentResolver().openInputStream(image_uri);
			digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			// Reads in 1024-byte chunks and feeds only numRead bytes to the digest, so a short
			// final read is hashed correctly.
			while ((numRead = fis.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, numRead);
			}
			fis.close();

			// Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
			// this hex string can be shorter than 32 characters, unlike the zero-padded output of
			// MD5Encode.
			filemd5 = new BigInteger(1, digest.digest()).toString(16);

			return filemd5;

		} catch (Exception ioe) {
			ioe.printStackTrace();
		} finally {
			// Runs on both paths, so a stream already closed in the try is closed again; any
			// exception from this close is ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return filemd5;
	}

	/**
	 * 根据毫秒数 获取 对应的 时:分
	 */
	public static long[] getHMStringByTime(long time) {

		// Hours are whole hours, and minutes are the remaining minutes plus 1. So 5400000 ms (90
		// min) gives [1, 31], and 0 gives [0, 1].
		long hour = time / (60 * 60 * 1000);
		long minute = (time % (60 * 60 * 1000)) / (60 * 1000) + 1;
		long[] s = new long[2];
		s[0] = hour;
		s[1] = minute;
		return s;
	}

	public static int getHourInYear(long time) {
		// Returns the hour of the day, 0 to 23, for the given epoch milliseconds in the device's
		// default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static long getInstallTimeByPackageName(Context context, String packageName, PackageManager packageManager) {
		long ret = 0;
		try {
			// Returns firstInstallTime in epoch milliseconds, or 0 when the package is not found.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			ret = packageInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int getInt(JSONObject json, String key, int defValue) throws JSONException {
		// Same contract as getBoolean: defValue for a null object or absent key, and JSONException
		// for a value that is present but unusable.
		return json == null || !json.has(key) ? defValue : json.getInt(key);
	}

	public static ServerConfiguration getLocalServerConfiguration() {
		// Uses the application singleton instead of a passed context. The stored string defaults
		// to "", which getServerConfiguration turns into a default configuration.
		return getServerConfiguration(PreferenceHelper.getLocalStatShared(MagicPhotoApplication.getInstance())
				.getString("server_configurations", ""));
	}

	public static ServerConfiguration getLocalServerConfiguration(Context context) {
		// Same read as the no-argument variant, but through the caller's context.
		return getServerConfiguration(
				PreferenceHelper.getLocalStatShared(context).getString("server_configurations", ""));
	}

	public static long getLong(JSONObject json, String key, long defValue) throws JSONException {
		// Same default-or-throw contract as getInt, for long values.
		return json == null || !json.has(key) ? defValue : json.getLong(key);
	}

	public static ServerConfiguration getRemoteServerConfiguration(MagicPhotoService context) {
		// Reads the same key from the remote preference file, so local and remote configurations
		// are stored separately but parsed the same way.
		return getServerConfiguration(
				PreferenceHelper.getRemoteStatShared(context).getString("server_configurations", ""));
	}

	/**
	 * 获取屏幕 的像素
	 */
	public static DisplayMetrics getScreenPix(Activity ac) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics for the default display of the activity's window.
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 获取屏幕的宽度 /像素
	 * 
	 * @return int
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Pixel width of the default display, taken from the window service rather than from
		// resources.
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	/**
	 * 获取屏幕的 宽和高 （dp值）
	 */
	public static void getScreenWidthDP(Context c) {

		// Converts pixels to dp by dividing by density, so 1080 px at density 3.0 is 360 dp. The
		// method only logs width and height and returns nothing.
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dm);

		// 屏幕宽度（像素）

		int width = dm.widthPixels;

		// 屏幕高度（像素）

		int height = dm.heightPixels;

		// 屏幕密度（0.75 / 1.0 / 1.5）

		float density = dm.density;

		// 屏幕密度dpi（120 / 160 / 240）

		int densityDpi = dm.densityDpi;

		// 屏幕宽度算法:屏幕宽度（像素）/屏幕密度

		int screenWidth = (int) (width / density);// 屏幕宽度(dp)

		int screenHeight = (int) (height / density);// 屏幕高度(dp)
		Log.e("newStickerWidth-dp", screenWidth + "======" + screenHeight);
	}

	public static ServerConfiguration getServerConfiguration(String data) {
		// Starts from a fresh ServerConfiguration, so every field absent from the JSON keeps its
		// constructor default; null or empty data returns that default object.
		ServerConfiguration configuration = new ServerConfiguration();
		if (!TextUtils.isEmpty(data)) {
			try {
				// Sections are read in this order inside one try. A malformed string, a missing
				// required key or a wrong type stops parsing at that point, and fields already set
				// are kept.
				JSONObject json = new JSONObject(data);
				// 获取需要加载的小类数量
				if (json.has("market_subcategory_num")) {
					MarketSetting marketsetting = new MarketSetting();
					marketsetting.version = json.getInt("market_subcategory_num");
					configuration.marketSetting = marketsetting;
				}

				// Read Ad ids
				if (json.has("ad_id")) {
					JSONObject aididsobj = json.getJSONObject("ad_id");
					AdIdConfig adIdSetting = new AdIdConfig();
					// Once "ad_id" is present, both "days" and "ids" are required; a missing one
					// aborts the rest of the parse.
					adIdSetting.newUserDays = aididsobj.getInt("days");
					Map<String, AdType> adIds = new HashMap<String, AdType>();

					JSONObject idsobj = aididsobj.getJSONObject("ids");
					// Each key of "ids" is an ad type name mapped to an AdType. Each of fb_id,
					// admob_id and baidu_id is optional, but when present it must hold both new_id
					// and old_id. Baidu ids are stored as backupAd.
					Iterator<String> it = idsobj.keys();
					while (it.hasNext()) {
						AdType adType = new AdType();
						String key = it.next();
						JSONObject jsonObject = idsobj.getJSONObject(key);
						if (jsonObject.has("fb_id")) {
							JSONObject obj = jsonObject.getJSONObject("fb_id");
							AdId ad_id = new AdId();
							ad_id.newId = obj.getString("new_id");
							ad_id.oldId = obj.getString("old_id");
							adType.fbAd = ad_id;
						}
						if (jsonObject.has("admob_id")) {
							JSONObject obj = jsonObject.getJSONObject("admob_id");
							AdId ad_id = new AdId();
							ad_id.newId = obj.getString("new_id");
							ad_id.oldId = obj.getString("old_id");
							adType.admobAd = ad_id;
						}
						if (jsonObject.has("baidu_id")) {
							JSONObject obj = jsonObject.getJSONObject("baidu_id");
							AdId ad_id = new AdId();
							ad_id.newId = obj.getString("new_id");
							ad_id.oldId = obj.getString("old_id");
							adType.backupAd = ad_id;
						}
						adIds.put(key, adType);
					}
					adIdSetting.adIdMap = adIds;
					configuration.adIdSetting = adIdSetting;
				}

				// 开屏广告自动消失配置
				if (json.has("splash_auto_dismiss")) {
					AppUtils2.getTotalDayCount();
					JSONObject jo = json.getJSONObject("splash_auto_dismiss");
					// Both auto_dismiss and force_show_count are required once this section
					// exists.
					configuration.splashAutoDismiss = jo.getBoolean("auto_dismiss");
					configuration.splashDailyForceCount = jo.getInt("force_show_count");
				}

				// 新用户拆分时间
				if (json.has("new_user_split_date")) {
					JSONObject jo = json.getJSONObject("new_user_split_date");
					configuration.newUserSplitDate = jo.getString("split_date");
				}

				// 锁屏增强系列配置
				if (json.has("smart_lock_quite_open")) {
					JSONObject jo = json.getJSONObject("smart_lock_quite_open");
					// trigger_duration is required, while force_close_smart_lock is optional and
					// keeps the current smartLockEnabled when absent.
					configuration.smartLockAutoOpen = jo.getInt("trigger_duration");
					configuration.smartLockEnabled = getBoolean(jo, "force_close_smart_lock", configuration.smartLockEnabled);
				}

				// 首页引导类型
				if (json.has("smart_lock_mainpage_guide_type")) {
					JSONObject jo = json.getJSONObject("smart_lock_mainpage_guide_type");
					configuration.smartLockCount = jo.getInt("guide_type");
				}

				// 小米官方锁屏修改
				if (json.has("fix_miui_smart_lock")) {
					JSONObject jo = json.getJSONObject("fix_miui_smart_lock");
					// This field can be overwritten by switcher_configuration, which is parsed
					// later and reads into the same field.
					configuration.miuiFixedFlag = jo.getBoolean("is_fixed");
				}

				// 锁屏配置
				if (json.has("smart_lock_configuration")) {
					JSONObject jo = json.getJSONObject("smart_lock_configuration");
					configuration.fullscreenFlag = jo.getBoolean("use_backup_id");
					configuration.smartLockText = jo.getString("backup_id_str");
					configuration.fullscreenCount = jo.getInt("layout_type");
				}

				// 首页配置
				if (json.has("main_page_configuration")) {
					JSONObject jo = json.getJSONObject("main_page_configuration");
					configuration.fullscreenEnabled = jo.getBoolean("outside_clickable");
					// outside_clickable is required, but the delay key is optional and keeps
					// splashCount's default when missing.
					configuration.splashCount = getInt(jo, ServerConfiguration.SPLASH_AD_CLOSE_BTN_DELAY_MILLI, configuration.splashCount);
				}

				// 结果页配置
				if (json.has("result_page_configuration")) {
					JSONObject jo = json.getJSONObject("result_page_configuration");
					configuration.saveAnimMaxMillis = getInt(jo, ServerConfiguration.savingAnimMillis,
							configuration.saveAnimMaxMillis);
				}

				// 基础参数控制配置
				if (json.has("basic_configuration")) {
					JSONObject jo = json.getJSONObject("basic_configuration");
					// Every key in basic_configuration is optional, so {"basic_configuration":{}}
					// changes no field.
					configuration.effectLoadMillis = getInt(jo, ServerConfiguration.effectsLoadingMillis,
							configuration.effectLoadMillis);
					configuration.adWaitMillis = getInt(jo, ServerConfiguration.effectsDownloadMinMillis, configuration.adWaitMillis);
					configuration.daemonCount = getInt(jo, ServerConfiguration.dailyInterstitialDisplayMax, configuration.daemonCount);
					configuration.delayedMillis = getInt(jo, ServerConfiguration.picSelectAdCloseDelayed, configuration.delayedMillis);
					configuration.defaultPageType = getInt(jo, ServerConfiguration.slPageShowType,
							configuration.defaultPageType);
					configuration.stickerGapMin1 = getInt(jo, ServerConfiguration.slStickerGapMin1,
							configuration.stickerGapMin1);
					configuration.stickerDailyMax1 = getInt(jo, ServerConfiguration.slStickerDailyMax1,
							configuration.stickerDailyMax1);
					configuration.stickerGapMin2 = getInt(jo, ServerConfiguration.slStickerGapMin2,
							configuration.stickerGapMin2);
					configuration.stickerDailyMax2 = getInt(jo, ServerConfiguration.slStickerDailyMax2,
							configuration.stickerDailyMax2);

					configuration.targetVersionCode = getInt(jo, ServerConfiguration.targetVersion,
							configuration.targetVersionCode);
					configuration.preloadDisplayType = getInt(jo, ServerConfiguration.effectPreloadDisplayType,
							configuration.preloadDisplayType);
					configuration.magicReloadType = getInt(jo, ServerConfiguration.magicReloadAdType,
							configuration.magicReloadType);
					configuration.nativeFsCloseBgRandomMode = getInt(jo, ServerConfiguration.nativeFullscreenAdClickableCloseBgRandom,
							configuration.nativeFsCloseBgRandomMode);

					configuration.startNewProcessDelay = getInt(jo, ServerConfiguration.startNewProcessDelayMillis,
							configuration.startNewProcessDelay);
					configuration.startDoneProcessDelay = getInt(jo, ServerConfiguration.startDoneProcessDelayMillis,
							configuration.startDoneProcessDelay);
					configuration.magicDisplayType = getInt(jo, ServerConfiguration.magicPreloadDisplayType,
							configuration.magicDisplayType);
					configuration.interstitialDisplayType = getInt(jo, ServerConfiguration.effectInterstitialDailyMax,
							configuration.interstitialDisplayType);
					configuration.editDisplayType = getInt(jo, ServerConfiguration.editPreloadDisplayType,
							configuration.editDisplayType);
					configuration.adRetryCount = getInt(jo, "result_inst_ad_pre_ad_ratio", configuration.adRetryCount);
					configuration.adRetryLimit = getInt(jo, "result_inst_after_ad_ratio", configuration.adRetryLimit);
					// detail_ad_delay_time is read as a long, so values beyond the int range are
					// kept.
					configuration.adCacheMillis = getLong(jo, "detail_ad_delay_time", configuration.adCacheMillis);
				}

				// 开关参数控制配置
				if (json.has("switcher_configuration")) {
					JSONObject jo = json.getJSONObject("switcher_configuration");

					// All switcher keys are optional. Because this section follows
					// fix_miui_smart_lock, its miuiFixedFlag value wins when both are present.
					configuration.enableDaemonFlag = getBoolean(jo, ServerConfiguration.enableDaemon,
							configuration.enableDaemonFlag);
					configuration.miuiFixedFlag = getBoolean(jo, ServerConfiguration.isMiuiFixed,
							configuration.miuiFixedFlag);
					configuration.nativeFbAdEnabled = getBoolean(jo, ServerConfiguration.nativeFbAdSwitcher,
							configuration.nativeFbAdEnabled);
					configuration.nativeAdmobEnabled = getBoolean(jo, ServerConfiguration.nativeAdmobSwitcher,
							configuration.nativeAdmobEnabled);
					configuration.nativeBaiduEnabled = getBoolean(jo, ServerConfiguration.nativeBaiduSwitcher,
							configuration.nativeBaiduEnabled);
					configuration.nativeInterstitialFbEnabled = getBoolean(jo,
							ServerConfiguration.nativeInterstitialFbSwitcher,
							configuration.nativeInterstitialFbEnabled);
					configuration.nativeInterstitialAdmobEnabled = getBoolean(jo,
							ServerConfiguration.nativeInterstitialAdmobSwitcher,
							configuration.nativeInterstitialAdmobEnabled);
					configuration.screenShowEnabled = getBoolean(jo, ServerConfiguration.enableScreenShow,
							configuration.screenShowEnabled);
					configuration.fullscreenShown = getBoolean(jo, "splash_desc_text_clickable", configuration.fullscreenShown);
					configuration.fullscreenAdLoaded = getBoolean(jo, "splash_title_text_clickable",
							configuration.fullscreenAdLoaded);
					configuration.bannerEnabled = getBoolean(jo, "splash_icon_clickable", configuration.bannerEnabled);
					configuration.bannerShown = getBoolean(jo, "splash_image_clickable", configuration.bannerShown);
					configuration.nativeFsTitleClickable = getBoolean(jo, ServerConfiguration.nativeFullscreenAdClickableTitle,
							configuration.nativeFsTitleClickable);
					configuration.nativeFsDescClickable = getBoolean(jo, ServerConfiguration.nativeFullscreenAdClickableDesc,
							configuration.nativeFsDescClickable);
					configuration.nativeFsIconClickable = getBoolean(jo, ServerConfiguration.nativeFullscreenAdClickableIcon,
							configuration.nativeFsIconClickable);
					configuration.nativeFsBlankClickable = getBoolean(jo, ServerConfiguration.nativeFullscreenAdClickableBlank,
							configuration.nativeFsBlankClickable);
					configuration.nativeFsCloseBgClickable = getBoolean(jo,
							ServerConfiguration.nativeFullscreenAdClickableCloseBg,
							configuration.nativeFsCloseBgClickable);
					configuration.exitAdShown = getBoolean(jo, "quick_charge_page_staticable", configuration.exitAdShown);
					configuration.shareAdShown = getBoolean(jo, "enable_vault_remote", configuration.shareAdShown);

					configuration.cameraInterstitialEnabled = getBoolean(jo,
							ServerConfiguration.cameraInterstitialSwitcher,
							configuration.cameraInterstitialEnabled);
					configuration.shareAdEnabled = getBoolean(jo, "enable_result_ad", configuration.shareAdEnabled);
					configuration.adPreloadEnabled = getBoolean(jo, "enable_hybrid_ad_prior_top",
							configuration.adPreloadEnabled);
					configuration.adClickEnabled = getBoolean(jo, "enable_hybrid_ad_prior_middle",
							configuration.adClickEnabled);
					configuration.adCloseEnabled = getBoolean(jo, "enable_baidu_full_click", configuration.adCloseEnabled);
					configuration.adSkipEnabled = getBoolean(jo, "need_preload_detail_ad", configuration.adSkipEnabled);
					configuration.adTestEnabled = getBoolean(jo, "load_beauty_banner", configuration.adTestEnabled);
					configuration.adDebugEnabled = getBoolean(jo, "load_gallery_banner", configuration.adDebugEnabled);
					configuration.testModeEnabled = getBoolean(jo, ServerConfiguration.isTestMode,
							configuration.testModeEnabled);
				}

				// 字符串参数配置
				if (json.has("string_configuration")) {
					JSONObject jo = json.getJSONObject("string_configuration");
					// All string keys are optional; a present value replaces the default even when
					// it is an empty string.
					configuration.stickerOrderList = getString(jo, ServerConfiguration.mainPageFunctionOrder,
							configuration.stickerOrderList);
					configuration.stickerStartList = getString(jo, ServerConfiguration.slPageStickerStart,
							configuration.stickerStartList);
					configuration.backupAdTypeName = getString(jo, ServerConfiguration.backupAdType,
							configuration.backupAdTypeName);
					configuration.noneAdTypeName = getString(jo, ServerConfiguration.noneAdType,
							configuration.noneAdTypeName);

					configuration.backupInterstitialAdTypeName = getString(jo,
							ServerConfiguration.backupInterstitialAdType,
							configuration.backupInterstitialAdTypeName);
					configuration.noneInterstitialAdTypeName = getString(jo,
							ServerConfiguration.noneInterstitialAdType,
							configuration.noneInterstitialAdTypeName);
					configuration.testMainPageOrder = getString(jo, ServerConfiguration.testMainPageFunctionOrder,
							configuration.testMainPageOrder);

				}

				// 广告可点击参数控制
				if (json.has("ad_clickable_control")) {
					JSONObject jo = json.getJSONObject("ad_clickable_control");
					// All keys in this section are optional booleans with literal names, and each
					// keeps its field's default when absent.
					configuration.bannerClickable = getBoolean(jo, "result_adroot_clickable", configuration.bannerClickable);
					configuration.interstitialEnabled = getBoolean(jo, "result_img", configuration.interstitialEnabled);
					configuration.interstitialShown = getBoolean(jo, "result_icon", configuration.interstitialShown);
					configuration.rewardEnabled = getBoolean(jo, "result_text", configuration.rewardEnabled);
					configuration.rewardShown = getBoolean(jo, "result_btn", configuration.rewardShown);
					configuration.nativeAdClickable = getBoolean(jo, "filter_guide_result_adroot",
							configuration.nativeAdClickable);
					configuration.nativeAdLoaded = getBoolean(jo, "filter_guide_result_icon", configuration.nativeAdLoaded);
					configuration.nativeAdShown = getBoolean(jo, "filter_guide_result_img", configuration.nativeAdShown);
					configuration.stickerAdEnabled = getBoolean(jo, "filter_guide_result_text", configuration.stickerAdEnabled);
					configuration.stickerAdShown = getBoolean(jo, "filter_guide_result_btn", configuration.stickerAdShown);
					configuration.stickerAdClickable = getBoolean(jo, "magic_guide_result_adroot",
							configuration.stickerAdClickable);
					configuration.effectAdShown = getBoolean(jo, "magic_guide_result_icon", configuration.effectAdShown);
					configuration.effectAdEnabled = getBoolean(jo, "magic_guide_result_img", configuration.effectAdEnabled);
					configuration.magicAdEnabled = getBoolean(jo, "magic_guide_result_text", configuration.magicAdEnabled);
					configuration.magicAdShown = getBoolean(jo, "magic_guide_result_btn", configuration.magicAdShown);
					configuration.editAdEnabled = getBoolean(jo, "main_adroot_clickable", configuration.editAdEnabled);
					configuration.editAdShown = getBoolean(jo, "effects_download_adroot_clickable", configuration.editAdShown);
					configuration.cameraAdEnabled = getBoolean(jo, "gallery_timeline_adroot_clickable",
							configuration.cameraAdEnabled);
					configuration.cameraAdShown = getBoolean(jo, "gallery_insert_adroot_clickable",
							configuration.cameraAdShown);
					configuration.exitAdEnabled = getBoolean(jo, "art_processing_adroot_clickable",
							configuration.exitAdEnabled);
				}
				// 全屏原生广告配置
				if (json.has("full_native_control")) {
					// Each array element is taken as a string and parsed by a new Gson into
					// NativeAdStyle. Null results are skipped, while a Gson parse exception
					// reaches the outer catch and ends the whole parse.
					JSONArray jo = json.getJSONArray("full_native_control");
					List<NativeAdStyle> styles = new ArrayList<NativeAdStyle>();

					for (int i = 0, len = jo.length(); i < len; i++) {
						NativeAdStyle style = new Gson().fromJson(jo.getString(i), NativeAdStyle.class);
						if (style != null) {
							styles.add(style);
						}
					}
					// marketSettings is replaced only when at least one style was parsed, so an
					// empty array keeps the default.
					if (styles.size() > 0) {
						configuration.marketSettings = new ArrayList<>();
						configuration.marketSettings.addAll(styles);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Never null: every path, including failed parses, returns the configuration object built
		// above.
		return configuration;
	}

	public static String getString(JSONObject json, String key, String defValue) throws JSONException {
		// Same default-or-throw contract as getInt, for string values.
		return json == null || !json.has(key) ? defValue : json.getString(key);
	}

	/**
	 * 获取指定时间的日期时间（格式：yyyy-MM-dd HH:mm）
	 * 
	 * @return String
	 */

	public static String getTimeString(long time) {
		// Formats in the device's default time zone with an English locale and a 24-hour clock.
		SimpleDateFormat imagedate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		Date date = new Date(time);
		return imagedate.format(date);
	}

	/**
	 * 获取制定格式日期时间
	 * 
	 * @return String
	 */
	public static String getTimeString(long time, String format) {
		// format is a SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException
		// to the caller.
		SimpleDateFormat imagedate = new SimpleDateFormat(format, Locale.ENGLISH);
		Date date = new Date(time);
		return imagedate.format(date);
	}

	/**
	 * 获取当前日期是一年中的第几天。
	 * 
	 * @return int
	 */
	public static int getTodayDayInYear() {
		// Uses the fixed GMT+8 zone, so near midnight the result can differ by one from
		// getTodayDayInYear1, which uses the device zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static int getTodayDayInYear1() {
		// Uses the device's default time zone; the two day-of-year methods agree only when that
		// zone matches GMT+8 at the current instant.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public static String getWeekString(long time, String format, MagicPhotoApplication application) {
		SimpleDateFormat imagedate = null;

		// A saved "lion_language" setting takes priority over the device locale. Any value
		// containing "zh" selects Chinese day and month names, and anything else selects English.
		if (PreferenceHelper.getLocalSettingShared(application).contains("lion_language")) {
			if (PreferenceHelper.getLocalSettingShared(application).getString("lion_language", "").contains("zh")) {
				imagedate = new SimpleDateFormat(format, Locale.CHINESE);
			} else {
				imagedate = new SimpleDateFormat(format, Locale.ENGLISH);
			}
		} else {
			// Without the saved setting, the device default language decides by the same "zh"
			// substring test.
			if (Locale.getDefault().getLanguage().contains("zh")) {
				imagedate = new SimpleDateFormat(format, Locale.CHINESE);
			} else {
				imagedate = new SimpleDateFormat(format, Locale.ENGLISH);
			}
		}

		Date date = new Date(time);
		return imagedate.format(date);
	}

	/** 判断应用是否存在 */
	public static boolean isAppInstalled(Context context, String uri) {
		// A null context or a package that PackageManager cannot find both give false; flags 0
		// requests only basic package info.
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			boolean installed = false;
			try {
				PackageInfo packageInfo = pm.getPackageInfo(uri, 0);
				if (packageInfo == null) {
					return false;
				} else {
					installed = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			if (installed) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 判断是否开始 广告闪屏
	 */
	public static boolean isOpenScreenShow(Context mContext) {
		// Reads the key "enbale_show" exactly as spelled from the local settings file, defaulting
		// to false when it was never written.
		boolean isopen = PreferenceHelper.getLocalSettingShared(mContext).getBoolean("enbale_show", false);
		return isopen;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		// Same half-up rounding as dpToPx: 100 px at density 3.0 is 33.33 + 0.5, truncated to 33
		// dp.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / density + 0.5f);
	}

	/**
	 * 对 "" 的字符串进行转化成 Integer 列表，无法解析的项被忽略
	 * 
	 * @param data 传入的数据格式为 "1;2;3"
	 * @param regex 默认的是使用 （";"）分割 ， 也可以根据情况传入 正则表达式 （","）或者（“|”）等等
	 */
	public static List<Integer> transString2IntArray(String data,final String... regex) {
		List<Integer> intList = new ArrayList<Integer>();

		// Only the first vararg is used, and it is a regular expression for String.split, so
		// trailing empty pieces are dropped; with no argument ";" is used.
		String[] result = data.split((regex != null && regex.length > 0 ? regex[0] : ";"));
		for (String string : result) {
			// Pieces that are not plain integers are skipped silently, so "1;x;3" gives [1, 3],
			// and "1; 2" gives [1] because " 2" contains a space.
			try {
				Integer f = Integer.valueOf(string);
				intList.add(f);
			} catch (NumberFormatException e) {
			}
		}
		return intList;
	}

	/**
	 * 对 "" 的字符串进行转化成 MainFunction[]
	 * 
	 * @param data 传入的数据格式为 "1;2;3"
	 * @param regex 传入的字符串
	 */
	public static List<FunctionAdapter.FunctionType> transString2MainFunction(String data,final String... regex) {
		List<FunctionAdapter.FunctionType> intList = new ArrayList<>();
		List<Integer> tempIntList = new ArrayList<>();
		// Passes the separator on only when one is given, so otherwise the ";" default of
		// transString2IntArray applies.
		if (regex != null && regex.length > 0) {
			tempIntList.addAll(transString2IntArray(data ,regex[0]));
		} else {
			tempIntList.addAll(transString2IntArray(data));
		}
		// Each id maps to the first FunctionType with a matching getId. Ids that match no
		// FunctionType are dropped, while order and duplicates are kept; ids [3, 99, 3] give two
		// entries for 3 when no type has id 99.
		for (Integer id : tempIntList) {
			for (FunctionAdapter.FunctionType type : FunctionAdapter.FunctionType.values()) {
				if (id == type.getId()) {
					intList.add(type);
					break;
				}
			}
		}
		return intList;
	}

	/**
	 * 每个单词的首字母变大写
	 * 
	 * @param msg 传入数据
	 */
	public static String upperCaseFirstChar(String msg) {
		if (null != msg) {
			StringBuffer sb = new StringBuffer();
			// Splits on single spaces, trims each piece and skips empty ones, so runs of spaces
			// collapse. Only the first character is upper-cased, with the default locale, and the
			// rest of the word is left unchanged.
			String[] s = msg.split(" ");
			for (String string : s) {
				String trim = string.trim();
				if (trim.length() > 0) {
					// Every kept word is followed by a space, so "hello  world" returns "Hello
					// World " with a trailing space; null input is returned as null.
					sb.append(trim.substring(0, 1).toUpperCase()
							+ trim.substring(1, trim.length())).append(" ");
				}
			}
			msg = sb.toString();
		}

		return msg;
	}
}
