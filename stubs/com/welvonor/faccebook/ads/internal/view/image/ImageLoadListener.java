// Stand-in for the native-banner ad SDK's ImageLoadListener.
package com.welvonor.faccebook.ads.internal.view.image;

public interface ImageLoadListener {
    void onComplete(boolean success);
}
