// Stand-in for the native-banner ad SDK's AdInstance.
package com.welvonor.faccebook.ads.internal.adapters;

public interface AdInstance {
}
