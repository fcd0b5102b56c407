// Stand-in for the native-banner ad SDK's NativeAd: only the view predicate its loader asks for.
package com.welvonor.faccebook.ads;

public class NativeAd {
    /** No predicate: the adapters look at every view. */
    public static ViewTraversalPredicate getViewTraversalPredicate() {
        return null;
    }

    public interface ViewTraversalPredicate {
    }
}
