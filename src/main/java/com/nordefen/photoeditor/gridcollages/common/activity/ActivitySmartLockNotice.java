/*
 * Shows a full-screen Smart Lock guide and hides the system bars each time it resumes. The enable
 * button turns boost charging on through AppUtils2, and both buttons then finish. Every finish
 * logs a Flurry "finish" event, whatever path causes it. A close or enable tap therefore records
 * two events: its own action, then "finish".
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ActivitySmartLockNotice extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();
        HashMap hashMap = new HashMap();
        hashMap.put("action", "finish");
        FlurryAgent.logEvent("SL桌面引导", hashMap);
    }

    public void hideSystemUiBarFromView(View view) {
        if (view != null) {
            int systemUiVisibility = view.getSystemUiVisibility();
            // only apply the immersive flags when 0x1000 is not yet set
            boolean needsUpdate = (systemUiVisibility | 4096) != systemUiVisibility;
            if (needsUpdate) {
                int i = systemUiVisibility | 5889;
                // Each extra flag is added only on SDK levels at or above the version in its
                // check.
                if (Build.VERSION.SDK_INT >= 14) {
                    i |= 2;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    i |= 4;
                }
                if (Build.VERSION.SDK_INT >= 18) {
                    i |= 4096;
                }
                view.setSystemUiVisibility(i);
            }
        }
    }

    public void onClose(View view) {
        HashMap hashMap = new HashMap();
        hashMap.put("action", "close");
        FlurryAgent.logEvent("SL桌面引导", hashMap);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_smart_lock_notice);
    }

    public void onEnable(View view) {
        HashMap hashMap = new HashMap();
        hashMap.put("action", "enable");
        FlurryAgent.logEvent("SL桌面引导", hashMap);
        AppUtils2.updateBoostCharging(this, true);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Errors while changing the decoration view's flags are ignored, so the resume still
        // completes.
        try {
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {
        }
    }
}
