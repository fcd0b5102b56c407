/*
 * Carries no data; subscribers recognise this event purely by its class.
 */
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class PauseEvent extends Event {
}
