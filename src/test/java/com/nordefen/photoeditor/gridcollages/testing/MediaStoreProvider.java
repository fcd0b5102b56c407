/*
 * Serves media rows to tests through a content provider registered under the "media" authority,
 * backed by one in-memory SQLite table made in onCreate. A test calls install, then addPhoto or
 * addVideo, which each write a real file under external storage and insert a matching row. query
 * and delete pick rows by the Uri's last segment or path, joined with any caller selection.
 * Inserts and updates through the resolver change nothing, so rows only come from the add methods.
 */
package com.nordefen.photoeditor.gridcollages.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's MediaStore, which Robolectric lacks: a "media" provider over one in-memory table of
 * files, which its Uris read whole, by media type or by id.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in onCreate, so install must run before any add method or query.
     */
    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each install starts with an empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, date_added INTEGER, width INTEGER, height INTEGER,"
                + " _size INTEGER, orientation INTEGER, duration INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    /**
     * Writes a small JPEG at the path under external storage, and its row, added at the given second.
     */
    public File addPhoto(String path, long dateAdded) throws IOException {
        File file = create(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x3 image, which matches the width and height that addRow writes into every row.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Media type 1 marks an image, the value where uses for "images" Uris; photos get duration
        // 0.
        addRow(file, "image/jpeg", 1, dateAdded, 0);
        return file;
    }

    /**
     * Writes a few bytes standing for a video at the path, and its row.
     */
    public File addVideo(String path, long dateAdded, long durationMillis) throws IOException {
        File file = create(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // These 4 bytes become the row's _size.
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Media type 3 is the value where uses for "video" Uris.
        addRow(file, "video/mp4", 3, dateAdded, durationMillis);
        return file;
    }

    private static File create(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates missing folders so nested paths can be written; the result is not checked, so an
        // existing folder is fine.
        file.getParentFile().mkdirs();
        return file;
    }

    private void addRow(File file, String mimeType, int mediaType, long dateAdded, long duration) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", file.getName());
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("date_added", dateAdded);
        values.put("width", 4);
        values.put("height", 3);
        // Read after the stream is closed, so it holds the written length.
        values.put("_size", file.length());
        values.put("orientation", 0);
        values.put("duration", duration);
        // The bucket is the parent folder, so files in one folder group together; for
        // "DCIM/Camera/a.jpg" the display name is "Camera".
        values.put("bucket_id", file.getParent());
        values.put("bucket_display_name", file.getParentFile().getName());
        // _id is an INTEGER PRIMARY KEY, so SQLite gives each row the next key, which id Uris then
        // match.
        db.insert("files", null, values);
    }

    /**
     * The rows a Uri names: one id, the images or the videos, or every file.
     */
    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        String rows = TextUtils.isDigitsOnly(id) ? "_id=" + id
                : uri.getPathSegments().contains("images") ? "media_type=1"
                : uri.getPathSegments().contains("video") ? "media_type=3" : "1";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen past
        // the Uri's rows, e.g. "media_type=1 AND (date_added>5)".
        return rows + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Ties the cursor to the Uri, so a change notified on it reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; the files on disk stay.
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
