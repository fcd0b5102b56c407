/*
 * Wraps a source and a destination Uri in an Intent under the two extra keys; of is the only way
 * to build one.
 */
package com.fentedex.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Builds the crop request: the image to crop and where the result goes.
 */
public class UCrop {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    public static final String EXTRA_INPUT_URI = "com.fentedex.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.fentedex.ucrop.OutputUri";

    private final Uri source;
    private final Uri destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * The Intent carries no component or action, only the two extras, so the caller sets what it
     * starts.
     */
    public Intent getIntent(Context context) {
        return new Intent().putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }
}
