/*
 * Builds file system paths for the hidden storage area: a per-device root under public external
 * storage, a data folder inside it, names for stored files, and derived paths for records, locks,
 * thumbnails and renamed sources. Both directory getters try to create their folder when it is
 * missing before returning the path.
 */
package com.nordefen.photoeditor.gridcollages.album.vault.util;

import android.provider.Settings;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import java.io.File;

public class PrivacyPaths {
    /**
     * Cached root path, filled on the first getPrivacyDirectory call and reused after that.
     */
    private static String privacyDirectory;

    public static int defaultSize = 8;

    private static String thumbnailSuffix = ".thumbnail";
    private static String conflictSuffix = ".conflict";
    private static String separator = "_";

    public static String generatePrivacyName() {
        return System.currentTimeMillis() + "";
    }

    public static String getDataRecordPath(String privacyFileName) {
        return privacyFileName + separator;
    }

    public static String getPrivacyDataDirectory() {
        String privacyDirectory = PrivacyPaths.getPrivacyDirectory() + "data" + "/";
        File privacyDirectoryFile = new File(privacyDirectory);
        if (!privacyDirectoryFile.exists() || !privacyDirectoryFile.isDirectory()) {
            privacyDirectoryFile.mkdir();
        }
        return privacyDirectory;
    }

    public static String getPrivacyDirectory() {
        if (privacyDirectory == null) {
            // The folder name ends in the device's Settings.Secure android_id, so each device gets
            // its own root. The mkdir below creates only the last level, not missing parents.
            privacyDirectory = FileUtils.getExternalStoragePublicDirectoryPath(".magicphoto_privacy_root_" + Settings.Secure.getString(MagicPhotoApplication.getInstance().getContentResolver(), "android_id")) + "/";
        }
        File privacyDirectoryFile = new File(privacyDirectory);
        if (!privacyDirectoryFile.exists() || !privacyDirectoryFile.isDirectory()) {
            privacyDirectoryFile.mkdir();
        }
        return privacyDirectory;
    }

    public static String getPrivacyFilePath() {
        return PrivacyPaths.getPrivacyDataDirectory() + PrivacyPaths.generatePrivacyName();
    }

    public static String getSourceConflictPath(String sourcePath) {
        File sourceFile = new File(sourcePath);
        // Prefixes the file name with a random number from 0 to 999, so /dcim/a.jpg with 42
        // becomes /dcim/42a.jpg.
        String src = sourceFile.getParent() + "/" + (int) (Math.random() * 1000) + "" + sourceFile.getName();
        return src;
    }

    public static String getVideoLockPath(String sourcePath) {
        return sourcePath + ".lock";
    }

    public static String getVideoThumbnailPath(String sourcePath) {
        return sourcePath + thumbnailSuffix;
    }
}
