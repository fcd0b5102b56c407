package com.nordefen.photoeditor.gridcollages.main.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.nordefen.photoeditor.gridcollages.main.bean.VideoItem;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads local photos: a bitmap from a file or content Uri, the newest photos and the videos of the
 * media store, and deletes a photo with its media-store row.
 */
public class LocalBitmapLoader {
    private static final int MAX_SIDE = 2048;

    /** Decodes the image, halving its size until its longer side is at most 2048 px. */
    public static Bitmap getLocalBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decode(context, uri, options);
        } catch (Exception e) {
            LogUtil.error(e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            FileUtils.close(in);
        }
    }

    /** Up to count photos of the media store, newest first; selection narrows them when given. */
    public static ArrayList<PhotoInfo> getRecentPhotos(Context context, int count, String selection) {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE},
                    selection, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && photos.size() < count) {
                PhotoInfo info = new PhotoInfo();
                info.photoId = cursor.getInt(0);
                info.photoPath = cursor.getString(1);
                info.time = cursor.getLong(2) * 1000;
                info.imageType = cursor.getString(3);
                photos.add(info);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            FileUtils.close(cursor);
        }
        return photos;
    }

    public static boolean deletePhoto(Context context, Item item) {
        return FileUtils.deleteImage(context, item);
    }

    public static List<VideoItem> getAllVideo(Context context) {
        List<VideoItem> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            while (cursor != null && cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.id = cursor.getLong(0);
                item.path = cursor.getString(1);
                item.name = cursor.getString(2);
                item.timeStamp = cursor.getLong(3) * 1000;
                item.date = format.format(new Date(item.timeStamp));
                long seconds = cursor.getLong(4) / 1000;
                item.time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                videos.add(item);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        } finally {
            FileUtils.close(cursor);
        }
        return videos;
    }
}
