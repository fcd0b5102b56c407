/*
 * Tests the background photo service: the notification it posts and the AIDL binder it returns,
 * the activities a screen-off broadcast starts depending on stored flags, LocalService passing
 * local settings and stats to the service's stores, and the media observer that notifies about a
 * new camera photo and shows a floating thumbnail for a screenshot. Services are bound through
 * BoundServices and all are unbound after each test. startedOnScreenOff sends the broadcast, idles
 * briefly and returns the class names of all activities started since the queue was last emptied.
 */
package com.nordefen.photoeditor.gridcollages.main.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;


import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.activity.InvisibleActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.ScreenLockShow;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagicPhotoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyServices() {
        BoundServices.unbindAll();
    }

    @Test
    public void postsItsNotificationAndAnswersThroughTheBinder() throws Exception {
        MagicPhotoService service = BoundServices.bind(MagicPhotoService.class);
        // onBind is called directly for the binder; asInterface on an in-process binder yields the
        // service's own object, so the calls below run synchronously.
        MagicPhotoService2 api = MagicPhotoService2.Stub.asInterface(service.onBind(new Intent(app, MagicPhotoService.class)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The service's notification 10002 appears within 500 ms of fake time after binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(shadowOf(notifications).getNotification(10002));

        // The value is only written and read back through the binder.
        api.updateLastFilterNotifyDay(2024100);
        assertEquals(2024100, api.getLastFilterNotifyDay());
        // Turning the switch off removes notification 10002 at once, with no idling.
        api.setNotificationSwitcher(false);
        assertNull(shadowOf(notifications).getNotification(10002));
    }

    @Test
    public void screenOffStartsScreenLockShowOnlyWhenTheShowIsEnabled() throws Exception {
        BoundServices.bind(MagicPhotoService.class);

        // Before the flag is stored the screen-off must not start ScreenLockShow.
        assertFalse(startedOnScreenOff().contains(ScreenLockShow.class.getName()));
        // commit writes synchronously, so the next broadcast already sees the flag.
        PreferenceHelper.getRemoteSettingShared(app).edit().putBoolean("enbale_show", true).commit();
        assertTrue(startedOnScreenOff().contains(ScreenLockShow.class.getName()));
    }

    @Test
    public void localServiceHandsTheStoredConfigurationAndTheSmartLockSwitchToTheService() throws Exception {
        // The stats are seeded before LocalService binds, since it hands them to the service when
        // it connects.
        PreferenceHelper.getLocalStatShared(app).edit().putString("server_configurations", "{\"basic_configuration\":{}}")
                .putLong("first_launch_time", 1700000000000L).commit();
        BoundServices.bind(MagicPhotoService.class);
        BoundServices.bind(LocalService.class);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences remoteStat = PreferenceHelper.getRemoteStatShared(app);
        assertEquals("{\"basic_configuration\":{}}", remoteStat.getString("server_configurations", null));
        assertEquals(1700000000000L, remoteStat.getLong("first_launch_time", 0));
        // "en" is present in the service's store though no test wrote it, so it arrives with the
        // handover.
        assertEquals("en", PreferenceHelper.getRemoteSettingShared(app).getString("lion_language", null));

        // as the smart-lock switch posts it
        AppUtils2.updateBoostCharging(app, true);
        for (int i = 0; i < 500 && !PreferenceHelper.getRemoteSettingShared(app).getBoolean("boost_charging", false); i++) {
            Thread.sleep(10);
        }
        assertTrue(PreferenceHelper.getRemoteSettingShared(app).getBoolean("boost_charging", false));
    }

    @Test
    public void screenOffStartsTheUnlockHelperWhichRecordsTheDayOnce() throws Exception {
        BoundServices.bind(MagicPhotoService.class);
        BoundServices.bind(LocalService.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(startedOnScreenOff().contains(InvisibleActivity.class.getName()));
        // Building the helper runs its work in setup: it finishes at once and records today's day
        // count locally.
        assertTrue(Robolectric.buildActivity(InvisibleActivity.class).setup().get().isFinishing());
        int today = AppUtils2.getTotalDayCount();
        assertEquals(today, PreferenceHelper.getLocalStatShared(app).getInt("last_show_filter_notification", 0));
        // the day reaches the service through LocalService's EventBus subscriber, so the next screen-off starts no helper
        for (int i = 0; i < 500 && PreferenceHelper.getRemoteStatShared(app).getInt("last_show_filter_notification", 0) != today; i++) {
            Thread.sleep(10);
        }
        assertFalse(startedOnScreenOff().contains(InvisibleActivity.class.getName()));
    }

    @Test
    public void newPhotoIsNotifiedAndAScreenGrabGetsTheFloatingThumbnail() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        BoundServices.bind(MagicPhotoService.class);
        // Seconds, the unit addPhoto's timestamp takes here.
        long now = System.currentTimeMillis() / 1000;

        File photo = media.addPhoto("DCIM/Camera/new.jpg", now);
        // The change notification prompts the service's observer to look up the newest photo and
        // post notification 16.
        app.getContentResolver().notifyChange(Uri.parse("content://media/external/images/media/1"), null);
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(16);
        // The notification's pending intent opens BeautyActivity with the new photo's file uri as
        // input.
        Intent edit = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(BeautyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), edit.getParcelableExtra("beauty_input_uri"));

        File screenshot = media.addPhoto("Pictures/Screenshots/Screenshot_1.png", now);
        app.getContentResolver().notifyChange(Uri.parse("content://media/external/images/media/2"), null);
        // task by task up to the posted show: idling would also play the thumbnail's animation through to its dismissal
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Runs at most ten tasks, one at a time, stopping as soon as a window view exists.
        for (int i = 0; i < 10 && windows.getViews().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The first added window is the floating thumbnail; its image view opens the editor.
        View thumbnail = windows.getViews().get(0).findViewById(R.id.iv_floating);
        thumbnail.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(screenshot), open.getParcelableExtra("beauty_input_uri"));
    }

    private List<String> startedOnScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 10 ms of fake time lets the receiver run and start any activities before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<String> started = new ArrayList<>();
        // Drains the whole queue, so activities started earlier in the test are counted too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }
}
