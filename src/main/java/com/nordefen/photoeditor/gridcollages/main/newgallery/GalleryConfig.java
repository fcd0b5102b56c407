package com.nordefen.photoeditor.gridcollages.main.newgallery;

/**
 * Settings of the beauty gallery. A long press there starts multi-select while isShieldLongClick
 * is true.
 */
public class GalleryConfig {
    private static final GalleryConfig INSTANCE = new GalleryConfig();

    public static GalleryConfig getInstance() {
        return INSTANCE;
    }

    public boolean isShieldLongClick() {
        return true;
    }
}
