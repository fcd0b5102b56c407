/*
 * Event holding a Uri that is set once at construction.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import android.net.Uri;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class UriEvent extends Event {
    private final Uri uri;

    public UriEvent(Uri uri) {
        this.uri = uri;
    }
}
