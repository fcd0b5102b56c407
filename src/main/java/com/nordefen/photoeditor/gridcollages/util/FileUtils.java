/*
 * Builds paths under the app's files dir and external storage, and provides stream closing, text
 * file reading and writing, Uri to File resolution and media deletion. Most failures are logged
 * through LogUtil and come back as null or false instead of being thrown; close is the cleanup the
 * other helpers use in their finally blocks.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App file locations (stickers, scenes, filter descriptions under filesDir) and small file and
 * media-store helpers.
 */
public class FileUtils {

    /**
     * Accepts null and logs a failed close instead of throwing, so it can sit in a finally block
     * without hiding an earlier exception.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.error(e);
            }
        }
    }

    /**
     * A file Uri is returned as it is; a content Uri becomes the file Uri of its _data column, or
     * null when the row has no path.
     */
    public static Uri contentUri2FileUri(Context context, Uri uri) {
        File file = getFileByUri(context, uri);
        return file == null ? null : Uri.fromFile(file);
    }

    public static File getFileByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri is turned into a File directly, without checking that it exists.
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            // Asks only for the _data column; no cursor, no row or a null path all lead to null,
            // and a thrown exception is logged.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0));
            }
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            // Runs on every path, including the early return above.
            close(cursor);
        }
        return null;
    }

    /**
     * Deletes the item's file, if it is still there, and its media-store row. True when either
     * went.
     */
    public static boolean deleteImage(Context context, Item item) {
        boolean deleted = false;
        if (item.path != null) {
            File file = new File(item.path);
            // A missing file or null path leaves deleted false without an error.
            deleted = file.exists() && file.delete();
        }
        try {
            // Runs even when the file step did nothing, so a row whose file is gone is still
            // removed; |= keeps a true from the file step.
            deleted |= context.getContentResolver().delete(item.getContentUri(), null, null) > 0;
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return deleted;
    }

    public static String getExternalStoragePublicDirectoryPath(String dirName) {
        // Joins dirName onto the external storage root; no folder is created.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName;
    }

    public static String getFilesDirForSticker(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "sticker";
    }

    public static String getFilesDirForScene(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "scene";
    }

    public static String getFilesDirForFilterDescription(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "FilterMarket" + File.separator + "description";
    }

    public static String getDescFileByTypeCode(Context context, String typeCode) {
        return getFilesDirForFilterDescription(context) + File.separator + typeCode;
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two reads stays
            // whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.error(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static void writeTxtFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result is not checked; if the folder can't be made, opening the file throws and is
        // logged.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            // Replaces any existing file with the same name.
            out = new FileOutputStream(new File(dir, fileName));
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.error(e);
        } finally {
            close(out);
        }
    }

    /** Asks the media scanner to scan external storage again. */
    public static void scanMediaFile(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }
}
