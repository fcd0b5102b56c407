/*
 * Walks the standalone pages of the main package one by one under Robolectric: splash, terms and
 * privacy, the result page's ad frame, sharing, the house-apps list, the lock-screen show and its
 * on/off switch. Timing is driven by advancing the main looper's virtual clock through idle, with
 * short real sleeps where a worker thread must finish. Tests that bind services through
 * BoundServices rely on the @After hook to unbind them, so no bound service carries over to the
 * next test.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.main.service.LocalService;
import com.nordefen.photoeditor.gridcollages.main.service.MagicPhotoService;
import com.nordefen.photoeditor.gridcollages.testing.BoundServices;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of package main that a user reaches one by one: splash, terms, share, house apps, lock-screen show. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyServices() {
        // Unbinds whatever services a test bound, so their state and callbacks end with that test.
        BoundServices.unbindAll();
    }

    private static void idle(long millis) {
        // Advances Robolectric's virtual clock, running every main-looper task due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashPlaysTheLogoAnimationThenClosesWhenNoAdFills() {
        // today's stats pings are sent: a first one sleeps 15 s on its thread, which moves Robolectric's clock
        int today = CommonUtils.getTodayDayInYear();
        // Both day keys are set to today before the activity is built, so they are already stored
        // when it reads them during setup.
        PreferenceHelper.getLocalStatShared(app).edit().putInt("used_day", today).putInt("used_day_base", today).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The logo starts hidden, then becomes visible once 3.1 s of virtual time have passed,
        // while the splash is still open.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.ic_splash_logo).getVisibility());
        idle(3100);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ic_splash_logo).getVisibility());
        assertFalse(splash.isFinishing());

        // By 6.3 s in total the splash finishes by itself. Since no ad filled, the ad's close
        // button is never shown.
        idle(3200);
        assertTrue(splash.isFinishing());
        assertEquals(View.GONE, splash.findViewById(R.id.btn_ad_close).getVisibility());
        // The default true means the assert only passes if the splash stored false for
        // firstLaunch.
        assertFalse(PreferenceHelper.getLocalStatShared(app).getBoolean("firstLaunch", true));
    }

    @Test
    public void termsAndPrivacyShowThePolicyPageAndAMailLinkOpensASendIntent() {
        // Both pages are checked the same way, since each must load the same policy page and
        // handle mail links the same way.
        for (Class<? extends Activity> page : Arrays.asList(ProtocolActivity.class, PrivacyPolicyActivity.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            WebView web = activity.findViewById(R.id.webview);
            assertEquals("https://policies.example/privacy.html", shadowOf(web).getLastLoadedUrl());

            // The client is called directly, as a tapped link would call it. A mailto link must
            // turn into a send intent carrying the recipient and the subject from the query
            // string.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@policies.example?subject=Data");
            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The recipient arrives as a one-element array in EXTRA_EMAIL, as Intent.ACTION_SEND
            // expects.
            assertArrayEquals(new String[]{"privacy@policies.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Data", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    /** A privacy-page mail link with a copy address puts that address in the mail's CC list. */
    @Test
    public void aPrivacyMailLinkWithACopyAddressFillsTheMailsCc() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);

        // The cc query parameter goes to EXTRA_CC, apart from the main recipient.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "mailto:privacy@policies.example?cc=legal@policies.example&subject=Data");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"legal@policies.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    /** With no ad filled, the result page's ad frame still slides in once the save time is up, and ends where the layout put it. */
    @Test
    public void resultPageAdFrameSlidesInToItsLaidOutPlace() {
        EditResultActivity page = Robolectric.buildActivity(EditResultActivity.class).setup().get();
        View ad = page.findViewById(R.id.tv_ad);
        // Five seconds of virtual time let the save delay and the slide-in animation both finish.
        idle(5000);

        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getTop() > 0);
        // getY is top plus translationY, so equality within half a pixel shows the slide ended
        // with no translation left over.
        assertEquals(ad.getTop(), ad.getY(), 0.5f);
    }

    @Test
    public void sharePageShowsThePhotoAndSharesItToInstagramThroughTheFileProvider() throws Exception {
        // The photo lies under external storage, the tree the app's FileProvider shares as its
        // external root.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/shared.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent open = new Intent(app, EditShareActivity.class).putExtra("image_uri", Uri.fromFile(photo))
                .putExtra("share_from", "share_from_album");
        EditShareActivity share = Robolectric.buildActivity(EditShareActivity.class, open).setup().get();
        ImageView image = share.findViewById(R.id.img_share_photo);
        // Decoding happens off the main thread, so each round advances 50 ms of virtual time and
        // sleeps 10 ms of real time, for up to 300 rounds.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, share.findViewById(R.id.loading_layout).getVisibility());

        share.findViewById(R.id.layout_share_ins).performClick();
        // The share page does not send directly. It opens the result page with a share_to target,
        // and that page builds the send intent when it starts.
        Intent result = shadowOf(share).getNextStartedActivity();
        assertEquals("share_to_ins", result.getStringExtra("share_to"));
        EditResultActivity page = Robolectric.buildActivity(EditResultActivity.class, result).setup().get();
        Intent send = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file Uri becomes a content Uri of the app's provider, with the path under external
        // storage kept after the external segment.
        assertEquals("content://com.nordefen.photoeditor.gridcollages.provider/external/Pictures/shared.jpg", stream.toString());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // Reading through the provider must reach the whole file: available() has to equal the
            // JPEG's length.
            assertEquals(photo.length(), in.available());
        }

        // shared from the gallery, the page suggests the camera first
        page.findViewById(R.id.img_recommend1).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        // without a Facebook app the Facebook share says so
        share.findViewById(R.id.layout_share_fb).performClick();
        EditResultActivity facebook = Robolectric.buildActivity(EditResultActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        // The result page tells the user no Facebook app is installed, instead of failing
        // silently.
        assertEquals(app.getString(R.string.not_install_fb), ((TextView) facebook.findViewById(R.id.text_shared)).getText().toString());

        // with it, the photo goes to the SDK's share dialog, which finds no native share on this
        // host. Android starts the manifest's providers, the SDK's initializer among them, with the
        // app; Robolectric starts one when it is first asked for.
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        // Registering the katana package makes the app believe a Facebook app is present.
        shadowOf(app.getPackageManager()).installPackage(katana);
        // Acquiring and closing a client is enough to make Robolectric create the provider, which
        // runs the SDK initializer.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".FacebookInitProvider").close();
        assertTrue(FacebookSdk.isInitialized());
        share.findViewById(R.id.layout_share_fb).performClick();
        facebook = Robolectric.buildActivity(EditResultActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        // With the SDK ready the share reaches the dialog, and the result page then shows the
        // share-failed text.
        assertEquals(app.getString(R.string.failed_to_share_fb), ((TextView) facebook.findViewById(R.id.text_shared)).getText().toString());
    }

    @Test
    public void houseAppsPageOpensOnTheEmptyListAndBackFromTheToolbarGoesHome() {
        LionFamilyActivity family = Robolectric.buildActivity(LionFamilyActivity.class,
                new Intent(app, LionFamilyActivity.class).putExtra("from", "toolbar")).setup().get();
        assertEquals(View.VISIBLE, family.findViewById(R.id.lion_family_loading_layout).getVisibility());
        // Until the list loads, only the loading layout shows.
        assertEquals(View.GONE, family.findViewById(R.id.content_layout).getVisibility());

        family.onBackPressed();
        // Going back from a toolbar opening starts the home page and then finishes this page.
        assertEquals(NewMainActivity.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());
        assertTrue(family.isFinishing());
    }

    @Test
    public void lockScreenShowHasTheClockAndTheCarouselAndClosesOnTheBlankPage() {
        ScreenLockShow show = Robolectric.buildActivity(ScreenLockShow.class,
                new Intent(app, ScreenLockShow.class).putExtra("Preview", false)).setup().get();
        idle(100);
        // After 100 ms of virtual time the clock text has been filled in as two digits, a colon
        // and two digits.
        assertTrue(((TextView) show.findViewById(R.id.time_text)).getText().toString().matches("\\d\\d:\\d\\d"));
        // no photos chosen yet: the bundled placeholder
        assertEquals(1, ((RecyclerView) show.findViewById(R.id.screen_photo)).getAdapter().getItemCount());

        ViewPager pager = show.findViewById(R.id.viewpager);
        // The pager opens on page 1, with a blank page 0 before it. Swiping to page 0 closes the
        // show.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(show.isFinishing());
    }

    @Test
    public void screenShowSwitchIsStoredAndReachesTheService() throws Exception {
        // A recent photo and the two bound services give the guide and the settings page something
        // to work with before they start.
        MediaStoreProvider.install().addPhoto("DCIM/Camera/recent.jpg", System.currentTimeMillis() / 1000);
        BoundServices.bind(MagicPhotoService.class);
        BoundServices.bind(LocalService.class);
        idle(10);

        ScreenShowOpenguide guide = Robolectric.buildActivity(ScreenShowOpenguide.class).setup().get();
        idle(10);
        guide.findViewById(R.id.btn_smartlock_dialog).performClick();
        assertTrue(guide.isFinishing());
        // The default false means the assert only passes if the guide stored true, in both the
        // local and the remote settings.
        assertTrue(PreferenceHelper.getLocalSettingShared(app).getBoolean("enbale_show", false));
        assertTrue(PreferenceHelper.getRemoteSettingShared(app).getBoolean("enbale_show", false));

        ScreenShowSettingActivity settings = Robolectric.buildActivity(ScreenShowSettingActivity.class).setup().get();
        idle(10);
        // The switch turns the show off again. The default true means false must actually be
        // written to both stores.
        settings.findViewById(R.id.switch_view).performClick();
        assertFalse(PreferenceHelper.getLocalSettingShared(app).getBoolean("enbale_show", true));
        assertFalse(PreferenceHelper.getRemoteSettingShared(app).getBoolean("enbale_show", true));
    }
}
