/*
 * Shows an interstitial ad whose creative is a single image from the first content entry, inside
 * the toolbar layout of the base class. onCreate initializes the base, builds the content and
 * records a start time. The image loader starts the viewability tracker only after a successful
 * load, and the tracker's callback logs the impression once, with viewability and touch data.
 * Touches are recorded as they pass through onInterceptTouchEvent, so both impression and close
 * logs carry them. A configuration change rebuilds the content for the new orientation, and
 * onDestroy logs the close and stops the tracker.
 */
package com.welvonor.faccebook.ads.internal.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welvonor.faccebook.ads.AudienceNetworkActivity;
import com.welvonor.faccebook.ads.internal.adapters.data.AdContent;
import com.welvonor.faccebook.ads.internal.adapters.data.InterstitialData;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCache;
import com.welvonor.faccebook.ads.internal.events.EventLogger;
import com.welvonor.faccebook.ads.internal.events.EventRecord;
import com.welvonor.faccebook.ads.internal.util.common.DataSerializer;
import com.welvonor.faccebook.ads.internal.util.common.TouchRecorder;
import com.welvonor.faccebook.ads.internal.view.component.layouts.ContentParams;
import com.welvonor.faccebook.ads.internal.view.component.layouts.ContentView;
import com.welvonor.faccebook.ads.internal.view.component.layouts.ContentViewFactory;
import com.welvonor.faccebook.ads.internal.view.image.ImageLoadListener;
import com.welvonor.faccebook.ads.internal.view.image.ImageLoader;
import com.welvonor.faccebook.ads.internal.viewability.ViewabilityTracker;

import java.util.HashMap;
import java.util.Map;

public class InterstitialImageView extends AdContainerLayout {

    private final InterstitialData adData;
    private final ViewabilityTracker impressionTracker;
    /**
     * Collects touch events and the flag that limits impression logging to one; the same instance
     * is handed to the content view through ContentParams.
     */
    private final TouchRecorder touchData = new TouchRecorder();
    private final ViewabilityTracker.Listener impressionListener;

    /**
     * Set in onCreate and passed to the close event record in onDestroy.
     */
    private long startTime;

    public InterstitialImageView(Context context, InterstitialData adData, AdViewabilityCache adEvents) {
        super(context, adEvents);
        this.adData = adData;

        impressionListener = new ViewabilityTracker.Listener() {
            @Override
            public void onViewable() {
                // Repeated viewable callbacks, e.g. after a rebuild loads the image and starts the
                // tracker again, still log only one impression.
                if (!touchData.isImpressionLogged()) {
                    touchData.markImpressionLogged();
                    final Map<String, String> viewabilityData = new HashMap<>();
                    impressionTracker.fillViewabilityData(viewabilityData);
                    // Touch data goes under the key touch in the same map as the viewability
                    // fields.
                    viewabilityData.put("touch", DataSerializer.serialize(touchData.getTouchData()));
                    adEvents.logImpression(InterstitialImageView.this.adData.getToken(), viewabilityData);
                    if (getAudienceNetworkListener() != null) {
                        getAudienceNetworkListener().onEvent("com.welvonor.faccebook.ads.interstitial.impression.logged");
                    }
                }
            }
        };

        // The listener is assigned before this line because the tracker receives it at
        // construction; the tracker watches this whole layout and then takes its config from the
        // ad data.
        impressionTracker = new ViewabilityTracker(this, 100, impressionListener);
        impressionTracker.setConfig(adData.getViewabilityConfig());
    }

    /**
     * Builds a fresh image view, loader and content view on each call, so it serves both onCreate
     * and every configuration change.
     */
    private void setUpContent(int orientation) {
        final AdContent data = adData.getContents().get(0);

        final ImageView imageView = new ImageView(getContext());
        // Centers the image without scaling, and the loader is given the creative's width and
        // height.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        final ImageLoader imageDownloader = new ImageLoader(imageView)
                .withSize(data.getCreative().getImageWidth(), data.getCreative().getImageHeight());
        imageDownloader.setListener(new ImageLoadListener() {
            @Override
            public void onComplete(boolean success) {
                // A failed load never starts the tracker, so no impression is logged for an image
                // that was not shown.
                if (success) {
                    impressionTracker.start();
                }
            }
        });
        imageDownloader.load(data.getCreative().getImageUrl());

        // The factory chooses the layout from these params, including toolbar height and
        // orientation, and the returned view decides whether the toolbar is shown.
        final ContentView mainContentView =
                ContentViewFactory.create(new ContentParams.Builder(
                        getContext(),
                        adEvents,
                        getAudienceNetworkListener(),
                        adData,
                        imageView,
                        impressionTracker,
                        touchData).setToolbarHeight(toolbarHeight).setOrientation(orientation).build());

        showContent(mainContentView, mainContentView.hasToolbar(), orientation);
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, AudienceNetworkActivity audienceNetworkActivity) {
        super.initialize(audienceNetworkActivity, adData);
        // Orientation is read from the activity's current configuration.
        setUpContent(audienceNetworkActivity.getResources().getConfiguration().orientation);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no op
    }

    @Override
    public void onPause() {
        // no op
    }

    @Override
    public void onResume() {
        // no op
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds content for the new orientation before the base class schedules its toolbar
        // update.
        this.removeAllViews();
        setUpContent(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The XOUT event is logged whenever adData is present; the close event with viewability
        // and touch data needs a non-empty token as well.
        if (adData != null) {
            EventLogger.log(EventRecord.create(startTime,
                    EventRecord.Type.XOUT, adData.getAdId()));
            if (!TextUtils.isEmpty(adData.getToken())) {
                final Map<String, String> viewabilityData = new HashMap<>();
                impressionTracker.fillViewabilityData(viewabilityData);
                viewabilityData.put("touch", DataSerializer.serialize(touchData.getTouchData()));
                adEvents.logClose(adData.getToken(), viewabilityData);
            }
        }
        // Stops viewability tracking before the base class clears the layout.
        impressionTracker.stop();
        super.onDestroy();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Records every touch on its way to the children and returns the parent's result, so
        // interception behaves as in RelativeLayout.
        touchData.record(motionEvent, this, this);
        return super.onInterceptTouchEvent(motionEvent);
    }
}
