/*
 * Runs the in-app camera screen: it checks storage and camera permissions, starts the filter SDK
 * with filter names from cached or downloaded market data, records the real screen size, and swaps
 * camera, result and recent-album fragments in one container by hiding and showing them. Startup
 * follows one of two paths: onCreate calls initCamera directly, or it first goes through the
 * permission activity and calls initCamera in onActivityResult. Intent extras ("from",
 * notification tags, beauty_type) drive analytics, a possible delayed hand-off to the system
 * capture app in onStart, and the back navigation. EventBus registration made in initCamera is
 * undone in onDestroy.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.fragment.CameraFragment;
import com.nordefen.photoeditor.gridcollages.camera.fragment.CameraResultFragment;
import com.nordefen.photoeditor.gridcollages.camera.fragment.RecentTakenFragment;
import com.nordefen.photoeditor.gridcollages.camera.render.ScreenSize;
import com.nordefen.photoeditor.gridcollages.common.ads2.MarketDataLoader;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.RuntimePermissionActivity;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategory;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryList;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.analytics.FlurryLogger;
import com.nordefen.photoeditor.gridcollages.common.utils.http.ResultCallback;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.Notifications;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.view.alert.AlertToast;
import com.flurry.android.FlurryAgent;
import com.fentedex.cfilter.FilterSdk;
import com.fentedex.cfilter.camera.CameraHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraActivity extends BaseActivity implements CameraFragment.RecentClickListener, RecentTakenFragment.RecentTakenListener,
        CameraResultFragment.ResultListener {
    /**
     * The camera fragment is replaced by a new instance in showNewCameraFragment and created
     * lazily by the two back-to-camera callbacks; onKeyDown uses whichever of these three
     * fragments is visible to route the back key.
     */
    private CameraFragment cameraFragment;
    private CameraResultFragment cameraResultFragment;
    private RecentTakenFragment albumFragment;
    private ServerConfiguration localServerConfig;
    /**
     * Category key passed to the market loader when filter data has to be fetched rather than read
     * from the cache.
     */
    private String marketCategory = "market_category";
    /**
     * When check() returns false, initCamera loads market data so the filter SDK gets initialized.
     */
    private final FilterSdk.Flag filterManager = new FilterSdk.Flag();
    /**
     * Holds the delayed system-camera launch posted in onStart; onStop removes all its callbacks
     * so a pending launch never fires after the activity has stopped.
     */
    private final Handler cameraLaunchHandler = new Handler();

    /**
     * Read again from the launch intent's "from" extra on every onStart; onBackPressed and
     * onResume depend on it.
     */
    public String fromSource;

    public boolean userOperated = false;
    public boolean restartedFromShortcut = false;
    /**
     * Keeps notification analytics from repeating on each onStart for the same intent; onNewIntent
     * resets it.
     */
    private boolean notificationHandled = false;

    /**
     * Filled from beauty_type extras in onNewIntent; -1 means no sticker id was supplied.
     */
    public int stickerId = -1;
    public String filterApplyType = null;
    public String beautyType = null;


    /**
     * Flattens the typeCode of every filter in every category, in category order, keeping
     * duplicates; a null list, null categories or null filter lists add nothing, so the result can
     * be empty but is never null. Example: categories with filters [A, B] and [C] give [A, B, C].
     */
    private List<String> getFilterNames(FilterCategoryList dataList) {
        List<FilterCategoryDetail> filters = new ArrayList<>();
        List<String> filterNames = new ArrayList<>();
        if (dataList != null && dataList.categories != null) {
            for (FilterCategory category : dataList.categories) {
                if (category.filters != null) {
                    filters.addAll(category.filters);

                    for (FilterCategoryDetail filterDetails : category.filters) {
                        filterNames.add(filterDetails.typeCode);
                    }
                }
            }
        }
        return filterNames;
    }

    /**
     * A fragment that is not yet added is added and hidden in one transaction and then shown in a
     * second, so first-time and repeat calls end the same way. Other fragments are not hidden
     * here; callers hide them first. commitAllowingStateLoss lets this run after state is saved
     * without throwing, though the change can then be lost on restore.
     */
    private void showFragment(Fragment fragment) {
        if (!fragment.isAdded()) {
            getFragmentManager().beginTransaction().add(R.id.fragment_containter, fragment).hide(fragment).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    /**
     * Matches the "from" extra against five notification tags. Each match cancels the camera push
     * notification and logs an event with its own label; tags 2 to 5 also save the last-is-beauty
     * preference as true. A null or unknown value leaves the flag unset, so a later call can still
     * match.
     */
    private void handleNotificationIntent(Intent intent) {
        if (notificationHandled) {
            return;
        }

        String from = intent.getStringExtra("from");

        if ("open_camera_from_notification1".equals(from)) {
            Notifications.cancelPushCameraNotification(this);

            HashMap<String,String> pushNotify= new HashMap<>();
            pushNotify.put("pushNotify", "a new day click");
            Log.i("jdoe", "点击了早上9点通知--->" + AppUtils2.logEvent(this, "v2-通知", pushNotify));

            notificationHandled = true;
        }else if ("open_camera_from_notification2".equals(from)) {
            Notifications.cancelPushCameraNotification(this);

            PreferenceHelper.saveLastIsBeauty(this, true);

            HashMap<String,String> pushNotify= new HashMap<>();
            pushNotify.put("pushNotify", "Give yourself click");
            Log.i("jdoe", "点击了早上9点通知--->" + AppUtils2.logEvent(this, "v2-通知", pushNotify));
            notificationHandled = true;
        }else if ("open_camera_from_notification3".equals(from)) {
            Notifications.cancelPushCameraNotification(this);

            PreferenceHelper.saveLastIsBeauty(this, true);

            HashMap<String,String> pushNotify= new HashMap<>();
            pushNotify.put("pushNotify", "you look amazing click");
            Log.i("jdoe", "点击了早上11:40通知--->" + AppUtils2.logEvent(this, "v2-通知", pushNotify));
            notificationHandled = true;
        }else if ("open_camera_from_notification4".equals(from)) {
            Notifications.cancelPushCameraNotification(this);

            PreferenceHelper.saveLastIsBeauty(this, true);

            HashMap<String,String> pushNotify= new HashMap<>();
            pushNotify.put("pushNotify", "If you're sad click");
            Log.i("jdoe", "点击了下午4:30通知--->" + AppUtils2.logEvent(this, "v2-通知", pushNotify));
            notificationHandled = true;
        }else if ("open_camera_from_notification5".equals(from)) {
            Notifications.cancelPushCameraNotification(this);

            PreferenceHelper.saveLastIsBeauty(this, true);

            HashMap<String,String> pushNotify= new HashMap<>();
            pushNotify.put("pushNotify", "A man without click");
            Log.i("jdoe", "点击了下午4:30通知--->" + AppUtils2.logEvent(this, "v2-通知", pushNotify));
            notificationHandled = true;
        }
    }

    /**
     * Screen metrics are stored before the camera fragment is created. The isRegistered guard
     * matters because EventBus throws if the same subscriber is registered twice.
     */
    private void initCamera() {
        localServerConfig = CommonUtils.getLocalServerConfiguration(this);
        if (!filterManager.check()) {
            initFilterMarketData();
        }
        initScreenMetrics();

        showNewCameraFragment();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each call removes any fragments already in the container, including ones restored from
     * saved state, then creates and shows a new camera fragment. Only the first ClipData item's
     * URI is passed on; any further items are ignored.
     */
    private void showNewCameraFragment() {
        Fragment existing;
        while ((existing = getFragmentManager().findFragmentById(R.id.fragment_containter)) != null) {
            getFragmentManager().beginTransaction().remove(existing).commitAllowingStateLoss();
            // Runs the removal at once so the next findFragmentById no longer sees this fragment;
            // without it the loop would find the same fragment again and never end.
            getFragmentManager().executePendingTransactions();
        }
        cameraFragment = new CameraFragment();
        showFragment(cameraFragment);
        Intent intent = getIntent();
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null)
            cameraFragment.photoUri = item.getUri();
        }
    }

    /**
     * Request code 1020 is the one onActivityResult checks to continue or abort startup.
     */
    private void requestPermissions() {
        RuntimePermissionActivity.startActivity(this, 1020, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /**
     * getRealMetrics reports the full display including system-bar areas, and the size goes into
     * static ScreenSize fields that any code can read.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        ScreenSize.width = metrics.widthPixels;
        ScreenSize.height = metrics.heightPixels;
    }

    /**
     * Tests only the camera permission, which is all the system-camera hand-off in onStart needs.
     */
    public boolean checkCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission
                .CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when all three permissions that requestPermissions asks for are granted.
     */
    public boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
                (this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission
                        .CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Resolves the intent to its default activity; when no default app is set, Android resolves to
     * its chooser in the "android" package, so the result is false exactly when a chooser would
     * appear. An analytics event is logged when the default turns out to be this camera activity.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        String preferredApplication = "android";
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.e("test---->", "getDefaultActivity info = " + info + ";\n name = " + info.activityInfo.name + ";\n pkgName = " + info
                .activityInfo.packageName);
        if ("com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity".equals(info.activityInfo.name) &&
                "com.example.photoedit".equals(info.activityInfo.packageName)) {
            AppUtils2.logEvent(this, "设定系统默认相机");
        }
        return !preferredApplication.equals(info.activityInfo.packageName);
    }

    /**
     * Cached JSON is reused only when it is non-empty and the server and current version strings
     * match. Example: server "5" and current "4" trigger a fetch, and so does an empty cache even
     * when both versions default to "0". On failure the loader result is only logged and the SDK
     * stays uninitialized.
     */
    public void initFilterMarketData() {
        final MarketDataLoader dataLoader = new MarketDataLoader(this);
        SharedPreferences localStatShared = PreferenceHelper.getLocalStatShared(this);
        String marketData = localStatShared.getString("filter_market_data", "");
        String serverVersion = localStatShared.getString("server_market_version", "0");
        String currentVersion = localStatShared.getString("current_filter_market_version", "0");

        if (!TextUtils.isEmpty(marketData) && serverVersion.equals(currentVersion)) {
            FilterSdk.Initialize(this, getFilterNames(dataLoader.getFilterMarketCategory(marketData)));
        } else {
            dataLoader.getFilterMarketCategory(marketCategory, new ResultCallback<FilterCategoryList>() {
                @Override
                public void onFailure(int i, String s) {
                    Log.d("asmith",
                            Shortcuts.mainActivityClass.getName() + "; " + "initFilterMarketData failed! (code:" + i + "\n message:" + s + ")");
                }

                @Override
                public void onSuccess(FilterCategoryList filterToneDataList) {
                    FilterSdk.Initialize(CameraActivity.this, getFilterNames(filterToneDataList));
                }
            });
        }
    }

    /**
     * For 1020 the result must carry requested_permission set to true, and checkPermission is
     * checked again because the user may still have refused some permissions; otherwise the
     * activity returns RESULT_CANCELED and finishes. Code 20 is consumed without action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean flag = false;
        switch (requestCode) {
            case 1020:
                if (data != null && data.hasExtra("requested_permission")
                        && data.getBooleanExtra("requested_permission", false) && checkPermission()) {
                    flag = true;
                    Log.d("jdoe", "CameraActivity页面动态权限申请成功！");
                    initCamera();
                }
                if (!flag) {
                    Log.d("jdoe", "CameraActivity页面动态权限申请失败！");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case 20:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Logs an event when the user leaves without acting. A first shortcut launch simply finishes;
     * in any other case, if this is the task's root activity, the main activity is started with
     * Splash false and CLEAR_TOP before finishing, so the user lands on the main screen rather
     * than leaving the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!userOperated) {
            AppUtils2.logEvent(this, "相机-无操作返回");
        }

        Log.d("asmith", "cameraBackPressed: " + restartedFromShortcut + " - " + fromSource);

        if (!restartedFromShortcut && "camera_shortcut".equals(fromSource)) {
            finish();
        } else {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, Shortcuts.mainActivityClass);
                intent.putExtra("Splash", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Re-applies the hidden-bar flags each time the system changes bar visibility, for example
        // after the user swipes the bars into view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(getWindow());
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera);


        // Without every permission, camera setup waits for the permission activity's result.
        if (!checkPermission()) {
            requestPermissions();
        } else {
            initCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the camera runs inside try so that a failure there does not skip the EventBus
        // unregister and the Glide memory clear below.
        try {
            CameraHelper.releaseCamera();
            cameraFragment = null;
            cameraResultFragment = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Glide.get(MagicPhotoApplication.getInstance()).clearMemory();
    }

    /**
     * Any posted event of this type finishes the activity, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.nordefen.photoeditor.gridcollages.camera.misc.CameraHelper cameraHelper) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the first visible fragment in the order camera, result, album; with
        // none visible it returns false so the system handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cameraFragment != null && cameraFragment.isVisible()) {
                cameraFragment.onBackPress();
            } else if (cameraResultFragment != null && cameraResultFragment.isVisible()) {
                cameraResultFragment.onBackPress();
            } else if (albumFragment != null && albumFragment.isVisible()) {
                albumFragment.onBackPress();
            } else {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Cleared so that notification extras in the new intent are counted even if an earlier
        // intent was already handled.
        notificationHandled = false;
        handleNotificationIntent(intent);
        // Only "sticker" and "filter" are recognized; a sticker takes its id (default -1) and a
        // filter takes its apply_type.
        if(intent.hasExtra("beauty_type")){
            if("sticker".equals(intent.getStringExtra("beauty_type"))){
                beautyType = "sticker";
                stickerId = intent.getIntExtra("use_sticker_id", -1);
            } else if("filter".equals(intent.getStringExtra("beauty_type"))){
                beautyType = "filter";
                filterApplyType = intent.getStringExtra("apply_type");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the home receiver is active only while the
        // screen is in the foreground.
        unregisterHomeReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraLaunchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRecentClick(Album album) {
        // A null or empty album leaves the camera fragment in view.
        if (album == null || album.getCount() < 1) {
            return;
        }

        LogUtil.d("asmith", "onRecentClick--");
        if (cameraFragment != null) {
            getFragmentManager().beginTransaction().hide(cameraFragment).commitAllowingStateLoss();
        }
        // The album fragment is created only on the first click and then reused.
        if (albumFragment == null) {
            albumFragment = RecentTakenFragment.newInstance(album);
            albumFragment.setActionListener(this);
        }
        AppUtils2.logEvent(this, "相机-相册");

        showFragment(albumFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "miss" stands in for an absent or empty source in the receiver's label.
        registerHomeReceiver(this, "相机V2", !TextUtils.isEmpty(fromSource) ? fromSource : "miss");
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The try covers only the analytics calls, so an exception while logging does not stop
            // the rest of onStart.
            fromSource = getIntent().getStringExtra("from");
            if (fromSource != null && fromSource.equals("toolbar")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("toolbar", "gocamera");
                FlurryAgent.logEvent("toolbar", params);
            }
            FlurryLogger.logEvent("camera - from", fromSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The hand-off applies only to toolbar or shortcut launches when the first-camera
        // preference is false and camera permission is granted.
        if (((fromSource != null && fromSource.equals("toolbar")) || "camera_shortcut".equals(fromSource)) && !PreferenceHelper
                .getIsFirstCamera(this)) {
            // judge camera permission
            boolean hasCameraPermission = checkCameraPermission();
            if (hasCameraPermission) {
                final Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mCameraIntent.putExtra("startDefaultCamera", "startDefaultCamera");
                mCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Launches only when a chooser would appear, showing a 5-second toast first and
                // starting the capture intent 500 ms later through cameraLaunchHandler.
                if (!hasPreferredApplication(CameraActivity.this, mCameraIntent)) {
                    AlertToast.create(this).setDuration(5 * 1000L).show();
                    cameraLaunchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(mCameraIntent);
                        }
                    }, 500);
                }
            }
        }

        // Notification handling runs on each start; the notificationHandled flag keeps it from
        // logging twice for the same intent.
        if (getIntent().hasExtra("from")) {
            handleNotificationIntent(getIntent());
        }
    }


    @Override
    public void recentBackToCamera() {
        // Hides the album and shows the existing camera fragment, creating one only if it was
        // never set or was cleared.
        if (albumFragment != null) {
            getFragmentManager().beginTransaction().hide(albumFragment).commitAllowingStateLoss();
        }
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        showFragment(cameraFragment);
    }

    @Override
    public void resultBackToCamera() {
        // Mirrors recentBackToCamera for the result fragment.
        if (cameraResultFragment != null) {
            getFragmentManager().beginTransaction().hide(cameraResultFragment).commitAllowingStateLoss();
        }
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        showFragment(cameraFragment);
    }

    /**
     * Chooses the flag value by SDK level and applies it to the decor view; the visibility
     * listener from onCreate calls this on each change.
     */
    public void setHideVirtualKey(Window window) {
        int current = Build.VERSION.SDK_INT ;
        // hide status and navigation bars; immersive sticky from API 19 on
        int uiOption = 775;
        if (current >= 19) {
            uiOption = 4870;
        }
        window.getDecorView().setSystemUiVisibility(uiOption);
    }
}
