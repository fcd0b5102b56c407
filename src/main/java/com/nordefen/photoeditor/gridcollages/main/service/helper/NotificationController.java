/*
 * Keeps one ongoing toolbar notification for the photo service, built from a custom layout whose
 * main area, gallery and camera buttons open activities directly. It also adds a vault action that
 * is sent as a broadcast limited to this app and handled by this class's own receiver. Showing
 * always goes through message 1 on the handler, delayed 500 ms, and depends on the remote
 * "notification" preference, which notificationSwitcher writes before it schedules a show or
 * cancels. Posting and cancelling share id 10002, so each repost replaces the previous
 * notification. initInstance holds one static controller and rebuilds it when the service changes;
 * setLanguage switches the service's resource locale between English and Chinese.
 */
package com.nordefen.photoeditor.gridcollages.main.service.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.VaultActivity;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;

import java.lang.reflect.Method;
import java.util.Locale;

public class NotificationController {

    private MagicPhotoService service;
    private static NotificationController instance = null;

    /**
     * Passed to setWhen and never reassigned in this class, so the notification's timestamp stays
     * at zero.
     */
    private long notificationTime = 0L;

    /**
     * Only the latest service passed to initInstance is kept; a call with the same service returns
     * this instance, and a call with a different service replaces it.
     */
    private NotificationController(MagicPhotoService service){
        this.service = service;
        // Field initializers run before this body, so the handler already exists here; the first
        // post happens 500 ms later on the handler's thread, not inside the constructor.
        handler.sendEmptyMessageDelayed(1, 500L);
    }

    private void postNotification() {
		Notification notification;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
		builder.setOngoing(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setWhen(notificationTime);

        // The whole notification body is this custom layout, attached below with setContent, and
        // each clickable region in it gets its own PendingIntent.
        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.notification_bar);
        contentView.setImageViewResource(R.id.imageView, R.drawable.app_logo);
        contentView.setTextViewText(R.id.camera_name, service.getString(R.string.notifi_camera));
        contentView.setTextViewText(R.id.gallery_name, service.getString(R.string.gallery_text));

        // The main area relaunches the launcher entry class taken from Shortcuts with a
        // MAIN/LAUNCHER intent, marked with from=toolbar.
        Intent onClick = new Intent(service, Shortcuts.mainActivityClass);
        onClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onClick.setAction(Intent.ACTION_MAIN);
        onClick.addCategory(Intent.CATEGORY_LAUNCHER);
        onClick.putExtra("from", "toolbar");
        // All three activity PendingIntents use request code 1 with FLAG_UPDATE_CURRENT. They stay
        // distinct because their intents name different components, and updating replaces the
        // extras of any earlier matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 1, onClick, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.liner_main, pendingIntent);

        Intent clickGalleryIntent = new Intent(service, GalleryMainActivity.class);
        clickGalleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickGalleryIntent.putExtra("gallery_from", "gallery_notification");
        PendingIntent pendingIntent_gallery = PendingIntent.getActivity(service, 1, clickGalleryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.liner_function_gallery, pendingIntent_gallery);

        Intent clickCameraIntent = new Intent(service, CameraActivity.class);
        clickCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickCameraIntent.putExtra("from", "toolbar");
        PendingIntent pendingIntent_camera = PendingIntent.getActivity(service, 1, clickCameraIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.liner_function, pendingIntent_camera);

        // The vault goes through the receiver below, which starts VaultActivity.
        Intent clickVaultIntent = new Intent("notification_launch_vault");
        // setPackage keeps the broadcast inside this app, where the receiver set up in register
        // picks it up; if that receiver is not registered, tapping the action starts nothing.
        clickVaultIntent.setPackage(service.getPackageName());
        PendingIntent pendingIntent_vault = PendingIntent.getBroadcast(service, 1, clickVaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(0, service.getString(R.string.title_privacy_gallery), pendingIntent_vault);

        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.status_icon);
        notification = builder.build();
        // Replaces the builder's flags with ongoing plus no-clear, so the user cannot swipe the
        // notification away; the priority is also set directly on the built object.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.priority = Notification.PRIORITY_MAX;

		NotificationManager mNM = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Must match the id in cancelNotification; reposting with it replaces the shown
		// notification rather than adding another.
		mNM.notify(10002, notification);
	}

