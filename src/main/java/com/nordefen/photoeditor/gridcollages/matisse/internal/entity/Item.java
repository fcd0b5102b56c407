/*
 * Holds one grid or preview entry, built from a cursor row by valueOf, from a Parcel by CREATOR,
 * or as a bare placeholder by ADItem, and converts it into the app's PhotoInfo. valueOf fills each
 * field from a named column, derives the date text and picks a content Uri from the mime type.
 * writeToParcel and createFromParcel must keep the same field order for an Item to survive being
 * passed between screens. The special kinds are told apart only by id, and equality and hashing
 * use id and uri together.
 */
package com.nordefen.photoeditor.gridcollages.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;

/**
 * One cell of a media grid or page of the preview: a photo or video of MediaStore, or one of the
 * rows the grids add, a date header (id -2), an ad (id -3) or the capture tile (id -1). Two items
 * are equal when their id and Uri are.
 */
public class Item implements Parcelable {
    public static final long ITEM_ID_CAPTURE = -1;
    public static final long ITEM_ID_DATE = -2;
    public static final long ITEM_ID_AD = -3;

    /**
     * Fixed at construction: one of the negative constants for a non-media row, otherwise the
     * value of the _id column.
     */
    public final long id;
    public String mimeType;
    public Uri uri;
    /**
     * Never read from a cursor; it starts false and is kept when the item is parcelled.
     */
    public boolean checked;
    public String path;
    /** When the file was added, in milliseconds. */
    public long date;
    /** Video length in milliseconds. */
    public long duration;
    public int width;
    public int height;
    public long size;
    public int orientation;
    public String title;
    /** The date as text, for the details page. */
    public String data;

    /**
     * Private, so items come only from valueOf, ADItem or CREATOR, each of which sets the id
     * first.
     */
    private Item(long id) {
        this.id = id;
    }

    /**
     * Reads a row of a media cursor or of AppUtils2.groupItems by column name (see
     * MediaStoreColumns); a column the cursor lacks reads as 0 or null.
     */
    public static Item valueOf(Cursor cursor) {
        Item item = new Item(getLong(cursor, MediaStore.MediaColumns._ID));
        item.mimeType = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
        item.path = getString(cursor, MediaStore.MediaColumns.DATA);
        // DATE_ADDED is stored in seconds, so it is scaled to milliseconds: 1000 seconds becomes
        // 1000000 ms. A missing column gives 0.
        item.date = getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000;
        item.width = (int) getLong(cursor, MediaStore.MediaColumns.WIDTH);
        item.height = (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT);
        item.size = getLong(cursor, MediaStore.MediaColumns.SIZE);
        item.orientation = (int) getLong(cursor, MediaStore.Images.ImageColumns.ORIENTATION);
        item.title = getString(cursor, MediaStore.MediaColumns.TITLE);
        item.duration = getLong(cursor, MediaStore.Video.VideoColumns.DURATION);
        // Formatted from the millisecond value in the device's default time zone.
        item.data = DateFormat.format("yyyy-MM-dd HH:mm", item.date).toString();
        Uri contentUri;
        // Videos and images get their own collection Uris; any other or missing mime type, as in a
        // header or ad row, falls back to the generic files collection, so an item from valueOf
        // always has a uri.
        if (item.isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (item.mimeType != null && item.mimeType.startsWith("image/")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        item.uri = ContentUris.withAppendedId(contentUri, item.id);
        return item;
    }

    /**
     * getColumnIndex returns -1 for an absent column, and the defaults let cursors lacking some of
     * these columns be read without throwing.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * The page the preview pager inserts for a native ad.
     */
    public static Item ADItem() {
        // Only id is set, so mimeType and uri stay null, isVideo and isGif are false, and any two
        // ad items compare equal.
        return new Item(ITEM_ID_AD);
    }

    /**
     * Copies the fields one to one: path fills both photoPath and path, date takes the formatted
     * text and time the milliseconds; id is cast to int.
     */
    public static PhotoInfo ItemtoPhotoInfo(Item item) {
        PhotoInfo info = new PhotoInfo();
        info.photoId = (int) item.id;
        info.photoPath = item.path;
        info.path = item.path;
        info.date = item.data;
        info.imageType = item.mimeType;
        info.width = item.width;
        info.height = item.height;
        info.size = (int) item.size;
        info.orientation = item.orientation;
        info.title = item.title;
        info.time = item.date;
        return info;
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isDate() {
        return id == ITEM_ID_DATE;
    }

    public boolean isAD() {
        return id == ITEM_ID_AD;
    }

    public boolean isGif() {
        // An exact match only, so a mime type with parameters or different case is not a gif.
        return "image/gif".equals(mimeType);
    }

    public boolean isVideo() {
        // Also decides which collection Uri valueOf builds.
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Item)) {
            return false;
        }
        Item other = (Item) obj;
        // Null-safe on uri, so placeholder items with the same id are equal; mime type, path and
        // the other fields play no part.
        return id == other.id && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id to 32 bits the way Long.hashCode does and mixes in the uri hash,
        // using the same two fields as equals.
        return 31 * (int) (id ^ (id >>> 32)) + (uri == null ? 0 : uri.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads in exactly this order; a new field must be added at the same place in
        // both, or every later field is read wrong.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, flags);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(path);
        dest.writeLong(date);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeInt(orientation);
        dest.writeString(title);
        dest.writeString(data);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            Item item = new Item(source.readLong());
            item.mimeType = source.readString();
            // Read with Uri's class loader to match writeParcelable; a null uri round-trips as
            // null.
            item.uri = source.readParcelable(Uri.class.getClassLoader());
            item.checked = source.readInt() == 1;
            item.path = source.readString();
            item.date = source.readLong();
            item.duration = source.readLong();
            item.width = source.readInt();
            item.height = source.readInt();
            item.size = source.readLong();
            item.orientation = source.readInt();
            item.title = source.readString();
            item.data = source.readString();
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
