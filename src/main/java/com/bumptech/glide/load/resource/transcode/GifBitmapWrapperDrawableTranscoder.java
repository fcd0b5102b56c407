package com.bumptech.glide.load.resource.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * An {@link ResourceTranscoder} that transcodes the bitmap of a {@link GifBitmapWrapper} into a
 * {@link GlideBitmapDrawable} if the wrapper holds one, and otherwise returns the wrapper's GIF resource.
 */
public class GifBitmapWrapperDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper,b_2> {
    /**
     * The wrapped transcoder is used only for wrappers that hold a bitmap resource.
     */
    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> transcoder;

    public GifBitmapWrapperDrawableTranscoder( ResourceTranscoder<Bitmap,GlideBitmapDrawable> transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public String getId() {
        // The id is fixed and does not include the wrapped transcoder's id, so every instance
        // reports the same id whatever transcoder it wraps.
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }

    @Override
    public Resource<b_2> transcode( Resource<GifBitmapWrapper> toTranscode) {
        GifBitmapWrapper gifBitmap = toTranscode.get();
        Resource<Bitmap> bitmapResource = gifBitmap.getBitmapResource();
        final Resource<?> result;
        // A bitmap resource takes priority. The GIF resource is returned only when the wrapper has
        // no bitmap resource.
        if (bitmapResource != null) {
            result = transcoder.transcode(bitmapResource);
        } else {
            result = gifBitmap.getGifResource();
        }
        // Both branches are returned as b_2 through an unchecked cast, so a type mismatch shows up
        // only when the caller reads the resource.
        return (Resource<b_2>) result;
    }
}
