/*
 * Shows a decoded bitmap under a crop frame and keeps the bitmap covering that frame. layoutImage
 * fits the frame to the view and the target ratio, then scales the image to just cover it. Touches
 * go to a pinch detector, capped at maxScale, and a drag detector, both working on currentMatrix;
 * on release, setImageToWrapCropBounds scales and shifts the image back over the frame, usually
 * animated. OverlayView draws the same cropRect and may resize it through setCropRect.
 * cropAndSaveImage maps the frame back into bitmap pixels through the inverse matrix and writes
 * that region to a file.
 */
package com.fentedex.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fentedex.ucrop.callback.CropCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The image under the crop frame: dragged and pinched by the user, and kept covering the frame.
 */
public class GestureCropImageView extends TransformImageView {
    /**
     * The frame in view coordinates, shared with OverlayView; it stays empty until the first
     * layout, and wrapping does nothing while it is empty.
     */
    private final RectF cropRect = new RectF();
    private float targetAspectRatio;
    private float maxScaleMultiplier = 10;
    private long wrapAnimDuration = 500;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean ableToTouch = true;
    /**
     * Largest matrix scale a pinch may reach; updateMaxScale recomputes it whenever the frame or
     * the multiplier changes.
     */
    private float maxScale;
    private ValueAnimator wrapAnimator;
    /**
     * Set by OverlayView.setGestureCropImageView, so that every change of the frame redraws the
     * overlay.
     */
    OverlayView overlayView;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Caps zoom-in only: at scale 10 with maxScale 10.16, a pinch factor of 1.2
                // becomes 1.016 and lands exactly on the cap; zooming out is not capped here, but
                // the wrap on release scales the image back up.
                postScale(Math.min(detector.getScaleFactor(), maxScale / getCurrentScale()),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distances as previous minus current position, so they
                // are negated to make the image follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
        updateMaxScale();
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        wrapAnimDuration = duration;
    }

