/*
 * Writes one bitmap to a preset file as a JPEG on the AsyncTask background thread, then on the UI
 * thread asks the media scanner to index that file and calls the callback once the scan completes.
 * The path returned from doInBackground, or null when the file is unset or writing fails, becomes
 * the argument of onPostExecute, and null skips both the scan and the callback. After a successful
 * write the bitmap is recycled, so callers must not draw it again.
 */
package com.fentedex.cfilter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask<Bitmap, Integer, String> {

    /**
     * Receives the path of the saved file; it is called only after a successful write and a
     * completed media scan.
     */
    public interface SaveCallback {
       void onSaved(String path);
    }

    private SaveCallback listener;

    private File file;

    private Context context;

    public BitmapSaveTask(Context context, File file, SaveCallback listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    /**
     * Deletes any existing file first so the stream starts from an empty file; returns the file's
     * path on success or null after logging an I/O failure.
     */
    private String saveToFile(Bitmap bitmap) {
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the top of the 0 to 100 JPEG range.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Recycling happens only on the success path; when an exception is thrown, null is
            // returned and the bitmap is left as it was.
            bitmap.recycle();
            return file.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        if (file == null)
            return null;
        // Only the first bitmap is used, so execute must be given at least one.
        String result = saveToFile(params[0]);
        return result;
    }

    @Override
    protected void onPostExecute(final String path) {
        if (path != null)
            MediaScannerConnection.scanFile(context, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String scannedPath, Uri uri) {
                    if (listener != null)
                        listener.onSaved(path);
                }
            });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
