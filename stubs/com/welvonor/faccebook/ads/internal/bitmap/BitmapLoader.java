// Stand-in for the native-banner ad SDK's BitmapLoader: a plain grey square in place of each built-in image.
package com.welvonor.faccebook.ads.internal.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.welvonor.faccebook.ads.internal.util.images.EncodedBitmap;

public class BitmapLoader {
    public static Bitmap decodeEncodedBitmap(EncodedBitmap image) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
