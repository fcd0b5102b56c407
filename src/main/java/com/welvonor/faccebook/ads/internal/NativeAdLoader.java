/*
 * Requests a batch of native ads for one placement and turns the response into loaded native
 * adapters, re-requesting on a timer. loadAds sends an AdRequest through an AdRequester that
 * reports back to this loader. onAdResponse stores the placement batch, schedules the next refresh
 * and walks the batch's definitions to create and load adapters, then gives the listener either
 * the adapters or a NO_FILL error. Errors schedule a retry after 30 minutes. RefreshTask reloads
 * only while the visibility check passes, polling every 5 seconds otherwise, until stopRefresh
 * clears the flag and removes pending posts.
 */
package com.welvonor.faccebook.ads.internal;

import android.content.Context;
import android.os.Handler;

import com.welvonor.faccebook.ads.AdSettings;
import com.welvonor.faccebook.ads.AdSize;
import com.welvonor.faccebook.ads.NativeAd;
import com.welvonor.faccebook.ads.internal.adapters.AdAdapter;
import com.welvonor.faccebook.ads.internal.adapters.AdAdapterFactory;
import com.welvonor.faccebook.ads.internal.adapters.AdAdapterListener;
import com.welvonor.faccebook.ads.internal.adapters.NativeAdapter;
import com.welvonor.faccebook.ads.internal.placement.AdPlacementBatch;
import com.welvonor.faccebook.ads.internal.placement.AdPlacementDefinition;
import com.welvonor.faccebook.ads.internal.settings.AdNetworkConfig;
import com.welvonor.faccebook.ads.internal.settings.AdSettingsLoader;
import com.welvonor.faccebook.ads.internal.context.AdContextHelper;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCache;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCacheFactory;
import com.welvonor.faccebook.ads.internal.request.AdRequest;
import com.welvonor.faccebook.ads.internal.request.AdRequester;
import com.welvonor.faccebook.ads.internal.request.AdResponse;
import com.welvonor.faccebook.ads.internal.protocol.AdErrorInternal;
import com.welvonor.faccebook.ads.internal.protocol.AdErrorType;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementConfig;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementException;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementParams;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementType;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementTypeInternal;
import com.welvonor.faccebook.ads.internal.util.common.AdPlacementFactory;
import com.welvonor.faccebook.ads.internal.util.common.AdSizeValue;
import com.welvonor.faccebook.ads.internal.util.common.ThreadUtil;
import com.welvonor.faccebook.ads.internal.util.common.WeakReferenceRunnable;
import com.welvonor.faccebook.ads.internal.util.visibility.AdVisibilityChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements AdRequester.AdRequestListener {
    static {
        // Runs once when the class is loaded, before any loader is constructed.
        ThreadUtil.init();
    }

    private final AdSize adSize;
    private final AdPlacementKind placementType;
    private final AdViewabilityCache adCache;
    private final AdPlacementParams adPlacement;

    private final Context context;
    private final String placementId;
    private final int adCount;
    private final AdRequester requester;

    private LoadListener listener;
    private boolean refreshEnabled;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the loader, and refresh tasks run there.
     */
    private final Handler handler;
    /**
     * A single shared instance lets stopRefresh cancel every pending post of it with one
     * removeCallbacks call.
     */
    private final Runnable refreshTask;

    /**
     * Set by onAdResponse and read by buildAdapters, so it must be assigned before adapters are
     * built.
     */
    private AdPlacementBatch placement;


    public NativeAdLoader(Context context,
                          String placementId,
                          AdPlacementKind placementType,
                          AdSize adSize,
                          AdPlacementParams adPlacement,
                          int adCount) {
        this.context = context;
        this.placementId = placementId;
        this.placementType = placementType;
        this.adSize = adSize;
        this.adPlacement = adPlacement;
        this.adCount = adCount;
        requester = new AdRequester(context);
        requester.setListener(this);
        refreshEnabled = true;
        handler = new Handler();
        refreshTask = new RefreshTask(this);
        adCache = AdViewabilityCacheFactory.getInstance(context);
        AdSettingsLoader.getInstance(context).load();
    }

    private List<NativeAdapter> buildAdapters() {
        final AdPlacementBatch batch = placement;
        // Pulls definitions until nextDefinition returns null. The batch's ad count only sets the
        // list's initial capacity.
        AdPlacementDefinition def = batch.nextDefinition();
        final List<NativeAdapter> adapters = new ArrayList<>(batch.getAdCount());
        while (def != null) {
            final AdAdapter baseAdapter = AdAdapterFactory.createAdapter(def.getAdapterKey(), AdPlacementType.NATIVE);
            // Definitions whose adapter key yields no adapter, or yields a non-native one, are
            // skipped without any report.
            if (baseAdapter != null
                    && baseAdapter.getPlacementType() == AdPlacementType.NATIVE) {
                // Each adapter gets the definition's own data under "data" and the batch-wide
                // definition under "definition".
                final Map<String, Object> params = new HashMap<>();
                params.put("data", def.getData());
                params.put("definition", batch.getDefinition());
                NativeAdapter adapter = (NativeAdapter) baseAdapter;
                adapter.loadNativeAd(context, new AdAdapterListener() {
                    @Override
                    public void onAdLoaded(NativeAdapter adapter) {
                        // Adapters enter the list only through this callback. Load errors, clicks
                        // and impressions are ignored, so an adapter that fails is simply absent
                        // from the result.
                        adapters.add(adapter);
                    }

                    @Override
                    public void onAdError(NativeAdapter adapter, AdErrorInternal error) {
                        // NO-OP
                    }

                    @Override
                    public void onAdClicked(NativeAdapter adapter) {
                        // NO-OP
                    }

                    @Override
                    public void onLoggingImpression(NativeAdapter adapter) {
                        // NO-OP
                    }
                }, adCache, params, NativeAd.getViewTraversalPredicate());
            }
            def = batch.nextDefinition();
        }

        return adapters;
    }

    public void loadAds() {
        AdPlacementConfig adPlacementConfig;
        try {
            // If building the placement config throws, the failure goes through onAdError, which
            // also schedules the 30 minute retry, and no request is sent.
            adPlacementConfig = new AdPlacementConfig(context, null, null, null);
        } catch (AdPlacementException e) {
            onAdError(AdErrorInternal.fromException(e));
            return;
        }
        // A null ad size is sent as a null size value. The allowed adapter types come from the
        // placement type derived from the placement kind.
        AdRequest adRequest = new AdRequest(context,
                new AdNetworkConfig(context, false),
                placementId,
                adSize == null ? null : new AdSizeValue(adSize.getHeight(),
                        adSize.getWidth()),
                placementType,
                adPlacement,
                null,
                AdAdapterFactory.getAdapterTypes(AdPlacementTypeInternal.fromPlacementKind(placementType).getPlacementType()),
                adCount,
                AdSettings.isTestMode(context),
                AdSettings.isChildDirected(),
                adPlacementConfig,
                AdPlacementFactory.fromSetting(AdContextHelper.getRequestSetting(context)));
        requester.sendRequest(adRequest);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void onResume() {
    }

    @Override
    public void onAdResponse(AdResponse adResponse) {
        final AdPlacementBatch batch = adResponse.getPlacementBatch();
        // A response without a batch throws IllegalStateException instead of reaching the
        // listener, and no refresh is scheduled.
        if (batch == null) {
            throw new IllegalStateException("no placement in response");
        }

        if (refreshEnabled) {
            long refreshPeriod = batch.getDefinition().getRefreshInterval();
            // An interval of 0 is replaced by 30 * 60 * 1000 = 1,800,000. postDelayed treats the
            // value as milliseconds.
            if (refreshPeriod == 0) {
                refreshPeriod = 30 * 60 * 1000; // 30min by default
            }
            handler.postDelayed(refreshTask, refreshPeriod);
        }
        // Stored before buildAdapters runs, because that method reads this field rather than
        // taking the batch as an argument.
        placement = batch;

        final List<NativeAdapter> adapters = buildAdapters();
        if (listener != null) {
            // When no adapter reported onAdLoaded, the result is NO_FILL with an empty message.
            // Without a listener, the adapters are still built and then dropped.
            if (adapters.isEmpty()) {
                listener.onAdError(AdErrorInternal.create(AdErrorType.NO_FILL, ""));
            } else {
                listener.onAdsLoaded(adapters);
            }
        }
    }

    @Override
    public void onAdError(AdErrorInternal e) {
        // retry after 30min
        if (refreshEnabled) {
            // The retry delay is fixed at 1,800,000 ms and ignores any refresh interval from an
            // earlier response.
            handler.postDelayed(refreshTask, 30 * 60 * 1000);
        }

        if (listener != null) {
            listener.onAdError(e);
        }
    }

    public void stopRefresh() {
        // Clearing the flag keeps later responses and errors from scheduling a refresh, and
        // removeCallbacks drops posts already queued.
        refreshEnabled = false;
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Holds the loader weakly so a queued post does not keep it alive. Once the loader is
     * collected, the task does nothing and the refresh chain ends.
     */
    private static final class RefreshTask extends
            WeakReferenceRunnable<NativeAdLoader> {

        public RefreshTask(NativeAdLoader ref) {
            super(ref);
        }

        @Override
        public void run() {
            final NativeAdLoader refreshable = getReference();
            if (refreshable == null) {
                return;
            }

            // reload now if possible, otherwise check again in 5s
            if (AdVisibilityChecker.isVisible(refreshable.context)) {
                // The reload schedules the next refresh through onAdResponse or onAdError.
                refreshable.loadAds();
            } else {
                // While the visibility check fails, the task re-posts itself every 5000 ms without
                // sending a request.
                refreshable.handler.postDelayed(refreshable.refreshTask, 5000);
            }
        }
    }

    /**
     * Each handled response or error leads to one call: either onAdError, or onAdsLoaded with a
     * non-empty list.
     */
    public static interface LoadListener {
        void onAdError(AdErrorInternal e);

        void onAdsLoaded(List<NativeAdapter> adapters);
    }
}
