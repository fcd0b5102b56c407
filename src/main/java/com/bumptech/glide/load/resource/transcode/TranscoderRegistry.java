package com.bumptech.glide.load.resource.transcode;

import com.bumptech.glide.i.g;

import java.util.HashMap;
import java.util.Map;

/**
 * The class responsible for holding any and all
 * {@link ResourceTranscoder}s  used to transcode from one resource type to another.
 */
public class TranscoderRegistry {
    /**
     * One key object is reused for every lookup instead of allocating a key per call. It is static
     * and mutable, so it is shared by all registries and must only be touched while holding its
     * own lock.
     */
    private static final g lookupKey = new g();
    private final Map<g, ResourceTranscoder<?
            , ?>> transcoders = new HashMap<g, ResourceTranscoder<?, ?>>();

    /**
     * Returns an {@link com.bumptech.glide.load.resource.transcode.ResourceTranscoder} for the given pair of classes, or identity transcoder if fromClass
     * is equal to toClass.
     *
     * @param fromClass    The current resource class.
     * @param toClass      The resource class we want to convert to.
     * @param <Z>          The type of resource to convert from.
     * @param <R>          The type of resource to convert to.
     * @throws java.lang.IllegalArgumentException if no transcoder is registered for the given pair of classes and
     *                                            they are not the same.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public <Z, R> ResourceTranscoder<Z, R> get( Class<Z> fromClass,  Class<R> toClass) {
        final ResourceTranscoder<?, ?> result;
        // Equal classes return before the map is consulted, so a transcoder registered for the
        // same class pair is never returned.
        if (fromClass.equals(toClass)) {
            // This is valid because for any T, transcoder will only ever be used with T input and output, so it
            // doesn't matter if it's actually a transcoder from T to T.
            result = IdentityTranscoder.get();
        } else {
            // Setting the key and reading the map must happen under one lock. Otherwise another
            // thread could change the key between the set and the get.
            synchronized (lookupKey) {
                lookupKey.set(fromClass, toClass);
                result = transcoders.get(lookupKey);
            }
            // An unregistered pair throws instead of returning null, so callers never receive a
            // null transcoder.
            if (result == null) {
                throw new IllegalArgumentException("No transcoder registered for " + fromClass + " and " + toClass);
            }
        }
        return (ResourceTranscoder<Z, R>) result;
    }

    /**
     * Register a transcoder to convert from Z to R.
     *
     * @param <Z>       The type of resource that will be provided to the transcoder.
     * @param <R>       The type of resource that will be produced by the transcoder.
     */
    public <Z, R> void register( Class<Z> fromClass,  Class<R> toClass,  ResourceTranscoder<Z
            , R> transcoder) {
        // Each entry gets its own key object rather than lookupKey, whose fields change on every
        // lookup.
        transcoders.put(new g(fromClass, toClass), transcoder);
    }
}
