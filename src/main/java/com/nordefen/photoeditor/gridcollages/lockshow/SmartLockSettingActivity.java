/*
 * Settings screen with one switch that turns the boost-charging feature on or off. The switch
 * starts from the locally stored state read by AppUtils2.isOpenBoostChargingLocal. Each tap flips
 * both the switch and the stored setting through AppUtils2.updateBoostCharging, then logs a Flurry
 * event whose action is open or close. The toolbar's navigation icon closes the screen.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.view.SwitchView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SmartLockSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private SwitchView switchView;

    private void initSwitchView() {
        // Must run after setContentView, because it looks the switch up in the inflated layout.
        switchView = (SwitchView)findViewById(R.id.smart_lock_switch_view);
        switchView.setOnClickListener(this);

        if(AppUtils2.isOpenBoostChargingLocal(this)) {
            switchView.setOpened(true);
        } else {
            switchView.setOpened(false);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_lock_switch_view:
                HashMap<String, String> map = new HashMap<>();
                // Reads the state before flipping it: an opened switch becomes closed, is stored
                // as false and is logged as close; a closed switch gets the reverse.
                if(switchView.isOpened()) {
                    switchView.setOpened(false);
                    AppUtils2.updateBoostCharging(this, false);
                    map.put("action", "close");
                } else {
                    switchView.setOpened(true);
                    AppUtils2.updateBoostCharging(this, true);
                    map.put("action", "open");
                }
                FlurryAgent.logEvent("SL单独设置", map);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_setting);
        // Runs after setContentView so the switch view exists when it is looked up.
        initSwitchView();

        Toolbar toolbar = (Toolbar)findViewById(R.id.smart_lock_setting_toolbar);
        toolbar.setTitle(R.string.setting);
        toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
        toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon reports android.R.id.home because the toolbar is set
            // as the support action bar.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
