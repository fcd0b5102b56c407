/*
 * Static helpers for an Android photo app: reading assets and preferences (sticker names, recorded
 * art entries, language, launch count, the boost-charging switch), encoding dates as ints, AES
 * encryption, Flurry event logging gated by a server-configured new-user date, bitmap conversions,
 * and regrouping a media cursor by day. Most state lives in SharedPreferences obtained from
 * PreferenceHelper, and two static fields carry logging state across calls. getInAppLanguage
 * supplies the key suffix used by buildStickerNames. getAesKey and getAesIv feed encrypt,
 * getDateDetail drives the day grouping in groupItems, and getTotalDayCount feeds the threshold
 * check in getFunctionOrder.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.ApiKeys;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;
import com.nordefen.photoeditor.gridcollages.lockshow.config.model.DayCountConfig;
import com.nordefen.photoeditor.gridcollages.lockshow.config.model.SwitchConfig;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.MediaStoreColumns;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members. The mutable static fields logEnabled and firstLaunchTime are shared by
 * every caller in the process.
 */
public class AppUtils2 {


    /**
     * List转字符串
     * @param list  传入List类型数据
     * @return      返回变量为LIST组合的字符串
     * **/
    public static String List2String(List<?> list){
        // Each element is followed by "-", so [a, b] gives "a-b-" with a trailing separator, while
        // an empty list gives "list empty". A null element throws from toString.
        StringBuffer sb = new StringBuffer();
        for(Object obj : list){
            sb.append(obj.toString()).append("-");
        }
        if(list.size() == 0) sb.append("list empty");
        return sb.toString();
    }

