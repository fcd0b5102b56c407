/*
 * Watches screen, unlock, phone-call and flip-cover broadcasts for a background service and
 * decides when to open a full-screen charging page over the lock screen. The constructor starts a
 * call-state listener and loads remote preferences and the server configuration. register() then
 * attaches the broadcast receiver, and unregister() undoes both and clears the singleton. On
 * screen on or off the receiver reads the "boost_charging" setting and the configured page type,
 * waits where needed, and calls launchQuickCharge. That method either opens the function panel
 * directly or first checks a schedule, a daily limit and a time gap before opening the sticker
 * page.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.quickcharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.QuickChargingActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.InvisibleActivity;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;

import java.util.ArrayList;
import java.util.List;

public class LockScreenMonitor {
    /**
     * Preference keys holding the epoch millis of the last sticker or function-panel launch
     * attempt; launchQuickCharge writes them and the gap checks read them.
     */
    private final String stickerLastShowKey = "stickerLastLockScreenShowMillis";
    private final String functionLastShowKey = "functionLastLockScreenShowMillis";
    /**
     * Single shared instance; initInstance creates it and unregister resets it to null so a later
     * initInstance builds a fresh one.
     */
    private static LockScreenMonitor instance=null;
    private SharedPreferences prefs;
    private MagicPhotoService service;

    /**
     * Last cover state reported by a vendor cover broadcast, true when open.
     */
    private boolean coverOpen=true;
    /**
     * Set by phoneStateListener: true while ringing or off-hook, false once idle; every launch
     * path checks it first.
     */
    private boolean calling = false;
    private TelephonyManager telephonyManager;
    private boolean screenOn  = true;
    private boolean screenOff  = false;
    /**
     * Wall-clock time of the most recent SCREEN_ON broadcast.
     */
    private long lastScreenOnMillis=0;
    /**
     * Loaded once in the constructor; defaultPageType chooses between the function panel and the
     * sticker page for every launch.
     */
    public ServerConfiguration serverConfiguration;

    private StickerRecommendBean stickerRecommend = null;

    /**
     * Field initializers run before this body, so phoneStateListener and screenReceiver already
     * exist when listen() is called here.
     */
    private LockScreenMonitor(MagicPhotoService service ){
        this.service=service;
        coverOpen=true;
        calling =false;
        screenOn = true;
        screenOff = false;
        telephonyManager = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        prefs = PreferenceHelper.getRemoteStatShared(service);
        serverConfiguration = CommonUtils.getRemoteServerConfiguration(service);

    }

    /**
     * Returns the existing instance if there is one, ignoring the service argument in that case.
     */
    public static LockScreenMonitor initInstance(MagicPhotoService service){
        if(instance!=null){
            return instance;
        }else {
            instance =new LockScreenMonitor(service);
            return instance;
        }
    }
    public boolean isCalling() {
        return calling;
    }

    /**
     * Receives the actions added in register(); the screen-on and screen-off branches can launch
     * the charging page, and the cover branches close it.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                Log.d("qcdebug-New","====== SCREEN-ON =======");
                screenOn = true;
                lastScreenOnMillis = System.currentTimeMillis();

                if(!isCalling()){
                    // Missing setting reads as false, so nothing is launched until the remote
                    // setting enables it.
                    Boolean shouldShow = PreferenceHelper.getRemoteSettingShared(service).getBoolean("boost_charging", false);
                    Log.d("qcdebug-New", "screenOn-shouldShow:" + shouldShow+"; "+service.isCharging()+"; "+serverConfiguration.defaultPageType);

                    // The function panel is considered only while the service reports charging.
                    if(service.isCharging() && shouldShow && serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.FUNCTION_PANEL.code){
                        try {
                            // The Handler binds to the looper of the receiving thread, so the
                            // delayed check runs on that thread after 1500 ms.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    // Milliseconds since the service's last unlock. For example,
                                    // an unlock 2000 ms ago gives past 2000, so unlock type 0 does
                                    // not launch (2000 is not above 2500), while 3000 would.
                                    long past = System.currentTimeMillis() - service.getLastUnlockTime();
                                    if(service.getLastUnlockType() == 0) {
                                        if (past > 2500) {
                                            launchQuickCharge(context, "a3-ON");
                                        }
                                    }
                                    else {
                                        // Any other unlock type needs more than 10 s since unlock
                                        // and more than 2.5 s since the last panel launch.
                                        if (past > 10000 && isFunctionLongerThanSmallestGap()) {
                                            launchQuickCharge(context, "a4-ON");
                                        }
                                    }
                                }
                            }, 1500);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    // The sticker path is not delayed and does not require charging;
                    // launchQuickCharge applies its own schedule and limits.
                    if(shouldShow && serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.STICKER_RECOMMEND.code && isStickerLongerThanSmallestGap()) {
                        launchQuickCharge(context, "a10-ON-sticker");
                    }
                }

            } else if(Intent.ACTION_USER_PRESENT.equals(action)){
                // USER_PRESENT only clears the screenOff flag; it launches nothing.
                screenOff = false;
            } else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                Log.d("qcdebug-New","====== SCREEN-OFF =======");
                screenOn = false;
                screenOff = true;

                Log.d("qcdebug-New","isCharging: " + service.isCharging()+"; isCalling:"+isCalling());
                // Starts true so that during a call the InvisibleActivity step below is skipped.
                Boolean shouldShow = true;
                if(!isCalling()){
                    shouldShow = PreferenceHelper.getRemoteSettingShared(service).getBoolean("boost_charging", false);
                    Log.d("qcdebug-New", "screenOff-shouldShow:" + shouldShow + "; "+service.isCharging()+"; "+serverConfiguration.defaultPageType);
                    if(service.isCharging() && shouldShow && serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.FUNCTION_PANEL.code){
                        // After a 5 s delay, unlock type 0 needs more than 4.8 s since unlock, and
                        // any other type needs more than 10 s; both also need the panel gap check.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long past = System.currentTimeMillis() - service.getLastUnlockTime();
                                if (service.getLastUnlockType() == 0) {
                                    if (past > 4800) {
                                        if (isFunctionLongerThanSmallestGap()) {
                                            launchQuickCharge(context, "a5-OFF");
                                        }
                                    }
                                } else {
                                    if (past > 10000) {
                                        if (isFunctionLongerThanSmallestGap()) {
                                            launchQuickCharge(context, "a6-OFF");
                                        }
                                    }
                                }
                            }
                        }, 5000);
                    }

                    if(shouldShow && serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.STICKER_RECOMMEND.code && isStickerLongerThanSmallestGap()){
                        launchQuickCharge(context, "a11-OFF-sticker");
                    }
                }

                // Day counter stored under this key; the InvisibleActivity starts at most once per
                // day value, and only when not calling and boost_charging is off.
                int lastDayCount = prefs.getInt("last_show_filter_notification", 0);
                if(!shouldShow && AppUtils2.getTotalDayCount() != lastDayCount){
                    Intent i = new Intent(context, InvisibleActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    service.startActivity(i);
                }
            } else if(action.equals("com.samsung.cover.OPEN")) {
                // A closed cover broadcasts the finish action so an open charging page closes.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen) {
                    service.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if(action.equals("com.samsung.ssrm.COVER_OPEN")){
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen) {
                    service.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if(action.equals("com.huawei.android.cover.STATE")){
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen) {
                    service.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if(action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")){
                // For this vendor event an integer state of 0 counts as open and any other value
                // as closed.
                coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0 ;
                if(!coverOpen) {
                    service.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            }
        }
    };

    /**
     * Opens QuickChargingActivity with the given tag for whichever page type the server
     * configuration selects. Any other page type does nothing.
     */
    private void launchQuickCharge(Context context, final String tag) {
        Intent mIntent;
        Log.d("qcdebug", "launchQuickCharge-1: "+serverConfiguration.defaultPageType);

        if(serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.STICKER_RECOMMEND.code){
            // The timestamp is stored before the install-day and schedule checks, so the gap check
            // counts this attempt even when no page opens.
            prefs.edit().putLong(stickerLastShowKey, System.currentTimeMillis()).apply();

            long lastInstallMilli = CommonUtils.getInstallTimeByPackageName(context, context.getPackageName(), context.getPackageManager());
            Log.d("qcdebug", "launchQuickCharge-0: " + AppUtils2.getTotalDayCount(lastInstallMilli)+" ? "+AppUtils2.getTotalDayCount());
            // Returns without showing anything while today's day count is not past the day count
            // of the install time.
            if(AppUtils2.getTotalDayCount() <= AppUtils2.getTotalDayCount(lastInstallMilli)){
                Log.d("qcdebug", "launchQuickCharge-0: 安装当天不展示锁屏" );
                return;
            }


            String lastMilliKey = "";
            String showCountKey = "";
            boolean shouldShow_sticker = false;
            List<Integer>  stickerstartlist = new ArrayList<>();
            stickerstartlist.addAll(CommonUtils.transString2IntArray(serverConfiguration.stickerStartList));
            // Needs at least two parsed entries. For example, with entries 8 and 20, minInt is 8
            // and the random offset is 0 to 11, so randomStart falls between 8 and 19.
            int minInt = stickerstartlist.get(0)<stickerstartlist.get(1)?stickerstartlist.get(0):stickerstartlist.get(1);
            // random start hour between the two configured hours
            int randomStart = minInt + (int) (Math.abs(stickerstartlist.get(0) - stickerstartlist.get(1))*Math.random());
            // Shows only once the current hour has reached the random start hour; otherwise
            // shouldShow_sticker stays false.
            if(randomStart<=AppUtils2.getHourOfDay()) {
                // If a sticker click is recorded for today, limit set 1 and the time since the
                // last click apply; otherwise limit set 2 and the time since the last show apply.
                if (PreferenceHelper.DailyCallLimiter.isTodayRecorded(prefs, "daily_sl_sticker_click_count")) {
                    // The elapsed millis divided by 60000 gives whole minutes, which must exceed
                    // the configured gap. A never-written key defaults to 0, which gives a very
                    // large gap.
                    if (PreferenceHelper.DailyCallLimiter.isAvailable2Call(prefs, "daily_sl_sticker_show_count_1", serverConfiguration.stickerDailyMax1
                            ) && (System.currentTimeMillis() - prefs.getLong("sl_sticker_clicked_last_millis", 0)) / 60000 > serverConfiguration.stickerGapMin1) {
                        shouldShow_sticker = true;
                        lastMilliKey = "sl_sticker_clicked_last_millis";
                        showCountKey = "daily_sl_sticker_show_count_1";
                    }
                } else {
                    if ( PreferenceHelper.DailyCallLimiter.isAvailable2Call(prefs, "daily_sl_sticker_show_count_2", serverConfiguration.stickerDailyMax2
                            ) && (System.currentTimeMillis() - prefs.getLong("sl_sticker_show_last_millis", 0)) / 60000 > serverConfiguration.stickerGapMin2) {
                        shouldShow_sticker = true;
                        lastMilliKey = "sl_sticker_show_last_millis";
                        showCountKey = "daily_sl_sticker_show_count_2";
                    }
                }
            }
            Log.d("qcdebug", "sureStart: "+shouldShow_sticker);
            // The chosen key names go to the activity as extras, so it receives the keys of the
            // branch that allowed this launch.
            if(shouldShow_sticker){
                mIntent = new Intent();
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setClass(context, QuickChargingActivity.class);
                mIntent.putExtra("tag", tag);
                mIntent.putExtra("type", QuickChargingActivity.ShowType.STICKER_RECOMMEND.code);
                mIntent.putExtra("lastMilliKey", lastMilliKey);
                mIntent.putExtra("showCountKey", showCountKey);
                context.startActivity(mIntent);
            }
        }else if(serverConfiguration.defaultPageType== QuickChargingActivity.ShowType.FUNCTION_PANEL.code){
            // The function panel has no schedule or daily limit here, only the callers' timing
            // checks.
            prefs.edit().putLong(functionLastShowKey, System.currentTimeMillis()).apply();
            mIntent = new Intent();
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setClass(context, QuickChargingActivity.class);
            mIntent.putExtra("tag", tag);
            mIntent.putExtra("type", QuickChargingActivity.ShowType.FUNCTION_PANEL.code);
            context.startActivity(mIntent);

        }
    }

    /**
     * Compares raw milliseconds to 2500, so it returns true more than 2.5 s after the last panel
     * launch. A missing key reads as -1, which makes the difference huge, so a first launch
     * passes.
     */
    public boolean isFunctionLongerThanSmallestGap() {
        long last_show = prefs.getLong(functionLastShowKey, -1);
        Log.d("qcdebug", "QuickExit(Min):" + (System.currentTimeMillis() - last_show) / 60000);
        return System.currentTimeMillis() - last_show > 2500.0f;
    }

    /**
     * Same 2500 ms rule as the function check, but applied to the sticker timestamp.
     */
    public boolean isStickerLongerThanSmallestGap() {
        long last_show = prefs.getLong(stickerLastShowKey, -1);
        Log.d("qcdebug", "QuickExit(Min):" + (System.currentTimeMillis() - last_show) / 60000);
        return System.currentTimeMillis() - last_show > 2500.0f;
    }


    /**
     * Any exception from registerReceiver is swallowed, so a failed registration leaves the
     * monitor silently inactive.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        intentFilter.addAction("com.samsung.cover.OPEN");
        intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");

        intentFilter.addAction("com.huawei.android.cover.STATE");
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        // Maximum priority puts this receiver first among ordered receivers of these actions.
        intentFilter.setPriority(Integer.MAX_VALUE);
        try{
            context.registerReceiver(screenReceiver, intentFilter);
        }catch (Exception e){
        }

    }

    /**
     * Unregisters through the service, so it pairs with a register() call made with that same
     * service. The call listener is stopped before the receiver is removed.
     */
    public void unregister() {
        instance=null;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        try {
            service.unregisterReceiver(screenReceiver);
        }catch (Exception e){//有可能处于注销状态
            e.printStackTrace();
        }
    }

    /**
     * Tracks the telephony call state into the calling flag.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                // A ringing call also broadcasts the finish action so an open charging page
                // closes.
                case TelephonyManager.CALL_STATE_RINGING:
                    calling = true;
                    service.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    calling =true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    calling =false;
                    break;
            }

        }
    };
}
