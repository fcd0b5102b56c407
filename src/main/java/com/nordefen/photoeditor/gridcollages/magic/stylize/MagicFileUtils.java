/*
 * Builds the path of a private scratch folder under the app's files directory, creating the folder
 * on demand, and checks whether a named file exists inside it.
 */
package com.nordefen.photoeditor.gridcollages.magic.stylize;

import android.content.Context;

import java.io.File;

public class MagicFileUtils {
    public static String getTempFolderPath(Context context){
        String dirPath = context.getFilesDir().getAbsolutePath() + "/magic_temp_folder";

        File cacheFile = new File(dirPath);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        return dirPath;
    }

    public static boolean isFileExit(Context context,String fileName){
        // Goes through getTempFolderPath, so even a plain existence check creates the folder when
        // it is missing.
        File file = new File(getTempFolderPath(context)+File.separator+fileName);
        return file.exists();
    }
}
