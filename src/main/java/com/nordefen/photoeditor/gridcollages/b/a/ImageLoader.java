/*
 * Static helpers that start Glide loads into an ImageView from string sources, asset files,
 * drawable resources and local files. Some loads add a centre crop with rounded corners, or a
 * circle crop. One helper reads the EXIF orientation of a picture file instead. Each loader
 * returns at once: Glide.with(context) ties the request to the context's lifecycle, and the image
 * lands in the view asynchronously.
 */
package com.nordefen.photoeditor.gridcollages.b.a;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.IOException;

public class ImageLoader {
    public static void loadImage(Context context, String source, ImageView imageView) {
        Glide.with(context).load(source).into(imageView);
    }
    
    public static void loadImageWithoutCache(Context context, String source, ImageView imageView) {
        // Only the disk cache is switched off; Glide's memory cache still applies.
        Glide.with(context).load(source).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadAssetsImage(Context context, String source, ImageView imageView) {
        String assetPath = "file:///android_asset/"+source;

        Glide.with(context).load(assetPath).into(imageView);
    }

    public static void loadLocalImage(Context context, int res, ImageView imageView) {
        Glide.with(context).load(res).into(imageView);
    }

    public static void loadLocalFileImage(Context context, String source, ImageView imageView) {
        String filePath = "file://"+source;
        Glide.with(context).load(filePath).into(imageView);
    }

    public static void loadRoundAndCenterCropResImage(Context context, int resId, ImageView imageView, int radius) {
        // CenterCrop runs first, so the corners are rounded on the already cropped, view-sized
        // image. dontAnimate skips the fade-in.
        Glide.with(context).load(resId).dontAnimate().transform(
                new CenterCrop(context),
                new RoundedCornerTransform(context, radius)
        ).into(imageView);
    }

    /**
     * Same chain as loadRoundAndCenterCropResImage, but for a string source such as a path or URL.
     */
    public static void loadRoundAndCenterCropImage(Context context, String resId, ImageView imageView, int radius) {
        Glide.with(context).load(resId).dontAnimate().transform(
                new CenterCrop(context),
                new RoundedCornerTransform(context, radius)
        ).into(imageView);
    }

    public static int getPictureRotateAngle(String picPath) {
        int rotate = 0;
        ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(picPath);
            } catch (IOException e) {
                // A missing or unreadable file leaves exifInterface null, and the method then
                // returns 0.
                e.printStackTrace();
            }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure rotations of the EXIF orientation tag are mapped: 6, 8 and 3
            // become 90, 270 and 180 degrees. Mirrored values, 1 and a missing tag all give 0.
            switch (orientation) {
                case 6:
                    rotate = 90;
                    break;
                case 8:
                    rotate = 270;
                    break;
                case 3:
                    rotate = 180;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        }
        return rotate;
    }

    public static void loadCircleImage(Context context, Uri resId, ImageView imageView) {
        // Circle crop only; unlike the rounded loaders, there is no CenterCrop step and no
        // dontAnimate.
        Glide.with(context).load(resId).transform(
                new CircleImageTransform(context)
        ).into(imageView);
    }
}
