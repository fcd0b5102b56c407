package com.fentedex.ucrop.callback;

import android.net.Uri;

/**
 * Result of {@link com.fentedex.ucrop.view.GestureCropImageView#cropAndSaveImage}, called on the main thread.
 */
public interface CropCallback {
    /**
     * @param resultUri the written file
     * @param offsetX   left of the cropped area in the source bitmap
     * @param offsetY   top of the cropped area in the source bitmap
     * @param inputUri  the image that was cropped
     */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, Uri inputUri);

    void onCropFailure(Throwable t);
}
