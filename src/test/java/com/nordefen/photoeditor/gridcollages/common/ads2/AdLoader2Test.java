/*
 * Runs the two-network ad waterfall under Robolectric with no network able to fill. The loader is
 * built with a location, a Facebook and an AdMob unit id, a fill listener that inflates into a
 * hidden container, and an error listener that counts calls. With Facebook first and AdMob second,
 * init must not report an error itself. Each network's no fill takes one main-looper task, so only
 * the second task brings the single error. After that nothing is filled and the container stays
 * hidden.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.nordefen.photoeditor.gridcollages.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoader2Test {

    @Test
    public void waterfallTriesEachNetworkThenEndsInErrorListenerAndSlotStaysHidden() {
        // A plain Activity is enough as the context for both the inflater and the loader.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout adContainer = new FrameLayout(activity);
        // The container starts GONE, and the final assert checks that no fill path ever showed it.
        adContainer.setVisibility(View.GONE);
        final AdInflater bannerAd = new AdInflater.AdInflaterBuilder()
                .setContext(activity)
                .setBaseLayoutResId(R.layout.ad_mix_banner)
                .build();
        final List<Object> filled = new ArrayList<>();
        // A one-element array lets the anonymous listener raise the count, since captured locals
        // must be effectively final.
        final int[] errors = {0};

        AdLoader2 loader = new AdLoader2.AdLoaderBuilder()
                .setContext(activity)
                .setLocation("EDIT_PAGE")
                .setFbNativeID("fb-unit")
                .setAdmobNativeId("admob-unit")
                .setFillListener(new AdLoader2.FillListener() {
                    @Override
                    public void fillAd(Object ad) {
                        filled.add(ad);
                        AdInflater.updateItemAd(ad, bannerAd, adContainer);
                    }
                })
                .setErrorListener(new AdLoader2.ErrorListener() {
                    @Override
                    public void onAdError() {
                        errors[0]++;
                    }
                })
                .build();
        // The order sets the waterfall: Facebook is asked first, AdMob only after Facebook's
        // failure.
        loader.setDefaultPriority(Arrays.asList("facebook", "admob"));
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Tasks left over from activity setup are drained now, so each runOneTask below runs a
        // task queued from init onward.
        mainLooper.idle();

        loader.init();
        assertEquals("no fill arrives later, not inside init()", 0, errors[0]);
        // runOneTask runs exactly one queued task, so after this step only the Facebook failure
        // has run and the error count must still be 0.
        mainLooper.runOneTask();
        assertEquals("after Facebook's no fill the waterfall asks AdMob", 0, errors[0]);
        mainLooper.runOneTask();
        assertEquals(1, errors[0]);

        // A full drain afterwards must not bring a second error, so the waterfall stops once its
        // list is used up.
        mainLooper.idle();
        assertEquals(1, errors[0]);
        assertTrue(filled.isEmpty());
        assertEquals(View.GONE, adContainer.getVisibility());
    }
}