    /**
     * Width / height of the crop frame; 0 takes the picture's own ratio. The image is laid out
     * anew for the new frame.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        // layoutImage divides by the bitmap's size and needs the view's size, so the layout waits
        // until both exist.
        if (bitmap != null && getWidth() > 0) {
            layoutImage();
        }
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setIsAbleToTouch(boolean ableToTouch) {
        this.ableToTouch = ableToTouch;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Moves the crop frame (e.g. dragged by the overlay in free style).
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        // maxScale depends on the frame's size, so it is recomputed on every change of the frame.
        updateMaxScale();
        if (overlayView != null) {
            overlayView.invalidate();
        }
    }

    @Override
    protected void onImageLoaded() {
        // If the view has not been measured yet, onSizeChanged does the layout later; whichever of
        // the two comes second lays out the image.
        if (getWidth() > 0) {
            layoutImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            layoutImage();
        }
    }

    /**
     * Fits the crop frame into the view and the image, centred, just covering it.
     */
    private void layoutImage() {
        setCropRect(fitCropRect());
        // Cover scale: a 2000×1000 bitmap in a 1016×1016 frame at (32, 452) gets max(0.508, 1.016)
        // = 1.016, so it shows as 2032×1016 and is moved by (-476, 452), filling the frame's
        // height and overflowing its sides.
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        currentMatrix.setScale(scale, scale);
        currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                cropRect.centerY() - bitmap.getHeight() * scale / 2);
        applyMatrix();
    }

    private RectF fitCropRect() {
        // Example: a 1080×1920 view with no padding at density 2 leaves 1016×1856 after the 32 px
        // margins; at ratio 1 the width is the tighter side, so the frame becomes 1016×1016 at
        // left 32, top 452.
        float margin = 16 * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * margin;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * margin;
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) bitmap.getWidth() / bitmap.getHeight();
        if (width / height > ratio) {
            width = height * ratio;
        } else {
            height = width / ratio;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    private void updateMaxScale() {
        if (bitmap != null) {
            // The multiplier applies to the scale that just covers the frame: 10 × 1.016 = 10.16
            // in the example above.
            maxScale = maxScaleMultiplier * Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        }
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Scales and moves the image until it covers the crop frame, animated or at once.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        // Stops a running wrap, so the new target starts from the current matrix and two animators
        // never write the matrix at once.
        cancelAllAnimations();
        Matrix target = new Matrix(currentMatrix);
        RectF image = getImageRect(target);
        // Only enlarges: an image shown 800 px wide under a 1016 px frame is scaled by 1.27 about
        // the frame's centre, while an image already covering the frame keeps scale 1.
        float scale = Math.max(1, Math.max(cropRect.width() / image.width(), cropRect.height() / image.height()));
        target.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
        image = getImageRect(target);
        // After scaling, the image is at least as wide as the frame, so moving the one uncovered
        // side onto the frame's edge covers the other side as well; the same holds for dy.
        float dx = image.left > cropRect.left ? cropRect.left - image.left : image.right < cropRect.right ? cropRect.right - image.right : 0;
        float dy = image.top > cropRect.top ? cropRect.top - image.top : image.bottom < cropRect.bottom ? cropRect.bottom - image.bottom : 0;
        target.postTranslate(dx, dy);

        final float[] to = new float[9];
        target.getValues(to);
        // Without animation, or with a duration of 0 or less, the target matrix is applied at
        // once.
        if (!animate || wrapAnimDuration <= 0) {
            setMatrixValues(to);
            return;
        }
        final float[] from = new float[9];
        currentMatrix.getValues(from);
        wrapAnimator = ValueAnimator.ofFloat(0, 1).setDuration(wrapAnimDuration);
        wrapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                float[] values = new float[9];
                for (int i = 0; i < values.length; i++) {
                    // Each of the nine matrix values moves linearly from start to target by the
                    // animator's fraction, so the image reaches the target matrix exactly when the
                    // animation ends.
                    values[i] = from[i] + (to[i] - from[i]) * t;
                }
                setMatrixValues(values);
            }
        });
        wrapAnimator.start();
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touches pass on to other views while touching is off or nothing
        // is loaded.
        if (!ableToTouch || bitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch takes over from a running wrap; otherwise the animator would keep
            // overwriting the matrix under the finger.
            cancelAllAnimations();
        }
        // Both detectors get every event, so a pinch can also move the image through the scroll
        // callback.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release the image is pulled back over the frame, undoing any zoom-out or drag
            // that left part of the frame uncovered.
            setImageToWrapCropBounds();
        }
        return true;
    }

    /**
     * Cuts the part of the image under the crop frame (no larger than the maximum result size) and
     * writes it to outputPath, which may be the input's own file: the image is already decoded.
     * The callback runs on the main thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, final CropCallback callback,
                                 Context context, final Uri inputUri, String outputPath) {
        // Results are posted to the main looper, so the callback runs later on the main thread
        // even when this method is called from it; the crop and file write run on the calling
        // thread.
        Handler mainHandler = new Handler(context.getMainLooper());
        try {
            Matrix inverse = new Matrix();
            // The inverse matrix turns the on-screen frame into bitmap pixels: with scale 1.016
            // and shift (-476, 452), the frame (32, 452, 1048, 1468) maps to (500, 0, 1500, 1000).
            currentMatrix.invert(inverse);
            RectF area = new RectF(cropRect);
            inverse.mapRect(area);
            // Rounded and clamped to the bitmap, so the example gives left 500, top 0 and a
            // 1000×1000 region; these offsets go to the callback.
            final int left = Math.max(0, Math.round(area.left));
            final int top = Math.max(0, Math.round(area.top));
            int width = Math.min(bitmap.getWidth(), Math.round(area.right)) - left;
            int height = Math.min(bitmap.getHeight(), Math.round(area.bottom)) - top;
            Matrix resize = new Matrix();
            // Limits only when both maxima are positive; with 500×500 the scale is min(0.5, 0.5) =
            // 0.5, giving a 500×500 result with the ratio kept.
            if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0
                    && (width > maxResultImageSizeX || height > maxResultImageSizeY)) {
                float scale = Math.min((float) maxResultImageSizeX / width, (float) maxResultImageSizeY / height);
                resize.setScale(scale, scale);
            }
            // The resize matrix is applied while copying the region, with filtering, so the result
            // is produced in one step.
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height, resize, true);
            File output = new File(outputPath);
            OutputStream out = new FileOutputStream(output);
            // The stream is closed even if compress throws; the exception then reaches the catch
            // and is reported through onCropFailure.
            try {
                cropped.compress(format, quality, out);
            } finally {
                out.close();
            }
            // Uri of the file that was written.
            final Uri resultUri = Uri.fromFile(output);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBitmapCropped(resultUri, left, top, inputUri);
                }
            });
        } catch (final Exception e) {
            // Any exception, whether in the crop, opening the file or writing it, is posted to the
            // main thread as a failure.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCropFailure(e);
                }
            });
        }
    }
}
