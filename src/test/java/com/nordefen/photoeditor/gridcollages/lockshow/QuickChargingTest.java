/*
 * Tests the charging panel and the service that watches the battery. Each test first stores a
 * lock-page configuration in the remote stat preferences, then binds MagicPhotoService; afterwards
 * every bound service is unbound. The tests send ACTION_BATTERY_CHANGED intents built by battery()
 * and drive the main looper's clock. They cover when a screen-off starts the panel and what the
 * panel shows at each stage. They also cover how the home key and a closed cover shut the panel,
 * and when a full battery ends charging with a notification. Finally they check how reached levels
 * are recorded and how the settings switch and guide reach the service.
 */
package com.nordefen.photoeditor.gridcollages.lockshow;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.activity.ActivityInAppSmartLockNotice;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickChargingTest {
    /**
     * A screen-boost broadcast is registered by the open panel; the home-key test uses this action
     * to check the receiver is gone after destroy.
     */
    private static final String SCREEN_BOOST = "com.fentedex.battery.ACTION_SCREEN_BOOST";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound fresh before each test and queried for charging state and unlock type.
     */
    private MagicPhotoService service;

    @Before
    public void startTheServiceWithThePanelAsLockPage() throws Exception {
        // commit writes synchronously, so the configuration is in place before the service binds
        // and reads it.
        PreferenceHelper.getRemoteStatShared(app).edit().putString("server_configurations",
                "{\"basic_configuration\":{\"sl_page_show_type\":1}}").commit();
        service = BoundServices.bind(MagicPhotoService.class);
    }

    @After
    public void stopTheServices() {
        // The monitors are singletons of the process: the service's end lets the next test build its own.
        BoundServices.unbindAll();
    }

    @Test
    public void screenOffWhileChargingWithBoostOnStartsThePanel() {
        // Charging on AC but with boost off: a screen-off must not start the panel.
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertNull(panelStartedOnScreenOff());

        // With "boost_charging" true in the remote settings, the same screen-off must start the
        // panel as the function panel.
        PreferenceHelper.getRemoteSettingShared(app).edit().putBoolean("boost_charging", true).commit();
        Intent started = panelStartedOnScreenOff();
        assertNotNull(started);
        assertEquals(QuickChargingActivity.ShowType.FUNCTION_PANEL.code, started.getIntExtra("type", -1));

        // On battery power the panel stays off even with boost on, so both charging and the switch
        // are required.
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertNull(panelStartedOnScreenOff());
    }

    @Test
    public void panelShowsLevelStageAndTimeToFull() throws Exception {
        // The config server's file, stored as the app's fetch stores it.
        PreferenceHelper.getLocalStatShared(app).edit().putString("server_configurations", new String(
                Files.readAllBytes(Paths.get(Servers.DATA_DIR, "config.json")), StandardCharsets.UTF_8)).commit();
        Activity panel = launchPanel().get();
        // Its function order holds magic (2).
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_qc_art).getVisibility());
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        // white_smoke marks the lit stage title; the speed title at 50% and the trickle title at
        // 100% are compared against it.
        int lit = panel.getResources().getColor(R.color.white_smoke);

        assertEquals("50%", text(panel, R.id.battery_persentage));
        assertEquals(lit, ((TextView) panel.findViewById(R.id.speed_title)).getCurrentTextColor());
        assertEquals(panel.getString(R.string.full_charged_title1), text(panel, R.id.full_charged_text));
        // 50 percent on a charger at 54 s a percent: 45 minutes, shown as the started 46th.
        assertEquals("00", text(panel, R.id.text_full_charged_hour));
        assertEquals("46", text(panel, R.id.text_full_charged_minute));

        // At 100% with status FULL the trickle stage is lit and the third full-charged title is
        // shown.
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", text(panel, R.id.battery_persentage));
        assertEquals(lit, ((TextView) panel.findViewById(R.id.trickle_title)).getCurrentTextColor());
        assertEquals(panel.getString(R.string.full_charged_title3), text(panel, R.id.full_charged_text));

        // The menu opens the switch and tells the service of the unlock.
        panel.findViewById(R.id.setting_text).performClick();
        assertEquals(SmartLockSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The panel's setting tap must have told the service of an unlock of type 1.
        assertEquals(1, service.getLastUnlockType());
    }

    @Test
    public void homeKeyAndClosedCoverCloseThePanelWhichLeavesNoReceiver() {
        ActivityController<QuickChargingActivity> panel = launchPanel();

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.get().isFinishing());
        // Finishing alone does not destroy an activity under Robolectric, so the lifecycle is run
        // to destroy before the receivers are checked.
        panel.pause().stop().destroy();
        // No receiver for the screen-boost action may remain once the panel is destroyed.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(SCREEN_BOOST)));

        panel = launchPanel();
        // A cover broadcast with "coverOpen" false counts as a closed cover and must finish a
        // freshly launched panel.
        app.sendBroadcast(new Intent("com.samsung.cover.OPEN").putExtra("coverOpen", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.get().isFinishing());
    }

    @Test
    public void fullBatteryEndsTheTrickleWithTheChargeCompleteNotification() {
        // A full battery on AC still counts as charging right after the broadcast.
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isCharging());

        // Two minutes of virtual time end the trickle stage: charging stops and notification 10033
        // is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(service.isCharging());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(10033));
    }

    /** Dropping from 100% to 99% while still charging must not later report the charge complete. */
    @Test
    public void dropTo99WhileChargingDoesNotLaterReportChargeComplete() {
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        // The second reading at 99% comes while charging, so the countdown that the 100% reading
        // started must not complete.
        app.sendBroadcast(battery(99, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();

        // Past the 2-minute trickle countdown that the 100% reading started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Still charging after three minutes and no 10033 notification, so the drop cancelled the
        // countdown.
        assertTrue(service.isCharging());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(10033));
    }

    /** Each level reached while charging is recorded; a new charge starts a new record. */
    @Test
    public void levelsReachedWhileChargingAreRecordedPerCharge() throws Exception {
        // Two charges, 50→51 and 60→61, each ended by a discharging broadcast at its last level;
        // only one looper drain follows each charge, so the queued broadcasts are delivered
        // together in order.
        int[][] charges = {{50, 51}, {60, 61}};
        for (int[] levels : charges) {
            for (int level : levels) {
                app.sendBroadcast(battery(level, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
            }
            app.sendBroadcast(battery(levels[1], BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With nothing stored, the "{}" default has no "data" array, so getJSONArray throws and
        // the test fails.
        JSONArray data = new JSONObject(PreferenceHelper.getRemoteStatShared(app)
                .getString("charge_record_contain", "{}")).getJSONArray("data");
        // A single entry whose first value is 61 shows that the second charge replaced the first
        // record, keeping the last level it reached.
        assertEquals(1, data.length());
        JSONObject entry = data.getJSONObject(0);
        assertEquals(61, entry.getInt(entry.keys().next()));
    }

    @Test
    public void switchAndGuideStoreBoostChargingAndReachTheService() throws Exception {
        // LocalService is bound alongside the already bound MagicPhotoService before the settings
        // screen opens.
        BoundServices.bind(LocalService.class);
        shadowOf(Looper.getMainLooper()).idle();

        SmartLockSettingActivity settings = Robolectric.buildActivity(SmartLockSettingActivity.class).setup().get();
        settings.findViewById(R.id.smart_lock_switch_view).performClick();
        // The switch writes the local setting at once, while the remote setting checked next
        // changes later, so it is polled.
        assertTrue(PreferenceHelper.getLocalSettingShared(app).getBoolean("boost_charging", false));
        assertTrue(serviceBoostChargingBecomes(true));
        settings.findViewById(R.id.smart_lock_switch_view).performClick();
        assertFalse(PreferenceHelper.getLocalSettingShared(app).getBoolean("boost_charging", true));
        assertTrue(serviceBoostChargingBecomes(false));

        ActivityInAppSmartLockNotice guide = Robolectric.buildActivity(ActivityInAppSmartLockNotice.class,
                new Intent(app, ActivityInAppSmartLockNotice.class).putExtra("guide_type", 1)).setup().get();
        // A null view is passed; the guide must still set RESULT_OK and turn boost charging on.
        guide.doDialogEnableSmartLock(null);
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(serviceBoostChargingBecomes(true));
    }

    /**
     * Starts the panel as the function panel and drains setup tasks, returning the controller so
     * tests can finish or destroy it.
     */
    private ActivityController<QuickChargingActivity> launchPanel() {
        ActivityController<QuickChargingActivity> panel = Robolectric.buildActivity(QuickChargingActivity.class,
                new Intent(app, QuickChargingActivity.class)
                        .putExtra("type", QuickChargingActivity.ShowType.FUNCTION_PANEL.code)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    private Intent panelStartedOnScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The monitor looks again 5 s after the screen goes off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent panel = null;
        // Every started activity is drained and the last panel start is kept, so starts from this
        // call do not leak into the next; null means no panel was started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(QuickChargingActivity.class.getName())) {
                panel = intent;
            }
        }
        return panel;
    }

    /** The switch reaches the service through an event delivered on a background thread. */
    private boolean serviceBoostChargingBecomes(boolean on) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about 2 s of real time; the default is the opposite
        // of the target, so a missing key never counts as reached.
        for (int i = 0; i < 100; i++) {
            if (PreferenceHelper.getRemoteSettingShared(app).getBoolean("boost_charging", !on) == on) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The scale is 100, so the level is a percentage: level 50 means 50%.
     */
    private static Intent battery(int level, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
