package com.nordefen.photoeditor.gridcollages.grid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.fentedex.liongrids.shape.GridShape;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

public class GridImageSaver {

    /**
     * Sets the shape's bounds and size from its current path.
     */
    public static void transformRectF(GridShape shape) {
        RectF rect = new RectF();
        shape.path.computeBounds(rect, true);
        shape.left = rect.left;
        shape.top = rect.top;
        shape.right = rect.right;
        shape.bottom = rect.bottom;
        shape.size.width = rect.width();
        shape.size.height = rect.height();
    }

    /**
     * Writes the bitmap as a PNG to path, replacing the file there. Returns its file Uri, or null
     * when it cannot be written.
     */
    public static Uri saveTemPicture(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }
}
