// Stand-in for the native-banner ad SDK's Event.
package com.welvonor.faccebook.ads.internal.eventbus;

public abstract class Event {
}
