/*
 * Serves as a base class for full-screen camera screens. On creation it creates an orientation
 * listener and keeps the system bars hidden by re-applying immersive flags whenever their
 * visibility changes. It then either calls the subclass hook initAfterPermissionGranted at once or
 * first launches a separate permission screen for storage and camera access. That screen's reply
 * arrives in onActivityResult, which re-checks the actual grants before calling the hook or
 * finishing with RESULT_CANCELED. getPhotoRotation combines the listener's remembered orientation
 * with the current camera's mounting angle to give the rotation a captured picture needs.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.nordefen.photoeditor.gridcollages.camera.helper.OrientationListener;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.activity.RuntimePermissionActivity;
import com.fentedex.cfilter.camera.CameraHelper;

public abstract class CameraActivity2 extends BaseAppCompatActivity {

    /**
     * Created in onCreate; getPhotoRotation treats a null listener as orientation 0.
     */
    protected OrientationListener orientationHelper;
    /**
     * Request code given to the permission screen and matched in onActivityResult; being a
     * compile-time constant lets it serve as a case label.
     */
    private final int permissionRequestCode = 1;

    // Hides the system bars (immersive mode)
    private void hideSystemUi() {

        // From KitKat on, the sticky immersive flag makes bars swiped into view hide again by
        // themselves; older versions fall back to low-profile. Both variants hide navigation and
        // go fullscreen.
        int option = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().getDecorView().setSystemUiVisibility(option);

    }


    // Requests the storage and camera permissions
    private void requestCameraPermissions() {

        // The outcome does not come from the platform permission callback but returns through
        // onActivityResult under permissionRequestCode.
        RuntimePermissionActivity.startActivity(this, permissionRequestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * 检测程序的权限是否授权
     */
    public boolean checkPermission() {
        // Each permission is checked on its own, so the result is true only when all three are
        // granted.
        boolean isGranted = true;
        //sd卡存储权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //权限没有获取到
            isGranted = false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //权限没有获取到
            isGranted = false;
        }
        //摄像头权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //权限没有获取到
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Example: a back camera mounted at 90 with remembered orientation 90 gives (90+90)%360 = 180.
     * A front camera at 270 with orientation 90 gives (270-90+360)%360 = 180. Adding 360 keeps the
     * front-camera result non-negative when orientation exceeds the mounting angle.
     */
    protected int getPhotoRotation() {
        int orientation = orientationHelper == null ? 0 : orientationHelper.getRememberedNormalOrientation();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the camera id currently selected in CameraHelper, so the result follows camera
        // switches.
        Camera.getCameraInfo(CameraHelper.getmCameraID(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        } else {
            return (orientation + info.orientation) % 360;
        }
    }

    /**
     * 当权限申请成功时，进行后续的拍照操作
     */
    public abstract void initAfterPermissionGranted();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case permissionRequestCode:
                // The extra is read only when the result is RESULT_OK and the key is present; any
                // missing piece counts as a refusal.
                boolean permission = resultCode == RESULT_OK && data != null && data.hasExtra("requested_permission") ? data.getBooleanExtra(
                        "requested_permission", false) : false;
                //用户已授权
                permission = permission && checkPermission();
                // The reported grant is also checked against the real permission state, so both
                // must agree before the hook runs.
                if (permission) {
                    Log.d("mbrown", "CameraActivity页面动态权限申请成功！");
                    initAfterPermissionGranted();
                } else {
                    Log.d("mbrown", "CameraActivity页面动态权限申请失败！");
                    // Without all permissions the screen closes, so the subclass hook never runs
                    // without access.
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                break;
        }
        // Called for every request code, so codes used by subclasses still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the permission check, so it exists even while the permission screen is
        // showing.
        orientationHelper = new OrientationListener(this);
        //监听系统导航栏变化，恢复沉浸式状态
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Re-applies the hidden state each time the system reveals the bars.
                hideSystemUi();
            }
        });
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //判断权限是否申请，若没有，申请；若已申请，直接初始化
        if (!checkPermission()) {
            requestCameraPermissions();
        } else {
            // When permissions are already held, the hook runs here, inside super.onCreate, before
            // any subclass code that follows its super.onCreate call.
            initAfterPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationHelper != null) {
            // The listener is active from onResume until onStop.
            orientationHelper.enable();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
    }
}
