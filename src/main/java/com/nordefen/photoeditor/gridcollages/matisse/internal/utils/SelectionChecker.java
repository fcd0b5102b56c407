/*
 * Checks used before an item is picked or shown: whether the configured filters accept it, and
 * what on-screen size its image gets. They read shared state, the filters in SelectionSpec and the
 * activity's display metrics.
 */
package com.nordefen.photoeditor.gridcollages.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import java.io.InputStream;

public final class SelectionChecker {

    private SelectionChecker() {
    }

    public static boolean assertAddSelection(Context context, Item item) {
        // Not quiet, so a refused item shows a toast.
        return assertAddSelection(context, item, false);
    }

    /**
     * True when every filter of SelectionSpec accepts the item. A refused item gets a toast unless
     * quiet is set.
     */
    public static boolean assertAddSelection(Context context, Item item, boolean quiet) {
        // Stops at the first refusing filter; with the empty list reset leaves, every item is
        // accepted.
        for (MediaTypeFilter filter : SelectionSpec.getInstance().filters) {
            if (!filter.accepts(item)) {
                if (!quiet) {
                    Toast.makeText(context, R.string.gallery_unsupported_type, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The size to show the image at: its own size scaled to fit the screen, or the screen size when
     * the image can't be read.
     */
    public static Point getBitmapSize(Uri uri, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header into outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // Makes the size test below fall back to the screen size when opening or decoding
            // throws.
            options.outWidth = 0;
        } finally {
            FileUtils.close(in);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
        // One scale keeps the aspect ratio. On a 1080x1920 screen a 4000x3000 image gets min(0.27,
        // 0.64) = 0.27 and becomes 1080x810; a 540x960 image gets 2 and grows to 1080x1920.
        float scale = Math.min((float) metrics.widthPixels / options.outWidth,
                (float) metrics.heightPixels / options.outHeight);
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }
}
