/*
 * Asks the user for runtime permissions on behalf of a caller and reports back through the
 * activity result. The static startActivity packs the permissions into the "requested_permission"
 * extra and launches for a result. onCreate keeps only those not yet granted and requests them in
 * one batch, or finishes at once with true when none remain; onRequestPermissionsResult then
 * finishes with the combined outcome. A Handler callback can also repeat a custom full-width toast
 * a bounded number of times.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 保证启动本Activity的Intent在启动自身时带有requested_permission Extra
 * Extra的value必须为ArrayList<String>，传入需要申请的permission
 * 如果所有权限都已授权，直接返回
 * 如果请求的权限还有至少一个没有授权，申请所有没有授权的权限
 * 无论申请的权限是否获得用户授权，用户对权限申请操作做出反应后，返回
 * 返回时携带一个变量requested_permission={true/false}
 */
public class RuntimePermissionActivity extends Activity implements Handler.Callback {
    /**
     * Request code matched in onRequestPermissionsResult; other codes go to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 0x01;
    /**
     * Text put into the custom toast when it is first built.
     */
    private StringBuffer message = new StringBuffer();

    private Toast toast;
    private int screenWidth;
    /**
     * Message code that drives the repeating toast.
     */
    private final int toastMessageWhat = 0x10;
    /**
     * Counts toast shows; handleMessage stops at three.
     */
    private int toastShownCount = 0;
    private Handler handler;
    private TextView messageView;
    private LinearLayout messageLayout;


    /**
     * Keeps request order and duplicates; an empty input yields an empty list.
     */
    private ArrayList<String> getNotGrantedPermissions(ArrayList<String> requestedPermissions) {
        ArrayList<String> permissionsNeeded = new ArrayList<>(requestedPermissions.size());
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(
                    this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        return permissionsNeeded;
    }

    /**
     * The result code is RESULT_OK even when permissions are denied, so callers must read the
     * boolean "requested_permission" extra.
     */
    private void finishWithResult(boolean granted) {
        Intent intent = new Intent();
        intent.putExtra("requested_permission", granted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * Lists permissions the user denied before without choosing not to be asked again; here only
     * its size reaches the debug log.
     */
    private ArrayList<String> getRationalePermissions(ArrayList<String> permissions) {

        ArrayList<String> permissionsRationaleNeeded = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionsRationaleNeeded.add(permission);
            }
        }
        return permissionsRationaleNeeded;
    }

    /**
     * The list is sized for all entries, e.g. one permission plus two optional ones gives capacity
     * 3, with the required one first. The outcome arrives in the caller's onActivityResult under
     * requestCode.
     */
    public static void startActivity(Activity context, int requestCode, String permission, String... optPermissions) {
        Intent intent = new Intent(context, RuntimePermissionActivity.class);
        ArrayList<String> permissions = new ArrayList<>((optPermissions != null ? optPermissions.length : 0) + 1);
        permissions.add(permission);
        if (optPermissions != null) {
            permissions.addAll(Arrays.asList(optPermissions));
        }
        intent.putStringArrayListExtra("requested_permission", permissions);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case toastMessageWhat:
                if(toastShownCount < 3) {
                    if (toast == null) {
                        ViewGroup toastView = (ViewGroup) getLayoutInflater()
                                .inflate(R.layout.toast_custom_permission_activity,
                                        (ViewGroup) findViewById(R.id.ll_root));
                        TextView textView = (TextView) toastView.findViewById(R.id.toast_content);
                        ViewGroup.LayoutParams params = textView.getLayoutParams();
                        if (params != null) {
                            params.width = screenWidth;
                            textView.setLayoutParams(params);
                        }
                        textView.setText(message);
                        toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setMargin(0, 0);
                        toast.setView(toastView);
                    }
                    toast.show();
                    handler.sendEmptyMessageDelayed(toastMessageWhat, 2000);
                    toastShownCount++;
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission);
        messageView = (TextView) findViewById(R.id.tv_message);
        messageLayout = (LinearLayout) findViewById(R.id.ly_message);
        // When AppUtils2.isMIUI() is true, the message panel moves from the bottom to the top of
        // the screen, its content settles at the panel's bottom edge and the icon is hidden.
        if(AppUtils2.isMIUI()) {
            PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) messageLayout.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            messageLayout.setGravity(Gravity.BOTTOM);
            messageLayout.setLayoutParams(lp);
            messageLayout.findViewById(R.id.v_icon).setVisibility(View.GONE);
        }
        handler = new Handler(this);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, including system bars, so the toast text
        // spans the full physical width.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        // The extra must be present: a missing list throws when getNotGrantedPermissions iterates
        // it.
        ArrayList<String> requestedPermissions = getIntent().getStringArrayListExtra("requested_permission");
        ArrayList<String> permissionsNeeded = getNotGrantedPermissions(requestedPermissions);
        ArrayList<String> permissionRationaleNeeded = getRationalePermissions(permissionsNeeded);
        LogUtil.logDebug("devlog", "reqPermissions:" + requestedPermissions.size() +
                "; permissionsNeeded:" + permissionsNeeded.size() + "; permissionRationaleNeeded:" + permissionRationaleNeeded.size());
        // When everything is already granted, no dialog appears and the activity finishes at once
        // with true.
        if (!permissionsNeeded.isEmpty()) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
        } else {
            finishWithResult(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // The result is true only if every entry was granted. An empty grantResults array
                // makes it false.
                boolean granted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                finishWithResult(granted);
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces the window visible on every start.
        setVisible(true);
    }
}
