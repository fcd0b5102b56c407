/*
 * Relays settings to MagicPhotoService, which it binds in onCreate and reaches through the
 * MagicPhotoService2 interface. Once the connection is up, onServiceConnected replays the
 * language, the saved server configuration and the first launch time from local preferences. This
 * brings the remote side's preferences up to date. Later changes arrive in two ways: as EventBus
 * events posted elsewhere in the app, or as calls on LocalBinder by clients bound to this service.
 * Every forwarding path checks remoteService for null first, so anything sent before the
 * connection exists or after it drops is ignored rather than queued.
 */
package com.nordefen.photoeditor.gridcollages.main.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.config.model.DayCountConfig;
import com.nordefen.photoeditor.gridcollages.lockshow.config.model.ServerConfig;
import com.nordefen.photoeditor.gridcollages.lockshow.config.model.SwitchConfig;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalService extends Service {
    /**
     * Proxy to the bound MagicPhotoService. It is null until onServiceConnected runs and again
     * after onServiceDisconnected, which is why every caller checks it.
     */
    private MagicPhotoService2 remoteService;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            remoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder in the generated proxy. The calls below cross the
            // binder and may throw RemoteException.
            remoteService = MagicPhotoService2.Stub.asInterface(service);
            if (remoteService != null) {
                try {
                    String language = resolveLanguage();

                    remoteService.updateLanguage(language);
                }catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Each replay step sits in its own try block, so a failure in one still lets the next
            // run.
            SharedPreferences shared = PreferenceHelper.getLocalStatShared(LocalService.this);
            try {
                if (shared.contains("server_configurations")) {
                    String scStr = shared.getString("server_configurations", "");
                    // An empty string is treated like no saved configuration and is not forwarded.
                    if(!"".equals(scStr) && remoteService!=null)
                        remoteService.updateServerConfiguration(scStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (remoteService != null && shared.contains("first_launch_time")){
                    Long firstLaunchTime=shared.getLong("first_launch_time", 0L);
                    // Zero is the read default, so a stored zero cannot be told apart from a
                    // missing value and is skipped.
                    if (firstLaunchTime!= 0L){
                        remoteService.setFirstLaunchTime(firstLaunchTime);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the user's language to one of two tags: anything containing "zh" gives "zh-TW",
     * everything else gives "en". A stored "lion_language" value wins. When none is stored, the
     * device locale decides and the short code ("zh" or "en") is written back, so later calls take
     * the first branch. For example, a default locale of zh_CN yields language "zh", stores "zh"
     * and returns "zh-TW".
     */
    private String resolveLanguage() {
        SharedPreferences shared = PreferenceHelper.getLocalSettingShared(this);
        String language;
        if (shared.contains("lion_language")) {
            String light_language = shared.getString("lion_language", "DEFAULT");
            language = light_language.contains("zh")? "zh-TW": "en";
        }
        else {
            String locale_language = new Locale(Locale.getDefault().getLanguage()).getLanguage();
            if (locale_language.contains("zh")) {
                shared.edit().putString("lion_language", "zh").commit();
                language = "zh-TW";
            }
            else {
                shared.edit().putString("lion_language", "en").commit();
                language = "en";
            }
        }
        return language;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh LocalBinder, and all instances act on the same remoteService
        // field of this service.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates MagicPhotoService if it is not already running. The proxy
        // arrives later through connection, not here.
        Intent intent = new Intent(this, MagicPhotoService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if( !EventBus.getDefault().isRegistered( this ) ){
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onDestroy() {
        if( EventBus.getDefault().isRegistered( this ) ){
            EventBus.getDefault().unregister( this );
        }
        super.onDestroy();
    }

    /**
     * ASYNC mode runs each handler on a background thread, so the binder calls do not block the
     * thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync( SwitchConfig switchConfig ){
        try{
            if(remoteService!=null)
                remoteService.setChargingSwitcher(switchConfig.isSwitchOpen());
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync( ServerConfig serverConfig ){
        try {
            if(remoteService!=null)
                remoteService.updateServerConfiguration(serverConfig.getServerConfigurationStr());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync( DayCountConfig dayCountConfig ){
        try {
            if( remoteService != null ){
                remoteService.updateLastFilterNotifyDay( dayCountConfig.getDayCount() );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handed to clients through onBind. Each method forwards one switch or value to the remote
     * service and drops it silently when the connection is not up.
     */
    public class LocalBinder extends Binder {
        public void enbalescreenshow(boolean enble) {
            try {
                if(remoteService!=null)
                    remoteService.setenbaleshow(enble);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void floatingViewSwitcher( boolean isOpen ){
            try {
                if(remoteService!=null)
                    remoteService.setFloatingViewSwitcher(isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void updateLanguage(String lang){
            try {
                if(remoteService!=null)
                    remoteService.updateLanguage(lang);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void notificationSwitcher(boolean isOpen){
            try {
                if(remoteService!=null)
                    remoteService.setNotificationSwitcher(isOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
