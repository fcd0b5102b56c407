package com.welvonor.faccebook.ads.internal.view.f.controls;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvonor.faccebook.ads.internal.view.video.AdVideoView;

/**
 * A plugin that can be attached to a video view and receive callbacks when it is attached or detached
 */
public abstract class VideoPluginLayout extends RelativeLayout implements VideoStateListener {
    @Nullable
    private AdVideoView videoView;

    public VideoPluginLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor makes the plugin fill its parent. The single-argument constructor
     * leaves the layout params to the caller.
     */
    public VideoPluginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The view is stored before onAttached runs, so subclasses can call getVideoView() inside it.
     */
    @Override
    public void onVideoAttached(AdVideoView videoView) {
        this.videoView = videoView;
        onAttached();
    }

    /* This plugin has been attached to a videoView */
    protected void onAttached() {
        // no-op
    }

    /**
     * onDetached runs while the reference is still set, so subclasses can unregister from the
     * view's event bus before it is cleared.
     */
    @Override
    public void onVideoDetached(AdVideoView videoView) {
        onDetached();
        this.videoView = null;
    }

    /* This plugin is about to be detached from a videoView */
    protected void onDetached() {
        // no-op
    }

    @Nullable
    protected AdVideoView getVideoView() {
        return videoView;
    }
}
