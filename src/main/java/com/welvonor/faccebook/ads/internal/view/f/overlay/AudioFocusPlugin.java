/*
 * Ties audio focus to events on the attached video's event bus. A play request lazily creates one
 * focus-change listener, held only through a WeakReference, and requests music-stream focus with
 * it. Stop events, focus-lost events and removal from the window all abandon focus using that same
 * listener. Losing focus reaches the video through that listener's callback, which pauses it on
 * the main thread. The bus listeners are registered on attach and unregistered on detach, while
 * getVideoView still returns the view.
 */
package com.welvonor.faccebook.ads.internal.view.f.overlay;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.welvonor.faccebook.ads.internal.view.f.controls.VideoPluginLayout;
import com.welvonor.faccebook.ads.internal.view.f.events.AudioFocusLostEvent;
import com.welvonor.faccebook.ads.internal.view.f.events.AudioFocusLostListener;
import com.welvonor.faccebook.ads.internal.view.f.events.PlayRequestEvent;
import com.welvonor.faccebook.ads.internal.view.f.events.PlayRequestListener;
import com.welvonor.faccebook.ads.internal.view.f.events.StopEvent;
import com.welvonor.faccebook.ads.internal.view.f.events.UriEventListener;

import java.lang.ref.WeakReference;

// This plugin will give the videoView audio focus when it starts playing,
// unfocus audio when it stops playing, and pause the video when focus is lost
public class AudioFocusPlugin extends VideoPluginLayout {
    /**
     * Null until the first play request. If its referent has been collected, the next play request
     * builds a new listener, and abandon calls pass null when no listener was ever built.
     */
    private WeakReference<AudioManager.OnAudioFocusChangeListener> audioFocusListener = null;

    private final UriEventListener pauseListener = new UriEventListener() {
        @Override
        public void handle(StopEvent event) {
            AudioManager audioManager =
                    (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener == null ? null : audioFocusListener.get());
        }
    };

    private final AudioFocusLostListener focusLostListener = new AudioFocusLostListener() {
        @Override
        public void handle(AudioFocusLostEvent event) {
            AudioManager audioManager =
                    (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(audioFocusListener == null ? null : audioFocusListener.get());
        }
    };

    private final PlayRequestListener playListener = new PlayRequestListener() {
        @Override
        public void handle(PlayRequestEvent event) {
            if (audioFocusListener == null || audioFocusListener.get() == null) {
                audioFocusListener = new WeakReference<AudioManager.OnAudioFocusChangeListener>(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(final int focusChange) {
                        // Posting to the main looper makes the pause run on the UI thread,
                        // whichever thread delivers the focus change.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // AudioManager reports focus losses as negative codes and gains as
                                // positive ones, so only a loss pauses. The video view is checked
                                // again because a detach may have cleared it before the posted
                                // task runs.
                                if (getVideoView() != null && focusChange <= 0) {
                                    getVideoView().pause(false);
                                }
                            }
                        });
                    }
                });
            }

            // Requests permanent gain on the music stream, passing the listener created or kept
            // above.
            AudioManager audioManager =
                    (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Request audio focus
            audioManager.requestAudioFocus(audioFocusListener.get(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        }
    };

    public AudioFocusPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        if (getVideoView() != null) {
            getVideoView().getEventBus().register(playListener, pauseListener, focusLostListener);
        }
    }

    @Override
    protected void onDetached() {
        if (getVideoView() != null) {
            // Unregisters before super.onDetached, while the base class still holds the video
            // view.
            getVideoView().getEventBus().unregister(focusLostListener, pauseListener, playListener);
        }
        super.onDetached();
    }

    @Override
    protected void onDetachedFromWindow() {
        AudioManager audioManager =
                (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Leaving the window abandons focus even if no stop event has arrived.
        audioManager.abandonAudioFocus(audioFocusListener == null ? null : audioFocusListener.get());

        super.onDetachedFromWindow();
    }
}
