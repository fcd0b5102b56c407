/*
 * Robolectric tests drive the home screen from the launcher's own intent: its card list, the rate
 * prompt across two launches, and the magic guide that leads to the photo preview. launch() builds
 * the activity with the package's launch intent, runs setup, then advances the main looper's fake
 * clock by 10 s so that delayed work posted during start-up has run before any assertion. Before
 * each click the tests drain the application's queue of started intents, so the next intent read
 * is the one the click started. Preferences written by the first launch in a test are still there
 * for the second.
 */
package com.nordefen.photoeditor.gridcollages.main.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;


import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.rate.RateDialogManager;
import com.nordefen.photoeditor.gridcollages.rate.RatePrefs;
import com.nordefen.photoeditor.gridcollages.rate.RatingDialog;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen is started as the launcher starts it. Its first launch plays the splash (about
 * 8 s); a double back would end the process 500 ms later, so no test presses back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the controller rather than the activity so a caller can also drive the lifecycle, as
     * the rate test does with pause, stop and destroy.
     */
    private ActivityController<NewMainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        // idleFor runs every task posted for the next 10 s of fake time, which covers the splash's
        // roughly 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return controller;
    }

    @Test
    public void startsToTheHomeScreenWithItsCardsAndACardOpensItsScreen() {
        NewMainActivity activity = launch().get();
        RecyclerView cards = activity.findViewById(R.id.recycler_list);
        assertEquals(14, cards.getAdapter().getItemCount());
        // The empty loop is intended: each getNextStartedActivity call removes one intent, so this
        // empties the queue of whatever start-up launched.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        // setup has laid out the list, so the holder for position 2 exists; without a layout
        // findViewHolderForAdapterPosition returns null and this line throws.
        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_function_background).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), started.getComponent().getClassName());
        // The default false makes the assertion fail if the card's intent lacks the extra.
        assertTrue(started.getBooleanExtra("ISGETINTO", false));
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchOfAVersionStoresTheAnswersAndRateOpensTheStore() {
        // The first launch runs to destroy, and it must not leave a RatingDialog behind; only the
        // next launch should raise the prompt.
        launch().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        NewMainActivity activity = launch().get();
        // The cast is the check here: a ClassCastException means the second launch showed some
        // other dialog.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The ok button switches the dialog to its score layout and clears the stored flag that
        // allows the prompt again.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_score).getVisibility());
        assertFalse(RatePrefs.getIsAgreeShowDialog(app));
        // The now button starts an ACTION_VIEW intent on the store page built from the package
        // name, and it dismisses the dialog.
        dialog.findViewById(R.id.now_button).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());

        // "later" stores the day to remind on
        RateDialogManager.build().showRateDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.later_button).performClick();
        // The stored day must equal today's value from CommonUtils; 0, the default here, would
        // mean nothing was written.
        assertEquals(CommonUtils.getTodayDayInYear1(), RatePrefs.getPreferences(app).getLong("android_rate_remind_day", 0));
    }

    @Test
    public void magicGuideFromTheHomeScreenRendersThenOpensThePhotoPreview() {
        // The Splash extra set to false skips the splash, so this test needs no 10 s idle before
        // clicking.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("Splash", false);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.btn_goto_magic).performClick();

        // The guide is built from the intent the magic button started, so it receives the extras
        // the home screen actually set.
        MagicGuideActivity guide = Robolectric.buildActivity(MagicGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog rendering = ShadowDialog.getLatestDialog();
        assertTrue(rendering.isShowing());
        // The rendering dialog is still up after 3 s and gone after 7 s, so its dismissal falls
        // between those two times of fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(rendering.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(rendering.isShowing());
        assertTrue(guide.isFinishing());

        // The intent is read from the guide's own shadow because the guide, now finishing, is what
        // starts the preview.
        Intent preview = shadowOf(guide).getNextStartedActivity();
        assertEquals("_from_magic_guide", preview.getStringExtra("from"));
        PhotoPreviewActivity page = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        assertNotNull(((ImageView) page.findViewById(R.id.image_view)).getDrawable());
    }
}
