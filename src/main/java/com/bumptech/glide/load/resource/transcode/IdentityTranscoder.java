package com.bumptech.glide.load.resource.transcode;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource transcoder that simply returns the resource it is given. Useful for cases where a
 * resource does not need to be transformed and is also type safe.
 *
 * @param <Z> The type of resource that will be transcoded.
 */
public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    /**
     * One instance serves every Z because it holds no state and only hands back its input. get()
     * casts it to the requested type.
     */
    private static final IdentityTranscoder<?> instance = new IdentityTranscoder<Object>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> get() {
        return (ResourceTranscoder<Z, Z>) instance;
    }

    @Override
    public String getId() {
        // Identity transcoders have no state, so an empty id suffices.
        return "";
    }

    @Override
    public Resource<Z> transcode( Resource<Z> toTranscode) {
        // Returns the very same resource object, not a copy.
        return toTranscode;
    }
}