    /**
     * Swallows any failure from close, so cleanup in a finally block cannot replace the result
     * already built.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks. toString decodes the bytes with the
     * platform default charset, and a missing asset yields an empty string rather than an
     * exception.
     */
    public static String getConfigJson(Context context, String assetName) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open(assetName));
            byte[] buffer = new byte[4 * 1024]; // 4k buffer
            int len;
            while ((len = bis.read(buffer)) > 0) {
                arrayOutputStream.write(buffer, 0, len);
            }

        } catch (Exception e) {
            // whatever was read so far is returned
        } finally {
            closeQuietly(bis);

        }

        return arrayOutputStream.toString();

    }

    /** 从贴纸市场数据中提取贴纸id与名称，按语言保存 */
    public static void buildStickerNames(Context context, JSONArray marketArray) {
        // Walks marketArray[i].data_list.category_list[j].category_data[n] and keeps only sid
        // (stored as id) and name. Any missing key or wrong type aborts the whole walk through the
        // catch, so nothing is saved and the previously stored list stays.
        try {
            JSONArray names = new JSONArray();
            for (int i = 0; i < marketArray.length(); i++) {
                JSONArray categoryList = marketArray.getJSONObject(i).getJSONObject("data_list").getJSONArray("category_list");
                for (int j = 0; j < categoryList.length(); j++) {
                    JSONArray categoryData = categoryList.getJSONObject(j).getJSONArray("category_data");
                    for (int n = 0; n < categoryData.length(); n++) {
                        JSONObject sticker = categoryData.getJSONObject(n);
                        JSONObject item = new JSONObject();
                        item.put("id", sticker.getInt("sid"));
                        item.put("name", sticker.getString("name"));
                        names.put(item);
                    }
                }
            }
            // An empty result is not written, so a market with no stickers leaves the stored list
            // untouched. The key is suffixed with "zh" or "en" from getInAppLanguage, so each
            // language keeps its own list.
            if (names.length() > 0) {
                PreferenceHelper.getLocalStickerDataShared(context).edit()
                        .putString("market_sticker_names_" + getInAppLanguage(context), names.toString()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are stored as one ";"-terminated string such as "a;b;". Splitting gives [a, b]
     * because trailing empty strings are dropped, while an empty stored value gives a single empty
     * entry.
     */
    static public List<String> getFakeLocalArts(Context context) {
        List<String> list = new ArrayList<>();
        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
        String runJson = sp.getString("art_local_list", "");
        list.addAll(Arrays.asList(runJson.split(";")));
        return list;
    }

    static public void writeFakeLocalArt(Context context, String obj) {
        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
        String runJson = sp.getString("art_local_list", "");
        List<String> list = getFakeLocalArts(context);
        StringBuffer sb = new StringBuffer();
        // Adding only when absent keeps entries unique, and first-insertion order is preserved.
        if (!list.contains(obj)) {
            list.add(obj);
        }
        // Blank entries, including the one produced by an empty store, are skipped, so the rebuilt
        // string never gains stray separators.
        for (String s : list) {
            if (s != null && s.trim().length() >0) {
                sb.append(s).append(";");
            }
        }
        // commit writes synchronously, so a following getFakeLocalArts call sees the new entry.
        sp.edit().putString("art_local_list", sb.toString()).commit();
    }

    static public boolean checkEmailFormat(String email) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(email.trim());
        return m.matches();
    }

    static public String encodeEmailAdd(String s){
        if("".equals(s)){
            return "";
        }
        StringBuffer buffer=new StringBuffer(s);
        buffer.replace(1,s.indexOf("@"),"***");
        return buffer.toString();
    }


    public static String getAndroidOsVersion() {
        String osVersion;
        osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }

    public static String getAndroidID(Context context) {
        // Returns "" instead of null, so the value can go straight into request maps such as the
        // one from getMagicEmailBase.
        String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static Map<String, Object> getMagicEmailBase(Context context) {
        // Builds a fresh mutable map on every call, so callers can add or override entries without
        // affecting other calls.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", "retrive_password");
        map.put("pkg_name", context.getPackageName());
        map.put("android_id", getAndroidID(context));
        map.put("timezone", "");
        map.put("client_id", "YOUR_CLIENT_ID");
        map.put("os_ver", getAndroidOsVersion());
        map.put("client_ver", getApkVersion(context));
        return map;
    }

    public static int getApkVersion(Context context) {
        // Stays 0 when the package lookup fails, so version comparisons treat that case as the
        // oldest version.
        int verCode = 0;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String checkPwd(Context context) {
        // Hashes the stored password with CommonUtils.MD5Encode. A null context gives null without
        // touching preferences.
        if (context != null) {
            SharedPreferences mShared = PreferenceHelper.getLocalSettingShared(context);
            String pwd = mShared.getString("password", null);
            return CommonUtils.MD5Encode(pwd);
        }
        return null;
    }

    public static String checkEmail(Context context) {
        // Same pattern as checkPwd, applied to the stored recovery email.
        if (context != null) {
            SharedPreferences mShared = PreferenceHelper.getLocalSettingShared(context);
            String email = mShared.getString("retrive_email", null);
            return CommonUtils.MD5Encode(email);
        }
        return null;
    }

    /** 把Bitmap对象转化成Drawable对象 */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        // The constructor without Resources gives the drawable the default density rather than the
        // screen's.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /** 把InputStream转化成Bitmap对象 */
    public static Bitmap InputStream2Bitmap(InputStream stream) {
        // BitmapFactory returns null for undecodable data. The stream is not closed here; that
        // stays with the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return bitmap;
    }

    /** 把InputStream转化成Drawable对象 */
    public static Drawable InputStream2Drawable(InputStream stream) {
        Drawable drawable = bitmap2Drawable(InputStream2Bitmap(stream));
        return drawable;
    }

    /** 把View保存成Bitmap */
    public static Bitmap saveViewAsBitmap(View view) {
        // Measures with UNSPECIFIED specs so the view takes its own preferred size, lays it out at
        // the origin, then copies its drawing cache.
        Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        try {
            // getDrawingCache can return null, for example for a zero-sized view. createBitmap
            // then throws the caught NullPointerException, and the result stays null.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK holds the API level as a string; a value that does not parse gives
            // 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    static AlgorithmParameterSpec getAesIv() {
        AlgorithmParameterSpec aesIV = null;
        try {
            // The IV is the UTF-8 bytes of ApiKeys.secondaryKey. AES/CBC in encrypt needs exactly
            // 16 bytes here, or cipher init fails.
            aesIV = new IvParameterSpec(ApiKeys.secondaryKey.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aesIV;
    }

    static Key getAesKey() {
        Key aesKey = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            // A SHA-256 digest is always 32 bytes, so the key is AES-256 whatever the length of
            // the source string.
            byte[] digest = digester.digest(ApiKeys.primaryKey.getBytes("UTF-8"));
            aesKey = new SecretKeySpec(digest, "AES");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aesKey;
    }

    /**
     * Encrypts with the derived key and IV, then Base64-encodes with NO_WRAP so the result is a
     * single line. plainText is converted with the platform default charset. Any failure,
     * including a null key or IV, is rethrown as an unchecked exception.
     */
    public static String encrypt(String plainText) {
        try {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, getAesKey(), getAesIv());
            byte[] byteCipherText = aesCipher
                    .doFinal(plainText.getBytes());
            return android.util.Base64.encodeToString(byteCipherText, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**检测application启动是否为第一次启动本地时间*/
    public static boolean isFirstLaunch(Context c){
        // True for launch counts 0 and 1, so it also holds before any count has been stored.
        boolean gt = AppUtils2.getLaunchCount(c)<=1;
        return gt;
    }

    public static String getFunctionOrder(Context context,ServerConfiguration sc) {


        // Install time in milliseconds. getTotalDayCount turns it into year*1000+dayOfYear so it
        // can be compared with the threshold constant of the same form below.
        long id = CommonUtils.getInstallTimeByPackageName(context, context.getPackageName(), context.getPackageManager());
        String order;
        // With no configuration passed in, the locally stored one is loaded; both branches then
        // make the same three-way choice.
        if (sc == null) {
            sc = CommonUtils.getLocalServerConfiguration(context);
            // The test-mode order applies only when test mode is on and the install day is at or
            // past the threshold; otherwise the version code decides.
            if (sc.testModeEnabled && AppUtils2.getTotalDayCount(id) >= 2017123) {//开启灰度
                order = sc.testMainPageOrder;
            } else if (NetworkUtils.getApkVersion(context) >= 43) {//去掉顺序中的7
                // Removes entry 7 whether it is preceded by ";" or sits at the start: "3;7;5"
                // becomes "3;5", and "7;3" becomes "3".
                order = sc.stickerOrderList.replace(";7", "").replace("7;", "");

            } else {

                order = sc.stickerOrderList;
            }
        } else {
            if (sc.testModeEnabled && AppUtils2.getTotalDayCount(id) >= 2017123) {//开启灰度
                order = sc.testMainPageOrder;
            } else if (NetworkUtils.getApkVersion(context) >= 43) {//去掉顺序中的7
                order = sc.stickerOrderList.replace(";7", "").replace("7;", "");
            } else {

                order = sc.stickerOrderList;
            }
        }



        return order;
    }

    /**
     * 统计年份与当年天数拼接成的int值
     */
    public static int getTotalDayCount(long timeMillis) {
        // Uses the default time zone. Day 45 of 2020 gives 2020*1000+45 = 2020045. Day of year is
        // at most 366, so it never spills into the year digits and later days compare greater,
        // even across years.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 统计年份与当年天数拼接成的int值
     */
    public static int getTotalDayCount() {
        // Same encoding for the current moment.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getHourOfDay() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Hour in the range 0..23 in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }


    /**
     * 获取应用语言版本，中文返回zh，其它默认英文
     */
    public static String getInAppLanguage(Context context) {
        // Every path ends with "zh" or "en".
        String lan = "DEFAULT";
        SharedPreferences sp = PreferenceHelper.getLocalSettingShared(context);

        //获得--快速获取多语言版本
        String lion_language_param = "lion_language";
        // Once a value is stored it wins over the device locale, so a later change of device
        // language does not change the result.
        if (sp.contains(lion_language_param)) {

            lan = sp.getString(lion_language_param, lan);
            if (lan.contains("zh")) {
                lan = "zh";
            } else {
                lan = "en";
            }

        } else {
            // Wrapping only the language code drops the country, so zh_CN is checked as "zh".
            Locale loc = new Locale(Locale.getDefault().getLanguage());
            lan = loc.getLanguage();
            if (lan.contains("zh")) {
                /*directly get zh*/
                lan = "zh";
                // The first call stores the locale-derived choice, and every later call reads it
                // back.
                PreferenceHelper.getLocalSettingShared(context).edit().putString(lion_language_param, lan).apply();
            } else {

                lan = "en";
                PreferenceHelper.getLocalSettingShared(context).edit().putString(lion_language_param, lan).apply();
            }
        }
        return lan;
    }

    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {

        Configuration conf = context.getResources().getConfiguration();
        // The configuration is copied before setLocale, so the caller's context keeps its locale
        // and only the new configuration context uses desiredLocale.
        Configuration localConf = new Configuration(conf);
        localConf.setLocale(desiredLocale);

        Context localizedContext = context.createConfigurationContext(localConf);
        return localizedContext.getResources();
    }



    public static boolean isMiuiCheckServer(Context context) {

        // A MagicPhotoService context reads the remote configuration; any other context reads the
        // locally stored one.
        ServerConfiguration sc = context instanceof MagicPhotoService
                ? CommonUtils.getRemoteServerConfiguration((MagicPhotoService) context)
                : CommonUtils.getLocalServerConfiguration(context);
        if (sc.miuiFixedFlag) {
            // the server flag is read, but the MIUI check is disabled
        }
        return false;
    }

    /**
     * 是否开启免打扰速充
     */
    public static boolean isOpenBoostChargingLocal(Context context) {
        // Reads as off when the switch has never been saved.
        return PreferenceHelper.getLocalSettingShared(context).getBoolean("boost_charging", false);
    }

    /**
     * 开启免打扰速充功能，并通知服务
     */
    public static void updateBoostCharging(Context context, MagicPhotoService2 service, boolean isOpen) {
        // commit stores the value synchronously before the service is told, so anyone reading the
        // preference after this call sees the same state as the service.
        PreferenceHelper.getLocalSettingShared(context).edit().putBoolean("boost_charging", isOpen).commit();
        try {
            // With a null service only the preference changes. A RemoteException is logged, and
            // the stored value is kept.
            if (service != null) {
                service.setChargingSwitcher(isOpen);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared by both logEvent overloads; when it is false, no event is sent.
     */
    public static boolean logEnabled = true;
    /**
     * First launch time in milliseconds from preferences. 0 means not loaded yet, so the lookup
     * repeats on each call until a stored value exists.
     */
    public static long firstLaunchTime = 0; //首次安装/用户时间



    /*
 *通知锁屏改变
  * 是否开启充电显示---充电显示开关状态
 * */
    public static void updateBoostCharging(Context context, boolean isOpen) {
        // Stores the switch state, then posts a SwitchConfig carrying it on the default EventBus,
        // so subscribers learn the new state without re-reading preferences.
        PreferenceHelper.getLocalSettingShared(context).edit().putBoolean("boost_charging", isOpen).commit();
        SwitchConfig config = new SwitchConfig();
        config.setSwitchStatus(isOpen);
        EventBus.getDefault().post(config);
    }

    /*
 *通知锁屏改变
  * 通知锁屏显示通知 ----最后一次显示信息的日期
 * */
    public static void updateFilterNotifyDay(Context context, int day) {
        // Same pattern: stores the day, then posts a DayCountConfig carrying it.
        PreferenceHelper.getLocalStatShared(context).edit().putInt("last_show_filter_notification", day).commit();
        DayCountConfig config = new DayCountConfig();
        config.setDayCount(day);
        EventBus.getDefault().post(config);
    }


    public static FlurryEventRecordStatus logEvent(Context c, String eventName, Map map) {


        if (firstLaunchTime == 0) {
            if (PreferenceHelper.getLocalStatShared(c).contains("first_launch_time")) {
                firstLaunchTime = PreferenceHelper.getLocalStatShared(c).getLong("first_launch_time", 0);
            }
        }
        // newUserSplitDate is parsed as local midnight of that day. Only users whose first launch
        // falls after that instant are logged, so a first launch time still at 0 never logs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ServerConfiguration serverConfiguration = CommonUtils.getLocalServerConfiguration(c);
        try {
            long t = format.parse(serverConfiguration.newUserSplitDate).getTime();
            if (firstLaunchTime > t) {
                Calendar.getInstance().getTimeInMillis();
                if (logEnabled) {
                    // A null or blank name returns null without calling Flurry.
                    if (eventName != null && !"".equals(eventName.trim())) {
                        FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(eventName, map);
                        Log.d("tomreed","("+eventName +")logResult:"+flurryEventRecordStatus.toString());
                        return flurryEventRecordStatus;
                    } else {
                        return null;
                    }
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached when the user is not newer than the split date, when logging is off, or when the
        // date does not parse.
        return null;

    }

    public static void logEvent(Context c, String eventName) {
        // Same gating as the map overload, but nothing is returned.
        if (firstLaunchTime == 0) {
            if (PreferenceHelper.getLocalStatShared(c).contains("first_launch_time")) {
                firstLaunchTime = PreferenceHelper.getLocalStatShared(c).getLong("first_launch_time", 0);
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            ServerConfiguration serverConfiguration = CommonUtils.getLocalServerConfiguration(c);
            long t = format.parse(serverConfiguration.newUserSplitDate).getTime();
            if (firstLaunchTime > t) {
                if (logEnabled) {
                    if (eventName != null && !"".equals(eventName.trim())) {

                        FlurryEventRecordStatus flurryEventRecordStatus = FlurryAgent.logEvent(eventName);
                        Log.d("tomreed","("+eventName +")logResult:"+flurryEventRecordStatus.toString());
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /** 关于launchCount以及新老用户之间的判断 */
    static public int getLaunchCount(Context context) {
        // Returns 0 until "launchCount" has been written.
        if (PreferenceHelper.getLocalStatShared(context).contains("launchCount")) {
            int launchTimes = PreferenceHelper.getLocalStatShared(context).getInt("launchCount", 0);
            return launchTimes;
        } else {
            return 0;
        }
    }



    public static boolean isMIUI() {
        // Scans /system/build.prop line by line for the MIUI version property name, comparing
        // against the lower-cased line. An unreadable file gives false.
        File file = new File("/system/build.prop");
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader buf = new BufferedReader(fileReader);
            String line;
            while ((line = buf.readLine()) != null) {
                if (line.toLowerCase().contains("ro.miui.ui.version.name")) {
                    buf.close();
                    return true;
                }
            }
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**格式化时间
     * 参数类型为时间戳
     */
    public static String formatDate(Context context, long timeMills) {
        //今天，yyyy-MM-dd， 同一年的 mm-dd

        SimpleDateFormat format1 = new SimpleDateFormat("MM-dd", Locale.getDefault());
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both moments are compared by year and day of year in the default time zone. The same day
        // gives the localized "today" string ("today" with a null context), the same year gives
        // "MM-dd", and anything else gives "yyyy-MM-dd".
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int nowyear = calendar.get(Calendar.DAY_OF_YEAR);
        // The current year and day are read before this call moves the same calendar to timeMills.
        calendar.setTimeInMillis(timeMills);
        int year2 = calendar.get(Calendar.YEAR);
        int nowyear2 = calendar.get(Calendar.DAY_OF_YEAR);
        if (year == year2 && nowyear == nowyear2) {
            return context != null ? context.getString(R.string.today) : "today";
        } else if (year == year2) {
            return format1.format(timeMills);
        } else {
            return format2.format(timeMills);
        }

    }

    /**按天分类：统计年月日，int类型 yyyyMMdd
     * **/
    public static int getDateDetail(long timeMills) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeMills);
        // Calendar.MONTH is zero-based, hence the +1. Year 2021, MONTH 2, day 7 gives
        // 2021*10000+3*100+7 = 20210307.
        int date = calendar.get(calendar.YEAR)*10000+(calendar.get(calendar.MONTH)+1)*100+calendar.get(calendar.DAY_OF_MONTH);
        return date;
    }

    public static MatrixCursor groupItems(Cursor cursor,boolean selectverything){
        // Copies a media cursor into a MatrixCursor, adding a header row with id -2 before the
        // first item of each new day. Every row holds 12 values in MediaStoreColumns.COLUMNS
        // order. The input should be sorted by date, because a day seen again later gets no second
        // header.
        MatrixCursor matrixCursor = new MatrixCursor(MediaStoreColumns.COLUMNS);
        List list = new ArrayList();
        while (cursor.moveToNext()){
            // date_added is in seconds, hence the *1000 before getDateDetail.
            long time_stamp = cursor.getLong(cursor.getColumnIndex("date_added"));
            int dateDetail = getDateDetail(time_stamp*1000);

            //分组
            if(list.contains(dateDetail)==false){
                //placeholder row after the first day group
                if(selectverything && list.size()==1){
                    // When selectverything is set, one row with id -3 goes in before the second
                    // day's header. It is added once, because list.size() equals 1 at only one
                    // point.
                    matrixCursor.addRow(new Object[]{-3l,"^_^","",0,"",time_stamp,0,0,0,0,"",0});
                }
                //every day needs a title
                matrixCursor.addRow(new Object[]{-2l,"Date","",0,"",time_stamp,0,0,0,0,"",0});
                // list holds boxed yyyyMMdd values, so contains compares by value.
                list.add(dateDetail);
            }
            //add new row
            matrixCursor.addRow(new Object[]{cursor.getLong(cursor.getColumnIndex("_id")),
                    "item",cursor.getString(cursor.getColumnIndex("mime_type")),
                    cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("_data")),
                    time_stamp,
                    cursor.getInt(cursor.getColumnIndex("width")),
                    cursor.getInt(cursor.getColumnIndex("height")),
                    cursor.getLong(cursor.getColumnIndex("_size")),
                    cursor.getInt(cursor.getColumnIndex("orientation")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getLong(cursor.getColumnIndex("duration"))
            });
        }
        // With exactly one day group, no second day triggered the -3 row above, so it is appended
        // at the end. An empty input gets no -3 row.
        if(selectverything && list.size()==1){
            //placeholder row after the only day group
            matrixCursor.addRow(new Object[]{-3l,"^_^","",0,"",0,0,0,0,0,"",0});
        }
        // The input cursor is left at its end and is not closed here.
        return matrixCursor;
    }

}
