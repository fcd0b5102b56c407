// Stand-in for the native-banner ad SDK's ErrorEvent.
package com.welvonor.faccebook.ads.internal.view.f.events;

import com.welvonor.faccebook.ads.internal.eventbus.Event;

public class ErrorEvent extends Event {
}
