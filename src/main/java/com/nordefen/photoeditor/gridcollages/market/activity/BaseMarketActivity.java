/*
 * Base activity for market screens that adds slide transitions and can release a home-press
 * receiver. Every startActivity call gets a slide-in transition, and every finish call gets a
 * slide-out transition. The two animations mirror each other: entering slides in from the right,
 * and exiting slides back from the left. On pause, the receiver is unregistered if one is held.
 */
package com.nordefen.photoeditor.gridcollages.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.broadcast.HomePressReceiver;
import com.nordefen.photoeditor.gridcollages.common.views.AdDownloadDialog;

public class BaseMarketActivity extends BaseAppCompatActivity {
    protected AdDownloadDialog loadingDialog;

    private HomePressReceiver homePressReceiver;

    @Override
    public void finish() {
        super.finish();
        // This runs right after super.finish, which is when overridePendingTransition replaces the
        // default close animation.
        overridePendingTransitionExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterDialogHomePressListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);

    }

    @Override
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.anim_slide_from_left, R.anim.anim_slide_to_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // This is applied immediately after the launch so the slide-in replaces the default open
        // animation.
        overridePendingTransitionEnter();
    }

    public void unRegisterDialogHomePressListener() {
        Log.d("lianglei", "home.unRegisterDialogHomePressListener");
        try {
            // The null check and the reset to null mean that later calls, such as one from every
            // onPause, do nothing after the first unregister. Any exception thrown by
            // unregisterReceiver is swallowed.
            if (null != homePressReceiver) {
                unregisterReceiver(homePressReceiver);
                homePressReceiver = null;
            }
        } catch (Exception ex) {

        }
    }
}
