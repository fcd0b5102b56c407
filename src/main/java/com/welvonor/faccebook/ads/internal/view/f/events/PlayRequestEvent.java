/*
 * Carries no data; subscribers match this event by its class alone.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class PlayRequestEvent extends Event {
}
