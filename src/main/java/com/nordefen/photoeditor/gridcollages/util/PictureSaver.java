/*
 * Saves a Bitmap to a given path as a quality-100 JPEG. The three variants differ in what they
 * return and whether the media scanner is notified. Each compresses into memory first and then
 * writes the whole buffer at once, and write errors become a null result.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureSaver {
    public static Uri savePicture(Context context, Bitmap bitmap, String fileFullPath) {
        // Makes sure Pictures/PhotoEdit exists on public storage and returns null if it cannot be
        // created. The file itself is still written to fileFullPath, which need not lie in that
        // folder.
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEdit");
        if (!(path.exists() || path.mkdirs())) return null;

        File filename = new File(fileFullPath);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream fout = new FileOutputStream(filename)) {
                fout.write(baos.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The scan broadcast asks the media store to index the new file so gallery apps can find
        // it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(filename);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        return contentUri;
    }

    public static Uri savePicture(Bitmap bitmap, String fileFullPath) {
        // Same write without the folder check or media scan. Any exception, not only IOException,
        // gives null.
        File filename = new File(fileFullPath);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try (FileOutputStream fout = new FileOutputStream(filename)) {
                fout.write(baos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(filename);
    }

    public static File savePictureFile(Bitmap bitmap, String fileFullPath) {
        // Returns the File instead of a Uri, and null on any failure.
        File filename = new File(fileFullPath);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try (FileOutputStream fout = new FileOutputStream(filename)) {
                fout.write(baos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            filename = null;
        }
        return filename;
    }
}
