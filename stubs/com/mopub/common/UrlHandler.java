// Stand-in for MoPub's UrlHandler: the ad links it would open never exist here, so it handles nothing.
package com.mopub.common;

import android.content.Context;

public class UrlHandler {
    private UrlHandler() {
    }

    public void handleUrl(Context context, String url) {
    }

    public static class Builder {
        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler();
        }
    }
}
