// Stand-in for the native-banner ad SDK's AdError.
package com.welvonor.faccebook.ads;

public class AdError {
}
