package com.nordefen.photoeditor.gridcollages.album.fragment;

/**
 * The multi-select actions of a gallery page, which the gallery's selection menu and Back call on
 * the page shown.
 */
public interface SelectionPage {
    boolean getMultipleMode();

    int deleteCheckedPhotos();

    int encodeImages();

    void shareOneImage();

    void editOneImage();

    boolean onBack();
}
