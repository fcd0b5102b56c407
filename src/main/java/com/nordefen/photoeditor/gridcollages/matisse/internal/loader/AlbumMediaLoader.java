/*
 * Builds the MediaStore selection for an album and runs it through a CursorLoader, handing the
 * cursor to LoaderCallbacks. selection and selectionArgs are also used by AlbumLoader and must
 * agree on placeholders: one or two media-type values, then the bucket id when one bucket is asked
 * for. The filter reads SelectionSpec when the loader is created, so an existing loader keeps its
 * old filter until restartLoad.
 */
package com.nordefen.photoeditor.gridcollages.matisse.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;

/**
 * Loads one album's media, newest first, through the activity's LoaderManager. Each instance has
 * its own loader id, so the grids of one activity load side by side.
 */
public class AlbumMediaLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    static final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC";
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE, MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.MediaColumns.TITLE, MediaStore.Video.VideoColumns.DURATION};
    private static final String ARGS_ALBUM = "args_album";
    /**
     * Static and never reset, so each instance in the process gets a fresh id from 2 up, above
     * AlbumLoader's 1.
     */
    private static int nextLoaderId = 2;

    private final int loaderId = nextLoaderId++;
    private Context context;
    private LoaderManager loaderManager;
    private LoaderCallbacks callbacks;

    public interface LoaderCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }

    /**
     * Images only when SelectionSpec asks for a single media type, else images and videos; a
     * bucket's rows only, unless album is null or the album of every photo.
     */
    static String selection(Album album) {
        String types = SelectionSpec.getInstance().onlyShowImages()
                ? MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                : "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)";
        // The size test drops rows whose file is empty.
        String selection = types + " AND " + MediaStore.MediaColumns.SIZE + ">0";
        // With images only and a bucket, this gives media_type=? AND _size>0 AND bucket_id=?, and
        // the args are the image type value and the bucket id.
        return album == null || album.isAll() ? selection : selection + " AND bucket_id=?";
    }

    static String[] selectionArgs(Album album) {
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        String[] types = SelectionSpec.getInstance().onlyShowImages() ? new String[]{image} : new String[]{image, video};
        if (album == null || album.isAll()) {
            return types;
        }
        // The bucket id goes after the type values so the order matches the placeholders.
        String[] args = new String[types.length + 1];
        System.arraycopy(types, 0, args, 0, types.length);
        args[types.length] = album.getId();
        return args;
    }

    public void onCreate(FragmentActivity activity, LoaderCallbacks callbacks) {
        this.context = activity.getApplicationContext();
        this.loaderManager = activity.getSupportLoaderManager();
        this.callbacks = callbacks;
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
        callbacks = null;
    }

    public void load(Album album) {
        // If a loader with this id already exists, the new arguments are ignored and its last
        // result is delivered again, so showing a different album needs restartLoad.
        loaderManager.initLoader(loaderId, arguments(album), this);
    }

    /**
     * Loads the album again even when it is already loaded. The grids add no capture row, so
     * enableCapture changes nothing.
     */
    public void restartLoad(Album album, boolean enableCapture) {
        loaderManager.restartLoader(loaderId, arguments(album), this);
    }

    private static Bundle arguments(Album album) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, album);
        return args;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Always present, as both load paths pass arguments; a null album here selects every
        // bucket.
        Album album = args.getParcelable(ARGS_ALBUM);
        return new CursorLoader(context, QUERY_URI, PROJECTION, selection(album), selectionArgs(album), ORDER_BY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callbacks != null && data != null) {
            // Rewinds, since a redelivered cursor may already have been read through.
            data.moveToPosition(-1);
            callbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onAlbumMediaReset();
        }
    }
}
