package com.nordefen.photoeditor.gridcollages.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The media types the gallery knows, each with the MIME names MediaStore gives it.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/bmp", "image/x-ms-bmp"),
    WEBP("image/webp");

    private final String[] mimeTypeNames;

    MimeType(String... mimeTypeNames) {
        this.mimeTypeNames = mimeTypeNames;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /**
     * The still images the editors can open: every image type but GIF.
     */
    public static Set<MimeType> ofNeedImage() {
        return EnumSet.of(JPEG, PNG, BMP, WEBP);
    }

    public boolean matches(String mimeType) {
        for (String name : mimeTypeNames) {
            if (name.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
