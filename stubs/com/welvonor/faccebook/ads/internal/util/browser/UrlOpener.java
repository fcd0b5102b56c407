// Stand-in for the native-banner ad SDK's UrlOpener: ad links are not opened.
package com.welvonor.faccebook.ads.internal.util.browser;

import android.content.Context;
import android.net.Uri;

public class UrlOpener {
    public static void open(UrlOpener opener, Context context, Uri uri, String trackingUrl) {
    }
}
