// Stand-in for the native-banner ad SDK's Ad.
package com.welvonor.faccebook.ads;

public interface Ad {
}