    // Message 1 (re)shows the toolbar notification.
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates the controller,
        // so that thread must have one, and messages are handled there. Only what == 1 has an
        // effect.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showNotification();
            }
        }
    };

    private void applyLocale(Locale locale) {
        // Sets the locale on the service's live Configuration and pushes it back with
        // updateConfiguration, so later getString calls on the service, including the notification
        // labels, resolve in the new language.
        Configuration configuration = service.getResources().getConfiguration();
        Resources resources = service.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }

    public void cancelNotification(){
        NotificationManager mNM = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as postNotification; cancelling when nothing is shown has no effect.
        mNM.cancel(10002);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch starts its activity from the service with NEW_TASK, because the service
            // is not an activity context, and then collapses the status bar shade. The camera and
            // gallery branches use the same flags and extras as the direct PendingIntents in
            // postNotification.
            String action = intent.getAction();
            if ("notification_launch_camera".equals(action)){
                Intent notifiCamera = new Intent(service, CameraActivity.class);
                notifiCamera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notifiCamera.putExtra("from", "toolbar");
                service.startActivity(notifiCamera);
                collapseStatusBar(service);
            } else if ("notification_launch_gallery".equals(action)) {
                Intent notifiGallery = new Intent(service, GalleryMainActivity.class);
                notifiGallery.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notifiGallery.putExtra("gallery_from", "gallery_notification");
                service.startActivity(notifiGallery);
                collapseStatusBar(service);
            } else if ("notification_launch_vault".equals(action)) {
                Intent notifiVault = new Intent(service, VaultActivity.class);
                notifiVault.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notifiVault.putExtra("vault_from", "vault_notification");
                service.startActivity(notifiVault);
                collapseStatusBar(service);
            }
        }

    };

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("notification_launch_camera");
        filter.addAction("notification_launch_gallery");
        filter.addAction("notification_launch_vault");
        // Registered on the service, which unregister also uses to remove it.
        service.registerReceiver(receiver, filter);
    }

    public void showNotification(){
        // A missing preference counts as enabled, so the notification shows until it is switched
        // off.
        boolean enable = PreferenceHelper.getRemoteSettingShared(service).getBoolean("notification",
                true);
        if (enable){
            try {
                // Exceptions from posting are printed and swallowed, so a failure never propagates
                // into the handler.
                postNotification();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            cancelNotification();
        }
    }

    public void notificationRefresh(){
        // Each call queues another message; several calls within the delay each repost, and each
        // repost replaces the same id.
        handler.sendEmptyMessageDelayed(1, 500L);
    }

    public void notificationSwitcher(boolean isOn){
        if (isOn){
            // commit writes synchronously, so the delayed showNotification reads true. When
            // switching off, the notification is cancelled at once, and any show message still
            // queued also cancels once it reads false.
            PreferenceHelper.getRemoteSettingShared(service).edit().putBoolean("notification",true).commit();
            handler.sendEmptyMessageDelayed(1, 500L);
        } else {
            PreferenceHelper.getRemoteSettingShared(service).edit().putBoolean("notification",false).commit();
            cancelNotification();
        }
    }

    public static NotificationController initInstance(MagicPhotoService service){
        // For a different service, the old controller's pending show message is removed so it
        // cannot post through the old service; the new controller's constructor then schedules its
        // own show.
        if (instance != null && instance.service == service) return instance;
        if (instance != null) instance.handler.removeMessages(1);
        instance = new NotificationController(service);
        return instance;
    }

    public void setLanguage(String language){
		try {
		// An exact "en" forces English and any value containing "zh", such as "zh_CN", forces
		// Chinese. Anything else keeps the current resource language if it is English or Chinese
		// and otherwise falls back to English, so "fr" on a German configuration ends as "en". The
		// chosen code is stored under lion_language, and a null language throws at equals and is
		// caught below.
		if (language.equals("en"))
		{
			applyLocale(Locale.ENGLISH);
			PreferenceHelper.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
		}
		else
		{
			if (language.contains("zh"))
			{
				applyLocale(Locale.CHINESE);
				PreferenceHelper.getRemoteSettingShared(service).edit().putString("lion_language", "zh").commit();
			}
			else
			{
				// Reads the language currently applied to the service's resources, which may come
				// from an earlier applyLocale.
				Locale tempLocale = service.getResources().getConfiguration().locale;

				if(tempLocale.getLanguage().equals("en"))
				{
					PreferenceHelper.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
					applyLocale(Locale.ENGLISH);
				}
				else if (tempLocale.getLanguage().contains("zh"))
				{
					PreferenceHelper.getRemoteSettingShared(service).edit().putString("lion_language", "zh").commit();
					applyLocale(Locale.CHINESE);
				}
				else
				{
					PreferenceHelper.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
					applyLocale(Locale.ENGLISH);
				}
			}
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    public void unregister() {
        try {
            // unregisterReceiver throws if the receiver is not registered; that is ignored so the
            // notification is still cancelled.
            service.unregisterReceiver(receiver);
        } catch (Exception e){
        }
        cancelNotification();
    }

    // The status bar service is a hidden API, so its collapse method is looked up by reflection.
    public static void collapseStatusBar(Context mContext) {
        try {
            Object statusBarManager = mContext.getSystemService("statusbar");
            Method collapse;

            // API 16 and below expose collapse(), and later versions expose collapsePanels(). Any
            // reflection failure is printed and ignored, and the activity has already been started
            // by then.
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

}
