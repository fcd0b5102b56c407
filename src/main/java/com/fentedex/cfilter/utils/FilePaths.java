/*
 * Builds paths under the app's internal files directory and answers filter-code lookups. Only
 * encodePrivateFolder creates a folder; the FilterMarket getters only build strings. The filter
 * checks lowercase the code before searching FilterCodeTable's lists.
 */
package com.fentedex.cfilter.utils;

import android.content.Context;

import java.io.File;

import com.fentedex.cfilter.data.filters.FilterCodeTable;

public class FilePaths {
    /**
     * mkdir creates only the last folder level and its result is ignored, so the path is returned
     * whether or not the folder now exists.
     */
    public static String encodePrivateFolder(Context context, String folderName) {
        String folderPath = getFilesDir(context) + File.separator + folderName;
        File folder = new File(folderPath);
        if (!folder.exists())
            folder.mkdir();
        return folderPath;
    }

    public static String encodeTempEditFolder(Context context) {
        return encodePrivateFolder(context, "temp_edit_folder");
    }

    public static String getFilesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getFilesDirForFilterFile(Context context) {
        return getFilesDirForFilterMarket(context) + File.separator + "filterfile";
    }

    public static String getFilesDirForFilterMarket(Context context) {
        return getFilesDir(context) + File.separator + "FilterMarket";
    }

    public static String getFilesDirForPipFile(Context context) {
        // The trailing separator lets callers append a file name directly, as the PIP check does.
        return getFilesDirForFilterMarket(context) + File.separator + "frame" + File.separator;
    }

    public static boolean isAdjustFilter(String filterCode) {
        // A null code throws, because it is lowercased before the search.
        return (FilterCodeTable.adjustFilterCodes.indexOf(filterCode.toLowerCase()) >= 0);
    }

    public static boolean isLocalFilter(String filterCode) {
        return (FilterCodeTable.localFilterCodes.indexOf(filterCode.toLowerCase()) >= 0);
    }

    /**
     * For pipName "x" this checks FilterMarket/frame/x.zip under the files directory; the file
     * must exist and be longer than 100 bytes, so a file of exactly 100 bytes counts as not
     * downloaded.
     */
    public static boolean isPIPHasDownloadAndVerifyIntegrity(Context context, String pipName) {
        File pipFile = new File(getFilesDirForPipFile(context) + pipName + ".zip");
        if (pipFile.exists())
            return (pipFile.length() > 100L);
        return false;
    }
}
