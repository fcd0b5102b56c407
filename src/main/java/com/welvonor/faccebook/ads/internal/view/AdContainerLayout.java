/*
 * Provides a base relative layout for full-screen ad screens that stacks a content view under a
 * fixed-height toolbar and switches immersive mode through a FullScreenController. Subclasses must
 * call initialize with the hosting activity and ad data before showContent, because showContent
 * reads the orientation styles that initialize stores in adConfig. Each showContent call rebuilds
 * the children, styles the toolbar for the given orientation and notifies the listener given to
 * setListener. On a configuration change the toolbar is prepared first and updated after the next
 * layout pass, and onDestroy releases the controller and clears the children.
 */
package com.welvonor.faccebook.ads.internal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.welvonor.faccebook.ads.AudienceNetworkActivity;
import com.welvonor.faccebook.ads.internal.adapters.data.InterstitialData;
import com.welvonor.faccebook.ads.internal.adapters.data.OrientationStyles;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCache;
import com.welvonor.faccebook.ads.internal.util.common.FullScreenController;
import com.welvonor.faccebook.ads.internal.util.common.ViewUtils;

abstract public class AdContainerLayout extends RelativeLayout implements AudienceNetworkView {
    /**
     * Toolbar height in pixels: 56 multiplied by ViewUtils.DENSITY and truncated to int, e.g. 112
     * at a density of 2.0, computed once when the class loads.
     */
    protected static final int toolbarHeight = (int) (56 * ViewUtils.DENSITY);
    protected final AdViewabilityCache adEvents;
    protected final ToolbarView toolbar;
    /**
     * Set by initialize and required by showContent, which picks its portrait or landscape style.
     */
    protected OrientationStyles adConfig;

    @Nullable
    private AudienceNetworkView.Listener audienceNetworkListener;
    private final FullScreenController fullScreenController;

    protected AdContainerLayout(Context context, AdViewabilityCache adEvents) {
        // Keeps the application context, so the layout holds no reference to the context passed
        // in.
        super(context.getApplicationContext());
        this.adEvents = adEvents;

        toolbar = new ToolbarView(getContext());
        fullScreenController = new FullScreenController(this);
    }

    /**
     * Removes every child and lets ViewUtils reset this view, so content can be added again from
     * an empty layout.
     */
    private void resetLayout() {
        removeAllViews();
        ViewUtils.resetView(this);
    }

    protected void showContent(View content, boolean withToolbar, int orientation) {
        // Returns to default mode before rebuilding so an earlier full-screen state does not carry
        // over; the toolbar is added after the content so it is drawn on top, both anchored at the
        // top.
        fullScreenController.setMode(FullScreenController.Mode.DEFAULT);
        resetLayout();

        final LayoutParams contentLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentLayoutParams.setMargins(0, withToolbar ? 0 : toolbarHeight, 0, 0);
        addView(content, contentLayoutParams);

        final LayoutParams toolbarLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                toolbarHeight);
        toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Only ORIENTATION_PORTRAIT selects the portrait style; any other value, including
        // undefined, uses the landscape style.
        int orientationToolbarColor = orientation == Configuration.ORIENTATION_PORTRAIT
                ? adConfig.getPortraitStyle().getColor(withToolbar) : adConfig.getLandscapeStyle().getColor(withToolbar);
        toolbar.applyStyle(orientation == Configuration.ORIENTATION_PORTRAIT
                ? adConfig.getPortraitStyle() : adConfig.getLandscapeStyle(), withToolbar);

        addView(toolbar, toolbarLayoutParams);
        ViewUtils.applyColor(this, orientationToolbarColor);

        if (audienceNetworkListener != null) {
            audienceNetworkListener.onContentShown(this);
            // Full-screen mode is entered only when a listener is set, a toolbar is wanted and the
            // device runs KitKat or later.
            if (withToolbar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fullScreenController.setMode(FullScreenController.Mode.FULL_SCREEN);
            }
        }
    }

    /**
     * Attaches the controller to the activity window and takes the layout config and toolbar
     * details from the data; the title comes from the first content entry, so the data needs at
     * least one. Closing the toolbar finishes the activity.
     */
    public void initialize(final AudienceNetworkActivity activity, InterstitialData data) {
        fullScreenController.attach(activity.getWindow());
        adConfig = data.getLayoutConfig();
        toolbar.setAdInfo(data.getToolbarInfo(), data.getToken(), data.getContents().get(0).getCreative().getTitle());
        toolbar.setToolbarListener(new ToolbarView.Listener() {
                @Override
                public void onClose() {
                    activity.finish();
                }
            });
    }

    protected AudienceNetworkView.Listener getAudienceNetworkListener() {
        return audienceNetworkListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Prepares the toolbar before the parent handles the change; the final update waits for a
        // layout pass so new dimensions are known.
        toolbar.prepareLayoutChange();
        super.onConfigurationChanged(newConfig);

        // Adapt the toolbar once the view has been laid out again.
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                toolbar.updateLayout();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Removing the listener makes the update run once instead of on every later
                    // layout pass.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        fullScreenController.release();
        // Dropping the toolbar listener releases the close callback that holds the activity.
        toolbar.setToolbarListener(null);
        resetLayout();
    }

    @Override
    public void setListener(AudienceNetworkView.Listener audienceNetworkListener) {
        this.audienceNetworkListener = audienceNetworkListener;
    }
}
