package com.nordefen.photoeditor.gridcollages.main.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;


import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.rate.RatingDialog;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen is started as the launcher starts it. Its first launch plays the splash (about
 * 8 s); a double back would end the process 500 ms later, so no test presses back.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<NewMainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return controller;
    }

    @Test
    public void startsToTheHomeScreenWithItsCardsAndACardOpensItsScreen() {
        NewMainActivity activity = launch().get();
        RecyclerView cards = activity.findViewById(R.id.recycler_list);
        assertEquals(14, cards.getAdapter().getItemCount());
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_function_background).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ISGETINTO", false));
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchOfAVersion() {
        launch().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);

        launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
