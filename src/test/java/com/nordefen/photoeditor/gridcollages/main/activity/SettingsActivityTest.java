/*
 * Tests that the settings and language screens write each choice twice, once to the local settings
 * store and once to the remote store the service reads. Before each test MagicPhotoService and
 * LocalService are bound through BoundServices and the main looper is idled so their connections
 * are delivered; after each test they are unbound. The last test makes LocalService unbindable to
 * check that a language choice is still saved locally and still returns to settings.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;


import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindServices() throws Exception {
        BoundServices.bind(MagicPhotoService.class);
        BoundServices.bind(LocalService.class);
        // Binding only queues the connection callbacks; idling delivers them before the activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void destroyServices() {
        BoundServices.unbindAll();
    }

    @Test
    public void switchesStoreTheirKeysAndReachTheService() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idles again so the screen's own service connection and any posted initial state are in
        // place before the clicks.
        shadowOf(Looper.getMainLooper()).idle();

        // Each click toggles one switch; the expected results are notification off, show on and
        // floating notice off.
        activity.findViewById(R.id.btn_relat_bar).performClick();
        activity.findViewById(R.id.btn_screen_bar_switch).performClick();
        activity.findViewById(R.id.btn_floating_switch).performClick();
        // Idles so writes posted by the clicks, including those reaching the service's store, have
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences local = PreferenceHelper.getLocalSettingShared(app);
        SharedPreferences service = PreferenceHelper.getRemoteSettingShared(app);
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the assertion.
        assertFalse(local.getBoolean("notification", true));
        assertFalse(service.getBoolean("notification", true));
        assertTrue(local.getBoolean("enbale_show", false));
        assertTrue(service.getBoolean("enbale_show", false));
        assertFalse(local.getBoolean("glocal_floating_notice", true));
        assertFalse(service.getBoolean("glocal_floating_notice", true));
    }

    @Test
    public void languageChoiceStoresLionLanguageAndTellsTheService() {
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView languages = activity.findViewById(R.id.language_list);
        // performItemClick fires the list's item listener for row 1 with a freshly made row view;
        // row 1 is the entry stored as "zh".
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("zh", PreferenceHelper.getLocalSettingShared(app).getString("lion_language", null));
        assertEquals("zh", PreferenceHelper.getRemoteSettingShared(app).getString("lion_language", null));
        // After saving, the language screen starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picking a language while the app's service has not connected still saves it and returns to settings. */
    @Test
    public void languageChoiceWithoutTheServiceConnectedStillStoresIt() {
        // declareComponentUnbindable makes binding to LocalService fail, so the screen runs with
        // no service connection; only the local store and the return to settings are asserted.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LocalService.class));
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView languages = activity.findViewById(R.id.language_list);
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("zh", PreferenceHelper.getLocalSettingShared(app).getString("lion_language", null));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
