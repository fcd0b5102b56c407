// Stand-in for MoPub's NativeImageHelper: the stand-in ads carry no images to load.
package com.mopub.nativeads;

import android.widget.ImageView;

public class NativeImageHelper {
    public static void loadImageView(String url, ImageView imageView) {
    }
}
