/*
 * Runs one background query over the media files collection and folds its rows into an album
 * cursor, which goes to an AlbumCallback. onCreate must come before loadAlbums or
 * restartLoadAlbums, since both use the loader manager it stores; onDestroy drops the loader and
 * the callback so later results are ignored. The query reuses AlbumMediaLoader's Uri, selection
 * and newest-first order, which is what makes the first row seen for each bucket its cover.
 */
package com.nordefen.photoeditor.gridcollages.matisse.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the albums through the activity's LoaderManager. The cursor holds the album of every photo
 * first (id "-1"), then one row per MediaStore bucket; each cover is the album's newest photo.
 */
public class AlbumLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * AlbumMediaLoader numbers its loaders from 2, so this id never clashes with theirs in one
     * LoaderManager.
     */
    private static final int LOADER_ID = 1;
    /**
     * Matches the rows loadInBackground builds: bucket id, name, cover path and media count.
     */
    private static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "_data", "count"};

    private Context context;
    private LoaderManager loaderManager;
    private AlbumCallback callback;

    public interface AlbumCallback {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    public void onCreate(FragmentActivity activity, AlbumCallback callback) {
        this.context = activity.getApplicationContext();
        this.loaderManager = activity.getSupportLoaderManager();
        this.callback = callback;
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        callback = null;
    }

    public void loadAlbums() {
        // initLoader hands back an existing loader's last result if there is one;
        // restartLoadAlbums discards it and queries again.
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    public void restartLoadAlbums() {
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AlbumCursorLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callback != null && data != null) {
            // Rewinds first, since a cursor delivered again may already have been read to the end.
            data.moveToPosition(-1);
            callback.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callback != null) {
            callback.onAlbumReset();
        }
    }

    private static class AlbumCursorLoader extends CursorLoader {

        AlbumCursorLoader(Context context) {
            super(context, AlbumMediaLoader.QUERY_URI, new String[]{"bucket_id", "bucket_display_name",
                            MediaStore.MediaColumns.DATA}, AlbumMediaLoader.selection(null),
                    AlbumMediaLoader.selectionArgs(null), AlbumMediaLoader.ORDER_BY);
        }

        @Override
        public Cursor loadInBackground() {
            // Rows arrive newest first; the LinkedHashMap keeps buckets in the order their newest
            // item appears. Rows A(b1), B(b2), C(b1) give All with 3 and cover A, b1 with 2 and
            // cover A, b2 with 1 and cover B.
            Cursor media = super.loadInBackground();
            MatrixCursor albums = new MatrixCursor(COLUMNS);
            if (media == null) {
                // A failed query yields an empty cursor, without even the All row.
                return albums;
            }
            Map<String, Object[]> buckets = new LinkedHashMap<>();
            String allCover = null;
            int total = 0;
            try {
                while (media.moveToNext()) {
                    String bucketId = media.getString(0);
                    String path = media.getString(2);
                    Object[] bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new Object[]{bucketId, media.getString(1), path, 0};
                        buckets.put(bucketId, bucket);
                    }
                    bucket[3] = (Integer) bucket[3] + 1;
                    if (allCover == null) {
                        allCover = path;
                    }
                    total++;
                }
            } finally {
                media.close();
            }
            // Added first even when nothing matched, in which case its cover is null and its count
            // 0.
            albums.addRow(new Object[]{Album.ALBUM_ID_ALL, null, allCover, total});
            for (Object[] bucket : buckets.values()) {
                albums.addRow(bucket);
            }
            return albums;
        }
    }
}
