package com.fentedex.photoedit.sticker;

/**
 * Settings shared by all stickers.
 */
public class StickerConfig {
    /**
     * How much a tilted sticker's near edge grows and its far edge shrinks: an edge is scaled by
     * 1 + perspectiveFactor * sin(±tilt).
     */
    public static final float perspectiveFactor = 0.5f;
}
