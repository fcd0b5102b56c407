/*
 * Sends daily push notifications at set times while the service keeps a minute-tick receiver
 * registered. On each ACTION_TIME_TICK the current time is formatted as HH:mm and compared with
 * 09:00, 11:40, 16:30 and 21:00; a match shows one Notifications message by index and logs a
 * "pushNotify" event through AppUtils2. The 09:00 and 16:30 slots alternate between two messages
 * using stored flags. The 11:40 and 16:30 slots are skipped when IsToday finds that the stored
 * TODAY_LOGIN day is today. initInstance hands out one shared scheduler, and unregister clears it
 * so that a later initInstance builds a fresh one.
 */
package com.nordefen.photoeditor.gridcollages.main.service.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PushScheduler {

    private MagicPhotoService service;
    private static PushScheduler instance = null;

    public PushScheduler(MagicPhotoService service) {
        this.service = service;
    }

    /**
     * Parses day as yyyy-MM-dd in the default time zone and compares its calendar year and day of
     * year with now, so the time of day is ignored. A day exactly one year earlier has the same
     * day of year but fails the year check. A malformed string throws ParseException, which the
     * callers catch before sending anyway.
     */
    public static boolean IsToday(String day) throws ParseException {
        Log.d("janedoe","上一次登录app日期："+day);
        boolean flag = false;
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));

        if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);
            if (diffDay == 0) {
                flag = true;
            }
        }
        return flag;
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Time ticks arrive once per minute and only reach receivers registered at runtime. A
            // slot fires only when a tick lands inside that exact minute, so a tick missed during
            // it skips the slot for that day.
            if (Intent.ACTION_TIME_TICK.equals(action)){
                //每分钟执行一次坚挺当前时间
                SimpleDateFormat date = new SimpleDateFormat("HH:mm");
                String currentTime = date.format(System.currentTimeMillis());
                if ("09:00".equals(currentTime)){
                    Map<String,String> map = new HashMap<String, String>();
                    //每天早上9点发送一条通知
                    int one = PreferenceHelper.getLocalVarShared(context).getInt("switch_push_notify_am_9", 0);
                    // Flag 0 shows message 0 and stores 1, and flag 1 shows message 1 and stores
                    // 0, so consecutive days alternate between 0, 1 and 0 again. apply writes
                    // asynchronously.
                    if(one == 0){
                        Notifications.showPushNotification(context,0);
                        PreferenceHelper.getLocalVarShared(context).edit().putInt("switch_push_notify_am_9",1).apply();
                        map.put("pushNotify","a new day show");
                    }else{
                        Notifications.showPushNotification(context,1);
                        PreferenceHelper.getLocalVarShared(context).edit().putInt("switch_push_notify_am_9",0).apply();
                        map.put("pushNotify","Give yourself show");
                    }
                    // A non-null result from logEvent counts as success; the result is used only
                    // in the log line.
                    boolean logIsSuccess = AppUtils2.logEvent(context,"v2-通知",map) != null;
                    Log.i("janedoe","推送早上9点通知--->"+logIsSuccess);
                }else if("11:40".equals(currentTime)){
                    //如果当天登录过app 就不推送
                    try {
                        // The default applies only when no login day has been stored. Returning
                        // here skips both the notification and the event.
                        if(IsToday(PreferenceHelper.getLocalVarShared(context).getString("TODAY_LOGIN","2018-01-10")))return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Notifications.showPushNotification(context,2);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("pushNotify","you look amazing show");
                    boolean logIsSuccess = AppUtils2.logEvent(context,"v2-通知",map) != null;
                    Log.i("janedoe","推送早上11:40通知--->"+logIsSuccess);
                }else if("16:30".equals(currentTime)){
                    //如果当天登录过app 就不推送
                    try {
                        if(IsToday(PreferenceHelper.getLocalVarShared(context).getString("TODAY_LOGIN","2018-01-10")))return;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Map<String,String> map = new HashMap<String, String>();
                    //下午4:30
                    int one = PreferenceHelper.getLocalVarShared(context).getInt("switch_push_notify_pm_4_30", 0);
                    if(one == 0){
                        Notifications.showPushNotification(context,3);
                        PreferenceHelper.getLocalVarShared(context).edit().putInt("switch_push_notify_pm_4_30",1).apply();
                        map.put("pushNotify","If you're sad show");
                    }else{
                        Notifications.showPushNotification(context,4);
                        PreferenceHelper.getLocalVarShared(context).edit().putInt("switch_push_notify_pm_4_30",0).apply();
                        map.put("pushNotify","A man without show");
                    }
                    boolean logIsSuccess = AppUtils2.logEvent(context,"v2-通知",map) != null;
                    Log.i("janedoe","推送下午4:30通知--->"+logIsSuccess);
                }else if("21:00".equals(currentTime)){
                    //晚上9 点 推送
                    Notifications.showPushNotification(context,5);
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("pushNotify","Start writing show");
                    boolean logIsSuccess = AppUtils2.logEvent(context,"v2-通知",map) != null;
                    Log.i("janedoe","推送晚上9点通知--->"+logIsSuccess);
                }

            }
        }
    };



    public void register(Context context) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on the service; unregister removes it through the same service.
        service.registerReceiver(timeTickReceiver, filter);
    }

    public void unregister() {
        // Cleared first, so the next initInstance builds a new scheduler even when
        // unregisterReceiver throws because the receiver was not registered, which is ignored.
        instance = null;
        try {
            service.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
        }
    }

    public static PushScheduler initInstance(MagicPhotoService service) {
        // An existing instance is returned even when a different service is passed, and it keeps
        // its original service.
        if (instance != null)
            return instance;
        instance = new PushScheduler(service);
        return instance;
    }

}
