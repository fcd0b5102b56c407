package com.nordefen.photoeditor.gridcollages.main.activity;

import android.app.Activity;
import android.os.Bundle;

import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

/**
 * Started by LockScreenMonitor on screen-off when today is not yet the last filter-notify day:
 * records today as that day and closes at once, showing nothing.
 */
public class InvisibleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils2.updateFilterNotifyDay(this, AppUtils2.getTotalDayCount());
        finish();
    }
}
