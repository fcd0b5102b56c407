// Stand-in for the native-banner ad SDK's StopEvent.
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class StopEvent extends Event {
}
