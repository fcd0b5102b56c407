/*
 * Drives a NativeAdLoader for a native banner placement that gets no ads, counting error callbacks
 * as the main looper's clock is moved on. The listener collects each error and fails the test on
 * any loaded ads. One error must arrive after the first load, one more after thirty minutes, and
 * none after stopRefresh.
 */
package com.welvonor.faccebook.ads.internal;

import android.os.Looper;

import com.welvonor.faccebook.ads.internal.adapters.NativeAdapter;
import com.welvonor.faccebook.ads.internal.protocol.AdErrorInternal;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

    @Test
    public void nativeBannerLoadReportsNoFillAndRetriesEveryHalfHourUntilStopped() {
        final List<AdErrorInternal> errors = new ArrayList<>();
        NativeAdLoader loader = new NativeAdLoader(RuntimeEnvironment.getApplication(), "banner-placement",
                AdPlacementKind.NATIVE_BANNER, null, new AdPlacementParams(), 1);
        loader.setListener(new NativeAdLoader.LoadListener() {
            @Override
            public void onAdError(AdErrorInternal e) {
                errors.add(e);
            }

            @Override
            public void onAdsLoaded(List<NativeAdapter> adapters) {
                // Any fill reaching this callback fails the test, since every load here must end
                // in an error.
                fail("the stand-in network has no fill");
            }
        });

        loader.loadAds();
        // Runs whatever loadAds queued on the main looper, so the first error has arrived before
        // it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());

        // Moving the looper clock 30 minutes runs the scheduled retry, which reports a second
        // error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(2, errors.size());
        loader.stopRefresh();
        // After stopRefresh another 30 minutes adds no error, so no retry is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(2, errors.size());
    }
}
