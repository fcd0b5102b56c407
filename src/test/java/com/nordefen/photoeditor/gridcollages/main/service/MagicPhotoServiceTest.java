package com.nordefen.photoeditor.gridcollages.main.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.activity.ScreenLockShow;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        MagicPhotoService2 api = MagicPhotoService2.Stub.asInterface(service.onBind(new Intent(app, MagicPhotoService.class)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(shadowOf(notifications).getNotification(10002));

        api.updateLastFilterNotifyDay(2024100);
        assertEquals(2024100, api.getLastFilterNotifyDay());
        api.setNotificationSwitcher(false);
        assertNull(shadowOf(notifications).getNotification(10002));
    }

    @Test
    public void screenOffStartsScreenLockShowOnlyWhenTheShowIsEnabled() throws Exception {
        BoundServices.bind(MagicPhotoService.class);

        assertFalse(startedOnScreenOff().contains(ScreenLockShow.class.getName()));
        PreferenceHelper.getRemoteSettingShared(app).edit().putBoolean("enbale_show", true).commit();
        assertTrue(startedOnScreenOff().contains(ScreenLockShow.class.getName()));
    }

    private List<String> startedOnScreenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }
}
