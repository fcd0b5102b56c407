/*
 * Reports install and device data to a stats server as a signed form POST. sendData allows the
 * aid_sig and aid_sig_base reports at most once per day by comparing a stored day-in-year value
 * with today, and runs the request on a new thread. sendAidSignature records today only when the
 * server answers "0", so a failed send is retried on the next call. sendnChData posts an
 * aid_sig_ch report on every call and only logs the outcome, while both senders share the lazily
 * loaded stat preferences with getChannel.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

public class StatReporter {

    /**
     * Loaded lazily by whichever of getChannel or the send methods needs it first.
     */
    SharedPreferences prefs = null;
    Context context;

    public StatReporter(Context context) {
        this.context = context;
    }

    /**
     * isAidSig chooses both the report type and its day key, "used_day" for aid_sig and
     * "used_day_base" for aid_sig_base, so the two reports are limited independently. A missing
     * key reads as 0, which marks the first report ever.
     */
    public void sendData(final boolean isAidSig) {
        SharedPreferences sharedPreferences = PreferenceHelper.getLocalStatShared(context);
        int savedDay;
        if (isAidSig) {
            savedDay = sharedPreferences.getInt("used_day", 0);
        } else {
            savedDay = sharedPreferences.getInt("used_day_base", 0);
        }

        if (savedDay != CommonUtils.getTodayDayInYear()) {
            final int finalSavedDay = savedDay;
            // The advertising id lookup and the HTTP call block, so they run off the calling
            // thread, and each qualifying call starts its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // first report ever: wait a bit before sending
                    if (finalSavedDay == 0) {
                        SystemClock.sleep(15000);
                    }
                    sendAidSignature(isAidSig);
                }
            }).start();
        }
    }

    public void sendnChData() {
        PreferenceHelper.getLocalStatShared(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendChannelAidSignature();
            }
        }).start();
    }

    /**
     * Builds the JSON payload, signs it and posts it synchronously, so it must run on a background
     * thread. The payload carries aid, sub_ch, ch, from, an optional referrer, gaid, ad_tracking,
     * type, client, ver, model and osver.
     */
    private void sendAidSignature(Boolean isAidSig) {
        JSONObject object = new JSONObject();

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (prefs == null) prefs = PreferenceHelper.getLocalStatShared(context);

        try {
            object.put("aid", androidID);

            String channel = getChannel();
            String from = prefs.getString("from", "");
            object.put("sub_ch", prefs.getString("sub_ch", ""));
            String referrer = prefs.getString("referrer", "");
            if (!TextUtils.isEmpty(channel)) {
                object.put("ch", channel);
            } else {
                object.put("ch", "gp_new");
            }
            // An empty stored "from" is filled with the channel, or "empty" when there is none,
            // and saved, so later reports send the same value.
            if (TextUtils.isEmpty(from)) {
                if (TextUtils.isEmpty(channel)) {
                    from = "empty";
                } else {
                    from = channel;
                }
                prefs.edit().putString("from", from).apply();
            }

            object.put("from", from);
            // The referrer key is left out unless a non-empty value was stored.
            if (!"".equals(referrer)) {
                object.put("referrer", referrer);
            }
            boolean ad_tracking = true;
            try {
                // getAdvertisingIdInfo must not be called on the main thread. With limit ad
                // tracking on, gaid is sent empty, and any failure of the lookup sends gaid ""
                // with ad_tracking false instead of aborting the report.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                ad_tracking = !info.isLimitAdTrackingEnabled();

                if (ad_tracking) {
                    object.put("gaid", info.getId());
                } else {
                    object.put("gaid", "");
                }
                object.put("ad_tracking", ad_tracking);
            } catch (Exception e) {
                object.put("gaid", "");
                object.put("ad_tracking", false);
            }
            object.put("type", isAidSig ? "aid_sig" : "aid_sig_base");
            object.put("client", "61");
            // A missing package only leaves out "ver"; the report still goes out.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                object.put("ver", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("model", DeviceInfo.getDeviceModel());
            object.put("osver", DeviceInfo.getOSVersion());

            // The signature covers the same JSON text that is posted as the data field, so the
            // object must not change between the two toString calls.
            String sig = HttpUtils.signature(object.toString());

            FormBody formBody = new FormBody.Builder()
                    .add("data", object.toString())
                    .add("sig", sig)
                    .build();

            Request request = new Request.Builder()
                    .url("http://203.0.113.10/api.php")
                    .post(formBody)
                    .build();
            // Each call builds a new client with OkHttpManager.SERVER_REWRITE as an interceptor,
            // so the request passes through that interceptor before it is sent.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(OkHttpManager.SERVER_REWRITE).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                // Only a body of exactly "0" marks today as sent; any other body, an HTTP error or
                // an exception leaves the day key unchanged, so sendData sends again on its next
                // call.
                if (result.equals("0")) {
                    if (isAidSig) {
                        prefs.edit().putInt("used_day", CommonUtils.getTodayDayInYear()).apply();
                    } else {
                        prefs.edit().putInt("used_day_base", CommonUtils.getTodayDayInYear()).apply();
                    }
                }
                response.body().close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("InstallRefererReceiver", "22 exception: " + e1.getMessage());
        }
    }

    /**
     * Builds the same payload as sendAidSignature but with type "aid_sig_ch"; it is not limited by
     * day and stores nothing on success, and its outcome only reaches the log.
     */
    private void sendChannelAidSignature() {
        JSONObject object = new JSONObject();

        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (prefs == null) prefs = PreferenceHelper.getLocalStatShared(context);

        try {
            object.put("aid", androidID);

            String channel = getChannel();
            String from = prefs.getString("from", "");
            object.put("sub_ch", prefs.getString("sub_ch", ""));
            String referrer = prefs.getString("referrer", "");
            if (!TextUtils.isEmpty(channel)) {
                object.put("ch", channel);
            } else {
                object.put("ch", "gp_new");
            }
            if (TextUtils.isEmpty(from)) {
                if (TextUtils.isEmpty(channel)) {
                    from = "empty";
                } else {
                    from = channel;
                }
                prefs.edit().putString("from", from).apply();
            }

            object.put("from", from);
            if (!"".equals(referrer)) {
                object.put("referrer", referrer);
            }
            boolean ad_tracking = true;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                ad_tracking = !info.isLimitAdTrackingEnabled();

                if (ad_tracking) {
                    object.put("gaid", info.getId());
                } else {
                    object.put("gaid", "");
                }
                object.put("ad_tracking", ad_tracking);
            } catch (Exception e) {
                object.put("gaid", "");
                object.put("ad_tracking", false);
            }
            object.put("type", "aid_sig_ch");
            object.put("client", "61");
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                object.put("ver", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("model", DeviceInfo.getDeviceModel());
            object.put("osver", DeviceInfo.getOSVersion());

            String sig = HttpUtils.signature(object.toString());

            FormBody formBody = new FormBody.Builder()
                    .add("data", object.toString())
                    .add("sig", sig)
                    .build();

            Request request = new Request.Builder()
                    .url("http://203.0.113.10/api.php")
                    .post(formBody)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(OkHttpManager.SERVER_REWRITE).build();
            Response response = client.newCall(request).execute();
            Log.d("janedoe", "janedoe,SIG-TEST: success? " + response.isSuccessful());
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (result.equals("0")) {
                    Log.d("janedoe", "janedoe,SIG-TEST: equals 0");
                }
                response.body().close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e("InstallRefererReceiver", "22 exception: " + e1.getMessage());
        }
    }

    /**
     * Looks up the channel in this order: stored "channel", stored "from", then the "channel"
     * entry of the app's manifest meta-data. The finally block turns any empty result, including
     * one left by NameNotFoundException, into "empty", so a normal return is never null or empty;
     * for example, no stored keys and a meta-data bundle without "channel" give "empty".
     */
    public String getChannel() {
        String channel = null;
        if (prefs == null) prefs = PreferenceHelper.getLocalStatShared(context);
        channel = prefs.getString("channel", null);
        try {
            if (TextUtils.isEmpty(channel)) {
                channel = prefs.getString("from", null);
                if (TextUtils.isEmpty(channel))
                    channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(channel)) channel = "empty";
        }
        return channel;
    }
}
