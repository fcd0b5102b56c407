/*
 * Wraps the bitmap held by an incoming resource in a GlideBitmapDrawable built with the stored
 * Resources, and returns it as a k resource together with the bitmap pool given at construction.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.k;

/**
 * An {@link com.bumptech.glide.load.resource.transcode.ResourceTranscoder} that converts
 * {@link android.graphics.Bitmap}s into {@link com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable}s.
 */
public class GlideBitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, GlideBitmapDrawable> {
    private final Resources resources;
    private final c_2 bitmapPool;

    public GlideBitmapDrawableTranscoder( Resources resources,  c_2 bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public String getId() {
        // The id is a fixed string, so every instance reports the same id whatever Resources or
        // pool it holds.
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }

    @Override
    public Resource<GlideBitmapDrawable> transcode(Resource<Bitmap> toTranscode) {
        // Only the bitmap is read from the input; the new result is built from the drawable and
        // this transcoder's pool, not from the input resource.
        return new k(new GlideBitmapDrawable(resources, toTranscode.get()),
                bitmapPool);
    }
}
