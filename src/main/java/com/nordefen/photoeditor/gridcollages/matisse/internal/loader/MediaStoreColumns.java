package com.nordefen.photoeditor.gridcollages.matisse.internal.loader;

/**
 * The columns of the rows that AppUtils2.groupItems builds from a media cursor, in its order:
 * the row's id (-2 for a date header, -3 for an ad), a row kind, then the media columns. Item.valueOf
 * reads them by name.
 */
public final class MediaStoreColumns {
    public static final String[] COLUMNS = {"_id", "_display_name", "mime_type", "media_id", "_data",
            "date_added", "width", "height", "_size", "orientation", "title", "duration"};

    private MediaStoreColumns() {
    }
}
