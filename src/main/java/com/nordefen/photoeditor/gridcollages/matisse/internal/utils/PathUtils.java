package com.nordefen.photoeditor.gridcollages.matisse.internal.utils;

import android.content.Context;
import android.net.Uri;

import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import java.io.File;

public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The file path of a file Uri or of a MediaStore content Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        File file = FileUtils.getFileByUri(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }
}
