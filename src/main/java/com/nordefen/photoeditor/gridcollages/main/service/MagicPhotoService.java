/*
 * Long-running service that watches the external image store for new pictures and keeps
 * preferences and helper monitors on behalf of bound clients. onCreate registers a ContentObserver
 * on MediaStore images and creates the notification, screen state, charging, lock screen and push
 * helpers; onDestroy unregisters them. When an image changes, the observer reads its row and
 * checks whether it was added within the last minute and is not excluded. If so, it shows a
 * floating shortcut for screenshots and a new photo notification for any other image. The
 * MagicPhotoService2 binder returned from onBind writes switches, counters and configuration into
 * the remote preferences and passes a few calls on to the helpers.
 */
package com.nordefen.photoeditor.gridcollages.main.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.activity.ToastActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.lockshow.quickcharge.ChargeMonitor;
import com.nordefen.photoeditor.gridcollages.lockshow.quickcharge.LockScreenMonitor;
import com.nordefen.photoeditor.gridcollages.main.service.helper.NotificationController;
import com.nordefen.photoeditor.gridcollages.main.service.helper.PushScheduler;
import com.nordefen.photoeditor.gridcollages.main.service.helper.ScreenStateWatcher;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.http.HttpUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.util.UriUtils;
import com.nordefen.photoeditor.gridcollages.view.FloatingShortcutView;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MagicPhotoService extends Service {
    /**
     * Set in onCreate. onBind only runs after onCreate, so binder methods that use it without a
     * null check see it assigned.
     */
    private NotificationController notificationHelper = null;

    /**
     * Reloaded from the stored remote configuration each time onStart runs.
     */
    public ServerConfiguration serverConfiguration;
    private ScreenStateWatcher screenMonitor = null;
    private PushScheduler filterNotifyMonitor = null;
    /**
     * Created while the service is constructed on the main thread, so it posts to the main looper.
     */
    Handler handler = new Handler();
    /**
     * Implementation of MagicPhotoService2 handed to clients; most methods write one key into the
     * remote setting or stat preferences. commit blocks until the write is done, while apply
     * returns at once and writes in the background.
     */
    private final MagicPhotoService2.Stub binder = new MagicPhotoService2.Stub() {
        @Override
        public boolean getTrickleIsFinish() throws RemoteException {
            return batteryState.getTrickleIsFinish();
        }

        @Override
        public void setChargingSwitcher(boolean isSwitchOpen) throws RemoteException {
            PreferenceHelper.getRemoteSettingShared(MagicPhotoService.this).edit().putBoolean("boost_charging", isSwitchOpen).commit();
        }

        @Override
        public void updateUnLockTime(int unlockType) throws RemoteException {
            // Stores the type before stamping the time. Both are kept only in memory and reset
            // when the service is recreated.
            updateLastunlockType(unlockType);
            updateLastUnlockTime();
        }

        @Override
        public void updateVideoThumbnail(String videoPath) throws RemoteException {

        }

        @Override
        public int getLastFilterNotifyDay() throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared(MagicPhotoService.this);
            return sp.getInt("last_show_filter_notification", 0);
        }

        @Override
        public void updateLastFilterNotifyDay(int value) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared(MagicPhotoService.this);
            sp.edit().putInt("last_show_filter_notification", value).commit();
        }

        @Override
        public void setenbaleshow(boolean isEnable) throws RemoteException {
            PreferenceHelper.getRemoteSettingShared(MagicPhotoService.this).edit().putBoolean("enbale_show", isEnable).commit();
        }

        @Override
        public void setFloatingViewSwitcher(boolean isOpen) throws RemoteException {
            PreferenceHelper.getRemoteSettingShared(MagicPhotoService.this).edit().putBoolean("glocal_floating_notice", isOpen).apply();
        }

        @Override
        public void setNotificationSwitcher( boolean isOpen ) throws RemoteException {
            notificationHelper.notificationSwitcher(isOpen);
        }

        @Override
        public void setFirstLaunchTime(long firstLaunchTime) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared( MagicPhotoService.this );
            sp.edit().putLong("first_launch_time", firstLaunchTime).commit();
        }

        @Override
        public int getIntShared(String key, int defValue) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared( MagicPhotoService.this );
            return sp.getInt(key, defValue);
        }

        // The second argument is stored as the value, not used as a default.
        @Override
        public void updateIntShared(String key, int defValue) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared( MagicPhotoService.this );
            sp.edit().putInt(key, defValue).apply();
        }

        @Override
        public void updateLongShared(String key, long defValue) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared( MagicPhotoService.this );
            sp.edit().putLong(key, defValue).apply();
        }


        @Override
        public void notificationRefresh() throws RemoteException {
            notificationHelper.notificationRefresh();
        }

        @Override
        public void updateServerConfiguration(String serverConfigurationStr) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteStatShared(MagicPhotoService.this);
            sp.edit().putString("server_configurations", serverConfigurationStr).commit();
        }

        @Override
        public void updateLanguage(String language) throws RemoteException {
            SharedPreferences sp = PreferenceHelper.getRemoteSettingShared(MagicPhotoService.this);
            sp.edit().putString("lion_language", language).commit();

            // The preference is written even when the helper is absent. The helper is only told to
            // change language and redraw its notification when it exists.
            if (null != notificationHelper) {
                notificationHelper.setLanguage(language);
                notificationHelper.notificationRefresh();
            }
        }

        @Override
        public void doSendRetriveEmail(String email,String token_url) throws RemoteException {
            LogUtil.logDebug("jdoe", "base: email-"+email);

            // An empty address is dropped, with no request and no result screen.
            if (!"".equals(email))
                sendRetrievePassword(email,token_url);

        }
    };

    /**
     * String forms of the MediaStore content roots. Changed URIs are compared against them by
     * prefix to pick the image or video branch.
     */
    private final String imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private final String videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();

    private final String[] imageProjection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };
    private final String[] videoProjection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * Newest rows first, so moveToFirst in the observer lands on the most recently added item when
     * a URI matches several rows.
     */
    private final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private final int maxRecentCount = 10;

    /**
     * Matched as substrings of the lowercased file path, so a folder name such as "Screenshots" is
     * enough for a match.
     */
    private static final String[] screenshotKeywords = new String[]
            {"screenshot", "screen_shot", "screen-shot", "screen shot",
                    "screencapture", "screen_capture", "screen-capture", "screen capture",
                    "screencap", "screen_cap", "screen-cap", "screen cap", "screenshots"};

    /**
     * Path of the last screenshot reported to analytics, so repeated change events for the same
     * file in a row log it once.
     */
    private String lastScreenshotPath = "";
    private ContentResolver contentResolver = null;

    /**
     * Shows the shortcut only when "glocal_floating_notice" is on, which is the default. A local
     * content URI is converted to a file URI when UriUtils.ifContentUriIntact accepts it;
     * otherwise the file path is used if there is one. If neither applies, the shortcut is still
     * shown, just with no image set. Any other URI is passed through unchanged.
     */
    private void showFloatingView( Uri uri, String imagePath ) {
        if( PreferenceHelper.getRemoteSettingShared(this).getBoolean( "glocal_floating_notice", true ) ){
            FloatingShortcutView shortcut = FloatingShortcutView.getInstance(R.drawable.app_logo);
            shortcut.show();
            if( UriUtils.isLocalContentUri( uri ) ){
                if( UriUtils.ifContentUriIntact( uri ) )
                    shortcut.setImageUri( FileUtils.contentUri2FileUri( MagicPhotoService.this, uri ) );
                else if( !TextUtils.isEmpty( imagePath ) )
                    shortcut.setImageUri( Uri.fromFile( new File( imagePath ) ) );
            }
            else
                shortcut.setImageUri( uri );
        }
    }

    /**
     * Treats a DATE_ADDED value in seconds as recent when it is less than 60 seconds from now, in
     * either direction. With now at 5,000 s, a stamp of 4,950 gives a gap of 50 and passes, while
     * 4,930 gives 70 and fails. A null or non-numeric value throws here, and the observer's catch
     * absorbs it.
     */
    private boolean isRecentTimestamp(String timestampInSec) {
        final long nowInSec = System.currentTimeMillis() / 1000;
        int timestamp = Integer.valueOf(timestampInSec);

        if (Math.abs(timestamp - nowInSec) < 60) {
            return true;
        }
        return false;
    }


    /**
     * An image counts as a screenshot when it fits within the real display size in either
     * orientation and its path contains one of the keywords. On a 1080 by 2400 display, a 2400 by
     * 1080 image passes through the swapped comparison. A 3000 by 4000 photo fails both, whatever
     * its name.
     */
    private boolean isScreenshotImage(String imagePath, int width, int height) {
        boolean isScreenshot = false;

        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);

        if (null == screen || ((width <= screen.widthPixels) && (height <= screen.heightPixels))
            || ((height <= screen.widthPixels) && (width <= screen.heightPixels))){
            if (!TextUtils.isEmpty(imagePath)){
                String path = imagePath.toLowerCase();
                for (String keyword : screenshotKeywords) {
                    if (path.contains(keyword)){
                        isScreenshot =  true;
                        break;
                    }
                }
            }
        }
        return isScreenshot;
    }

    /**
     * Created with a null handler, so onChange runs on the thread that delivers the change rather
     * than on the main thread.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, final Uri uri2) {
            if (uri2.toString().startsWith(imageContentUri)) {
                // Skips images in the app's own save directory, by URI here and by file path
                // below, so images it saves itself do not trigger a notification.
                if( uri2.toString().contains( FileSaver.getSaveDir( MagicPhotoService.this) ) )
                    return;
                Cursor cursor = null;
                try {
                    // Queries the changed URI itself with the image columns needed below.
                    cursor = contentResolver.query(uri2, imageProjection, null, null, sortOrder);
                    if (null != cursor && cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (null != path && path.contains(FileSaver.getSaveDir(MagicPhotoService.this)))
                            return;
                        String dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                        int colWidth = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                        int colHeight = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                        int width = cursor.getInt(colWidth);
                        int height = cursor.getInt(colHeight);

                        // Analytics is logged for any new screenshot path, even one too old to
                        // pass the recency check below.
                        if (!lastScreenshotPath.equals(path) && isScreenshotImage(path, width, height)) {
                            AppUtils2.logEvent( MagicPhotoService.this, "通知-有新截屏图片");
                            lastScreenshotPath = path;
                        }

                        // A change must pass both exclusion checks, on path and on display name,
                        // and have been added within the last minute before anything is shown.
                        // Screenshots go to the floating view and every other image to a
                        // notification.
                        if (!isExcludedPath(path) && !isExcludedPath(name) && isRecentTimestamp(dateTaken)) {
                            if (isScreenshotImage(path, width, height)) {
                                // Posted to the main thread because the floating view is UI work
                                // and this callback is not on the main thread.
                                handler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        showFloatingView(uri2, path);
                                    }
                                } );
                            } else {
                                Notifications.showNewPhotoNotification( MagicPhotoService.this, path, uri2 );
                            }
                            AppUtils2.logEvent( MagicPhotoService.this, "通知-满足新图条件");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block also runs on the early return for the save directory, so
                    // the cursor is closed on every path.
                    if (null != cursor)
                        cursor.close();
                }
            } else if (uri2.toString().startsWith((videoContentUri))) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(uri2, videoProjection, null, null, sortOrder);
                    if (null != cursor && cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            super.onChange(selfChange, uri2);
        }
    };

    /**
     * Starts the request on a new thread and returns false at once; the real outcome reaches the
     * user through ToastActivity. Success means status code 0 or a message equal to "success" in
     * any letter case. A null response still opens ToastActivity with false and an empty debug
     * string. An exception, such as a missing "status" object, ends the thread without showing
     * anything.
     */
    private boolean sendRetrievePassword(final String email,final String unique_token_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://api.service.example/api.php";
                    Map<String, Object> urlParams = buildRetrievePasswordParams(email,unique_token_id);
                    boolean sucess=false;
                    String result = "";
                    JSONObject response = HttpUtils.doPost(url, urlParams);
                    LogUtil.logDebug("jdoe","email: "+(response==null));
                    if (response != null) {
                        JSONObject requestJson=response.getJSONObject("status");
                        result=requestJson.toString();
                        LogUtil.logDebug("jdoe", "debugStr:" + result);
                        int code=requestJson.getInt("code");
                        String msg=requestJson.getString("msg").toLowerCase();
                        LogUtil.logDebug("jdoe", "AAAA:"+(code==0)+"; "+("success".equals(msg)));
                        sucess=((code == 0) || ("success".equals(msg)));
                        LogUtil.logDebug("jdoe", "requestJson: "+ requestJson.toString());
                    }

                    Intent intent = new Intent(MagicPhotoService.this, ToastActivity.class);
                    intent.putExtra("email_result", sucess);
                    intent.putExtra("debug_msg", result);
                    // NEW_TASK is required to start an activity from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return false;
    }

    /**
     * Form fields for the retrieve request. The token is passed through AppUtils2.encrypt and sent
     * in the "password" field with password_type 1.
     */
    private Map<String, Object> buildRetrievePasswordParams(String email,String unique_token_id) {
        Map<String, Object> urlParams = new HashMap<>();

        urlParams.put("action", "retrive_password");
        urlParams.put("email",email);
        urlParams.put("password", AppUtils2.encrypt(unique_token_id));
        urlParams.put("password_type", 1);

        return urlParams;
    }
    /**
     * True when a non-empty path contains the marker "bCcTAG_". Null or empty paths are never
     * excluded.
     */
    private boolean isExcludedPath(String path) {
        if (!TextUtils.isEmpty(path) && (path.contains("bCcTAG_") || path.contains("bCcTAG_"))) {
            return true;
        }
        return false;
    }

    /**
     * Kept only in memory and updated through the binder's updateUnLockTime. Zero means no unlock
     * has been recorded since the service was created.
     */
    private long lastUnlockTime=0;
    private int lastUnlockType=0;
    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    public int getLastUnlockType() {
        return lastUnlockType;
    }


    private LockScreenMonitor lockScreenMonitor = null;
    /**
     * Assigned in onCreate. isCharging and the binder's getTrickleIsFinish read it, so they rely
     * on onCreate having run.
     */
    private ChargeMonitor batteryState = null;

    public boolean isCharging() {
        return batteryState.isCharging();
    }

    public MagicPhotoService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the observer is registered because onChange queries through this field.
        contentResolver = this.getContentResolver();

        // notifyForDescendants is true, so changes reported on child URIs such as a single image
        // row also reach the observer.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        // Each helper is created through initInstance and then registered, and onDestroy
        // unregisters the same set. A new helper must be added in both places.
        notificationHelper = NotificationController.initInstance(this);
        notificationHelper.register(this);
        screenMonitor = ScreenStateWatcher.initInstance(this);
        screenMonitor.register(this);

        batteryState = ChargeMonitor.initInstance( this );
        batteryState.register( this );

        lockScreenMonitor = LockScreenMonitor.initInstance(this);
        lockScreenMonitor.register(this);


        filterNotifyMonitor = PushScheduler.initInstance( this );
        filterNotifyMonitor.register( this );

        // Guards against starting a second analytics session while one is already active.
        if (!FlurryAgent.isSessionActive())
            FlurryAgent.onStartSession(this);
    }

    @Override
    public void onDestroy() {
        // The null checks let teardown run even if onCreate stopped before assigning every field.
        if(null != contentResolver && null != contentObserver){
            contentResolver.unregisterContentObserver(contentObserver);
        }
        if(null != notificationHelper)
            notificationHelper.unregister();

        if(null != screenMonitor)
            screenMonitor.unregister();

        if( null != batteryState )
            batteryState.unregister();

        if(null != lockScreenMonitor)
            lockScreenMonitor.unregister();

        if( null != filterNotifyMonitor )
            filterNotifyMonitor.unregister();

        if (FlurryAgent.isSessionActive())
            FlurryAgent.onEndSession(this);

        super.onDestroy();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart( intent, startId );
        // Promotes the service to the foreground with a basic notification each time it is
        // started.
        startForeground(0, new Notification(R.drawable.app_logo, "Foreground Service Started.", System.currentTimeMillis()));

        // Refreshes the cached configuration on every start command, not only the first.
        serverConfiguration=CommonUtils.getRemoteServerConfiguration(this);
    }

    public void updateLastUnlockTime() {
        // Wall-clock milliseconds, so the value jumps if the device clock is changed.
        lastUnlockTime=System.currentTimeMillis();
    }

    public void updateLastunlockType(int type) {
        this.lastUnlockType=type;
    }
}
