/*
 * Builds the settings screen: switches for the notification bar, screen-show, the floating view
 * and boost charging, plus rows that open the language, protocol, privacy and save-path screens,
 * share the app and create home-screen shortcuts. onCreate loads the local server configuration,
 * sets up the views from stored preferences and binds LocalService. Each toggle in onClick writes
 * its preference and, once the service is connected, also pushes the new state through the service
 * binder. onResume refreshes the storage path and language labels, and both back and the toolbar
 * up arrow return to the main activity.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;
import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.activity.DirSelectActivity;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.rate.RatingDialog;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.view.SwitchView;
import com.nordefen.photoeditor.gridcollages.view.load.LoadingDialog;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class SettingsActivity extends BaseAppCompatActivity implements
        View.OnClickListener {
    private SwitchView barSwitch;
    private SwitchView screenSwitch;
    private SwitchView smartLockSwitch;
    private SwitchView floatingSwitch;
    /**
     * Connection for the LocalService bound in onCreate; it keeps the binder so onClick can
     * forward toggle changes. Binding completes asynchronously, so a click before
     * onServiceConnected only writes the preference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (LocalService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Null until onServiceConnected runs; every use in onClick checks for null first.
     */
    private LocalService.LocalBinder serviceBinder;
    /**
     * Loaded in onCreate before bindSettingViews runs; its screenShowEnabled and smartLockEnabled
     * flags decide which rows appear.
     */
    private ServerConfiguration serverConfig;
    private LoadingDialog loadingDialog;
    private RelativeLayout languageLayout, recommendLayout, scoreLayout, protocolLayout, policyLayout, barLayout, screenShowLayout, customImagesLayout;
    private TextView languageText, editionText, storagePathText;

    /**
     * Looks up each row and switch, routes clicks to onClick and sets the switches from the local
     * setting preferences. The defaults matter: the notification and floating switches start on
     * when their key is absent, while screen-show starts off. serverConfig must already be set.
     */
    private void bindSettingViews() {
        barSwitch = (SwitchView) findViewById(R.id.btn_bar_switch);
        languageLayout = (RelativeLayout) findViewById(R.id.btn_relat_language);
        languageLayout.setOnClickListener(this);
        recommendLayout = (RelativeLayout) findViewById(R.id.btn_relat_recommend);
        recommendLayout.setOnClickListener(this);
        scoreLayout = (RelativeLayout) findViewById(R.id.btn_relat_score);
        scoreLayout.setOnClickListener(this);
        protocolLayout = (RelativeLayout) findViewById(R.id.btn_relat_protocol);
        protocolLayout.setOnClickListener(this);
        policyLayout = (RelativeLayout) findViewById(R.id.btn_relat_policy);
        policyLayout.setOnClickListener(this);
        barLayout = (RelativeLayout) findViewById(R.id.btn_relat_bar);
        barLayout.setOnClickListener(this);

        screenShowLayout = (RelativeLayout) findViewById(R.id.btn_screen_show);
        screenShowLayout.setOnClickListener(this);
        floatingSwitch = (SwitchView) findViewById(R.id.btn_floating_switch);
        floatingSwitch.setOnClickListener(this);
        findViewById(R.id.btn_floating).setOnClickListener(this);
        screenSwitch = (SwitchView) findViewById(R.id.btn_screen_bar_switch);
        screenSwitch.setOnClickListener(this);
        customImagesLayout = (RelativeLayout) findViewById(R.id.btn_customize_images);
        customImagesLayout.setOnClickListener(this);
        barSwitch.setOpened(PreferenceHelper.getLocalSettingShared(this).getBoolean("notification", true));
        floatingSwitch.setOpened(PreferenceHelper.getLocalSettingShared(this).getBoolean("glocal_floating_notice", true));
        // With screen-show enabled, the switch is on and the custom-images row is visible.
        // Otherwise the whole screen-show block follows the server flag, so it is hidden when the
        // server disables it and the user never turned it on.
        if (PreferenceHelper.getLocalSettingShared(this).getBoolean("enbale_show", false)) {
            screenSwitch.setOpened(true);
            customImagesLayout.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ly_screen_show).setVisibility(serverConfig.screenShowEnabled ? View.VISIBLE : View.GONE);
            screenSwitch.setOpened(false);
            customImagesLayout.setVisibility(View.GONE);
        }
        editionText = (TextView) findViewById(R.id.edition_text);
        editionText.setText(" " + CommonUtils.getAppVersionName(this, this.getPackageName()));
        languageText = (TextView) findViewById(R.id.language_current);
        findViewById(R.id.btn_relat_shortcut_camera).setOnClickListener(this);
        findViewById(R.id.btn_relat_shortcut_gallery).setOnClickListener(this);
        findViewById(R.id.btn_relat_shortcut_home).setOnClickListener(this);
        findViewById(R.id.btn_edit_save_path).setOnClickListener(this);
        storagePathText = (TextView) findViewById(R.id.curr_edit_storage_path);

        // With the server flag on, the smart lock row is hidden, boost charging is switched off
        // locally and smartLockSwitch stays null. With it off, the row and switch get listeners
        // and the switch shows the stored boost-charging state.
        if (serverConfig.smartLockEnabled) {
            findViewById(R.id.seperator_above_smartlcok).setVisibility(View.GONE);
            findViewById(R.id.btn_smartlock).setVisibility(View.GONE);
            AppUtils2.updateBoostCharging(this, false);
        } else {
            findViewById(R.id.btn_smartlock).setOnClickListener(this);
            smartLockSwitch = (SwitchView) findViewById(R.id.btn_smartlock_switch);
            smartLockSwitch.setOnClickListener(this);
            smartLockSwitch.setOpened(AppUtils2.isOpenBoostChargingLocal(this));
        }

        loadingDialog = new LoadingDialog(this);
        // The MIUI check runs after the branch above, so it can hide the smart lock row even when
        // that row was given a listener.
        if (AppUtils2.isMiuiCheckServer(this)) {
            findViewById(R.id.btn_smartlock).setVisibility(View.GONE);
        }
    }

    boolean actionFlag = false;
    int counter = 0;
    long lastActionTime = 0L;

    /**
     * Back always relaunches Shortcuts.mainActivityClass with Splash=false and from="setting".
     * CLEAR_TOP closes anything stacked above an existing instance of that activity, and this
     * screen then finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent pageIntent = new Intent(this, Shortcuts.mainActivityClass);
        pageIntent.putExtra("Splash", false);
        pageIntent.putExtra("from", "setting");
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(pageIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view id. Paired ids, a row and its own switch, share one
        // branch, so tapping either toggles the same setting.
        switch (v.getId()) {
            case R.id.btn_screen_show:
                actionFlag = false;
                break;
            case R.id.btn_relat_recommend:
                actionFlag = false;
                // Plain-text share of the share_friend string through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_friend));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                break;
            case R.id.btn_relat_score:
                actionFlag = false;
                new RatingDialog(this, true).show();
                break;
            case R.id.btn_relat_language:
                actionFlag = false;
                intent = new Intent(SettingsActivity.this, LanguageSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_relat_protocol:
                actionFlag = false;
                intent = new Intent(SettingsActivity.this, ProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_relat_policy:
                actionFlag = false;
                intent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_relat_bar:
                actionFlag = false;
                // Flips the switch and commits the new value under "notification" synchronously.
                // If the service is bound, it is also told to show or hide its notification.
                if (barSwitch.isOpened()) {
                    barSwitch.setOpened(false);
                    PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("notification", false).commit();
                    if (serviceBinder != null) {
                        serviceBinder.notificationSwitcher(false);
                    }
                } else {
                    barSwitch.setOpened(true);
                    PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("notification", true).commit();
                    if (serviceBinder != null) {
                        serviceBinder.notificationSwitcher(true);
                    }
                }
                break;
            case R.id.btn_relat_shortcut_camera:
                actionFlag = false;
                Toast.makeText(SettingsActivity.this, getString(R.string.setting_create_shortcut), Toast.LENGTH_SHORT).show();
                // Below API 23 the shortcut is removed and then created again. On 23 and above it
                // is created only when isShortCutExist reports it missing, and it is created
                // anyway if that check throws ShortcutException. The gallery and home branches
                // follow the same pattern with their own string ids.
                if (Build.VERSION.SDK_INT < 23) {
                    Shortcuts.removeCameraShortcut(this);
                    Shortcuts.setUpCameraShortCut(this);
                } else {
                    try {
                        if (!Shortcuts.isShortCutExist(this, R.string.short_cut_camera)) {
                            Shortcuts.setUpCameraShortCut(this);
                        }
                    } catch (Shortcuts.ShortcutException e) {
                        Shortcuts.setUpCameraShortCut(this);
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_relat_shortcut_gallery:
                actionFlag = false;
                Toast.makeText(SettingsActivity.this, getString(R.string.setting_create_shortcut), Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT < 23) {
                    Shortcuts.removeGalleryShortcut(this);
                    Shortcuts.setUpGalleryShortcut(this);
                } else {
                    try {
                        if (!Shortcuts.isShortCutExist(this, R.string.shortcut_gallery)) {
                            Shortcuts.setUpGalleryShortcut(this);
                        }
                    } catch (Shortcuts.ShortcutException e) {
                        Shortcuts.setUpGalleryShortcut(this);
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_relat_shortcut_home:
                actionFlag = false;
                Toast.makeText(SettingsActivity.this, getString(R.string.setting_create_shortcut), Toast.LENGTH_SHORT).show();
                if (Build.VERSION.SDK_INT < 23) {
                    Shortcuts.removeHomeShortcut(this);
                    Shortcuts.setUpHomeShortCut(this);
                } else {
                    try {
                        if (!Shortcuts.isShortCutExist(this, R.string.short_cut_home)) {
                            Shortcuts.setUpHomeShortCut(this);
                        }
                    } catch (Shortcuts.ShortcutException e) {
                        Shortcuts.setUpHomeShortCut(this);
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_edit_save_path:
                actionFlag = false;
                // DirSelectActivity picks the save directory; onResume re-reads edit_storage_path_
                // when this screen comes back to the front.
                startActivity(new Intent(this, DirSelectActivity.class));
                break;
            case R.id.btn_screen_bar_switch:
                actionFlag = false;
                // The custom-images row is shown and hidden in step with the screen-show switch,
                // matching the state set up in bindSettingViews.
                if (screenSwitch.isOpened()) {
                    screenSwitch.setOpened(false);
                    customImagesLayout.setVisibility(View.GONE);
                    PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("enbale_show", false).commit();
                    if (serviceBinder != null) {
                        serviceBinder.enbalescreenshow(false);
                    }
                } else {
                    screenSwitch.setOpened(true);
                    customImagesLayout.setVisibility(View.VISIBLE);
                    PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("enbale_show", true).commit();
                    if (serviceBinder != null) {
                        serviceBinder.enbalescreenshow(true);
                    }
                }
                break;
            case R.id.btn_customize_images:
                actionFlag = false;
                Toaster.show("need fix", 0);
                break;
            case R.id.btn_smartlock:
            case R.id.btn_smartlock_switch:
                actionFlag = false;
                HashMap<String, String> params = new HashMap<>();
                // smartLockSwitch is assigned only when the server smart lock flag is off, which
                // is also the only case where the row and the switch have this listener.
                if (smartLockSwitch.isOpened()) {
                    smartLockSwitch.setOpened(false);
                    AppUtils2.updateBoostCharging(this, false);
                    params.put("action", "close");
                } else {
                    smartLockSwitch.setOpened(true);
                    AppUtils2.updateBoostCharging(this, true);
                    params.put("action", "open");
                }
                // The Flurry event carries a single action parameter of open or close.
                FlurryAgent.logEvent("SL应用设置", params);
                break;
            case R.id.btn_floating:
            case R.id.btn_floating_switch:
                actionFlag = false;
                // The toggle is applied to the view first. The stored value and the service call
                // both read floatingSwitch.isOpened() back, so all three agree. apply writes
                // asynchronously, unlike the commit calls in the other toggles.
                floatingSwitch.setOpened(!floatingSwitch.isOpened());
                PreferenceHelper.getLocalSettingShared(this).edit().putBoolean("glocal_floating_notice", floatingSwitch.isOpened()).apply();
                if (serviceBinder != null) {
                    serviceBinder.floatingViewSwitcher(floatingSwitch.isOpened());
                }
                break;
        }
    }

    /**
     * serverConfig has to be loaded before bindSettingViews, which reads it. A missing toolbar or
     * action bar surfaces as a NullPointerException and is swallowed, so the screen still opens
     * without the toolbar setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        serverConfig = CommonUtils.getLocalServerConfiguration(this);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.main_toolbar_title_color));
            toolbar.setTitle(R.string.setting);
            toolbar.setNavigationIcon(R.drawable.mix_gallery_bottom_back_normal);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        bindSettingViews();
        // BIND_AUTO_CREATE starts LocalService if it is not running; the binder arrives later
        // through serviceConnection.
        bindService(new Intent(this, LocalService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException when the connection is not registered; the
        // catch lets onDestroy still reach super.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it relaunches the main activity
            // the same way; the result of super is still returned.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so values changed by screens opened from here are shown. The
            // path falls back to FileSaver.getSaveDir when none is stored.
            String editStoragePath = PreferenceHelper.getLocalStatShared(this).
                    getString("edit_storage_path_", FileSaver.getSaveDir(this));
            storagePathText.setText(editStoragePath);
            String[] languageStrings = getResources().getStringArray(R.array.language_style_summaries);
            SharedPreferences sp = PreferenceHelper.getLocalSettingShared(this);
            String language;
            // The language label changes only when lion_language is stored. A value containing en
            // picks entry 0 of language_style_summaries; otherwise a value containing zh picks
            // entry 1. For example, zh_CN shows entry 1, and any other value leaves the layout's
            // text as it is.
            if (sp.contains("lion_language")) {
                language = sp.getString("lion_language", "DEFAULT");
                if (language.contains("en")) {
                    languageText.setText(languageStrings[0]);
                } else if (language.contains("zh")) {
                    languageText.setText(languageStrings[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
