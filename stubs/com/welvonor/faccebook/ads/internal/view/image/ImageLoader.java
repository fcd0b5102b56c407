// Stand-in for the native-banner ad SDK's ImageLoader: no creative images are served here, so every load fails.
package com.welvonor.faccebook.ads.internal.view.image;

import android.widget.ImageView;

public class ImageLoader {
    private ImageLoadListener listener;

    public ImageLoader(ImageView imageView) {
    }

    public ImageLoader withSize(int width, int height) {
        return this;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void load(String url) {
        if (listener != null) {
            listener.onComplete(false);
        }
    }
}
