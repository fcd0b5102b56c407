/*
 * Settings screen with one switch for the screen-show feature, kept in step with LocalService.
 * onCreate only binds the service. The back layout and switch get their listeners and initial
 * state in bindSettingViews, which runs from onServiceConnected once the binder is stored, so taps
 * do nothing until then. Each switch tap calls settingScreenShow, which flips the switch, saves
 * "enbale_show", tells the service through enbalescreenshow, and logs an open or close Flurry
 * event. serviceBound records the bindService result so onDestroy knows whether to unbind.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.view.SwitchView;
import com.flurry.android.FlurryAgent;

public class ScreenShowSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private SwitchView switchView;
    private LocalService.LocalBinder serviceBinder;
    private boolean serviceBound;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            serviceBinder = (LocalService.LocalBinder) iBinder;
            // The binder is stored before this call, so the switch listener registered here can
            // only reach settingScreenShow once serviceBinder is non-null.
            bindSettingViews();
        }
    };

    private void bindSettingViews() {
        backLayout = (LinearLayout)findViewById(R.id.setting_title_back);
        backLayout.setOnClickListener(this);

        switchView = (SwitchView)findViewById(R.id.switch_view);
        switchView.setOnClickListener(this);

        // The switch starts from CommonUtils.isOpenScreenShow rather than from the service, so it
        // shows the stored setting.
        if (CommonUtils.isOpenScreenShow(this)){
            switchView.setOpened(true);
        } else{
            switchView.setOpened(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.setting_title_back:
                ScreenShowSettingActivity.this.finish();
                break;
            case R.id.switch_view:
                settingScreenShow();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_show_setting);
        Intent fromIntent=new Intent(ScreenShowSettingActivity.this, LocalService.class);
        // If bindService returns false, onServiceConnected never runs and the back layout and
        // switch stay without listeners.
        serviceBound = bindService(fromIntent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unbinds if bindService succeeded, even before onServiceConnected has run. Errors are ignored.
            if (serviceBound) {
                unbindService(connection);
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }

    public void settingScreenShow() {

        // Turns the switch to the opposite state. Within each branch the order is view, then
        // preference, then service, then analytics event.
        if (switchView.isOpened()) {
            switchView.setOpened(false);
            PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("enbale_show", false).commit();
            // serviceBinder is non-null here because this method is only reached through the
            // listener attached after the service connected.
            serviceBinder.enbalescreenshow(false);
            FlurryAgent.logEvent("ScreenShowSetting-close");
        } else {
            switchView.setOpened(true);
            PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("enbale_show", true).commit();
            serviceBinder.enbalescreenshow(true);
            FlurryAgent.logEvent("ScreenShowSetting-open");
        }
    }
}
