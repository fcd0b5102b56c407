// Stand-in for MoPub's ViewBinder.
package com.mopub.nativeads;

/**
 * Layout id is ignored, unlike MoPub's.
 */
public class ViewBinder {
    private ViewBinder() {
    }

    public static class Builder {
        public Builder(int layoutId) {
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
