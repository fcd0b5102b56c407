/*
 * Shows a Smart Lock notice as either a dialog or a full page, chosen by the "guide_type" intent
 * extra. It returns RESULT_OK to the caller when the user enables the feature and RESULT_CANCELED
 * otherwise. Enabling calls AppUtils2.updateBoostCharging with true before the activity finishes.
 * Only the dialog buttons also log a Flurry event carrying the chosen action.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import android.os.Bundle;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ActivityInAppSmartLockNotice extends BaseActivity {
    /**
     * Both enable handlers use this, so the dialog and the page turn on the same setting.
     */
    private void enableBoostCharging() {
        AppUtils2.updateBoostCharging(this, true);
    }

    public void doDialogClose(View view) {
        HashMap hashMap = new HashMap();
        hashMap.put("action", "close");
        FlurryAgent.logEvent("SL首页对话框", hashMap);
        // The result is set before finish so the caller receives it.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doDialogEnableSmartLock(View view) {
        HashMap hashMap = new HashMap();
        hashMap.put("action", "enable");
        FlurryAgent.logEvent("SL首页对话框", hashMap);
        enableBoostCharging();
        setResult(RESULT_OK);
        finish();
    }

    public void doPageCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doPageClose(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void doPageEnableSmartLock(View view) {
        enableBoostCharging();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_inapp_smartlock_notice);
        // Only a value of exactly 1 selects the dialog layout. A missing extra or any other value,
        // such as 0 or 2, falls through to the page layout.
        if (getIntent().hasExtra("guide_type") && 1 == getIntent().getIntExtra("guide_type", 0)) {
            findViewById(R.id.layout_notice_dialog).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_notice_page).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.layout_notice_dialog).setVisibility(View.GONE);
        findViewById(R.id.layout_notice_page).setVisibility(View.VISIBLE);
    }
}
