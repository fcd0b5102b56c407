/*
 * Shows the time left in the attached video as mm:ss text, optionally inside a caller-supplied
 * template. The text is refreshed on every progress event from the video's event bus, registered
 * on attach and removed on detach.
 */
package com.welvonor.faccebook.ads.internal.view.f.overlay;

import android.content.Context;
import android.widget.TextView;

import com.welvonor.faccebook.ads.internal.eventbus.EventSubscriber;
import com.welvonor.faccebook.ads.internal.view.f.controls.VideoPluginLayout;
import com.welvonor.faccebook.ads.internal.view.f.events.ProgressEvent;

import java.util.concurrent.TimeUnit;

public class CountdownPlugin extends VideoPluginLayout {
    private final TextView countdownText;
    private final String countdownFormat;

    public CountdownPlugin(Context context, String countdownFormat) {
        super(context);

        countdownText = new TextView(context);
        this.countdownFormat = countdownFormat;
        addView(countdownText);
    }

    private String formatRemaining(long remainingInMs) {
        // Zero or negative time, such as a position past the duration, shows 00:00 and bypasses
        // the template.
        if (remainingInMs <= 0) {
            return "00:00";
        }

        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingInMs);
        // Minutes are not wrapped, and seconds are the remainder within the minute: 125500 ms
        // gives 2 and 5, shown as 02:05.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingInMs % (1000 * 60));

        if (countdownFormat.isEmpty()) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            // Every {{REMAINING_TIME}} in the template is replaced; a template without it shows
            // unchanged, and a null template throws at isEmpty.
            return countdownFormat.replace("{{REMAINING_TIME}}",
                    String.format("%02d:%02d", minutes, seconds));
        }
    }

    private final EventSubscriber<ProgressEvent> progressListener = new EventSubscriber<ProgressEvent>() {
        @Override
        public Class<ProgressEvent> getEventType() {
            return ProgressEvent.class;
        }

        @Override
        public void handle(ProgressEvent event) {
            if (getVideoView() == null) {
                return;
            }

            // Remaining time comes from the view's duration and current position, not from the
            // event itself.
            countdownText.setText(formatRemaining(getVideoView().getDuration() - getVideoView().getCurrentPositionInMillis()));
        }
    };

    @Override
    protected void onAttached() {
        super.onAttached();
        if (getVideoView() != null) {
            getVideoView().getEventBus().register(progressListener);
        }
    }

    @Override
    protected void onDetached() {
        if (getVideoView() != null) {
            getVideoView().getEventBus().unregister(progressListener);
        }
        super.onDetached();
    }

    public void setCountdownTextColor(int color) {
        countdownText.setTextColor(color);
    }
}
