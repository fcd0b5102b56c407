/*
 * Attach and detach callbacks taking an AdVideoView; VideoPluginLayout implements both of them.
 */
package com.welvonor.faccebook.ads.internal.view.f.controls;

import com.welvonor.faccebook.ads.internal.view.video.AdVideoView;

public interface VideoStateListener {
    void onVideoAttached(AdVideoView videoView);
    void onVideoDetached(AdVideoView videoView);
}
