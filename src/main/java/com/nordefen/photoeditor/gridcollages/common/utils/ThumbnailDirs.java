/*
 * Makes sure a hidden .thumbnail folder exists under <external root>/<app_name>, creating parent
 * folders as needed.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.os.Environment;

import com.nordefen.photoeditor.gridcollages.R;

import java.io.File;

public class ThumbnailDirs {
    public static boolean createThumbnailDirectory(Context context) {
        String appName = context.getString(R.string.app_name);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + appName
                + File.separator
                + ".thumbnail";

        File file = new File(path);
        // True when the path already exists or mkdirs succeeds; exists() is also true when a plain
        // file sits at that path.
        return file.exists() ? true : file.mkdirs();
    }
}
