package com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;

/**
 * Shows the photo fitted in the view with a layer of brushed effect on top. One finger brushes the
 * pixelated or blurred copy of the photo into the layer, or erases the layer back to the photo;
 * two fingers zoom and pan. Strokes are kept in photo pixels, so save() composes at full size.
 */
public class DrawMosaicView extends View {

    public interface OnBitmapMosaicedListener {
        /**
         * On the main thread; null when the result could not be saved.
         */
        void onBitmapMosaiced(Uri uri);
    }

    private Bitmap backgroundBitmap;
    private Bitmap mosaicBitmap;
    private Bitmap blurBitmap;
    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    private MosaicEffects.EffectType effectType = MosaicEffects.EffectType.MOSAIC;
    private MosaicEffects.MosaicType mosaicType = MosaicEffects.MosaicType.MOSAIC;
    private int brushWidth = 10;
    private boolean changed = false;
    private MosaicStroke stroke;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Photo to view; reset to the fitted position by clearZoomData.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private boolean fitted = false;
    private float lastFocusX, lastFocusY;
    private final ScaleGestureDetector scaleDetector;

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * The photo; a new, empty effect layer of its size replaces the old one.
     */
    public void setMosaicBackgroundResource(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        layerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        changed = false;
        fitted = false;
        invalidate();
    }

    /**
     * The pixelated and blurred copies of the photo, each of its size.
     */
    public void setMosaicResource(Bitmap mosaic, Bitmap blur) {
        mosaicBitmap = mosaic;
        blurBitmap = blur;
    }

    public void setEffectType(MosaicEffects.EffectType type) {
        effectType = type;
    }

    public void setMosaicType(MosaicEffects.MosaicType type) {
        mosaicType = type;
    }

    public void setMosaicBrushWidth(int width) {
        brushWidth = width;
    }

    public boolean isChangeView() {
        return changed;
    }

    /**
     * Wipes every stroke.
     */
    public void clear() {
        if (layerCanvas != null) {
            layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        changed = false;
        invalidate();
    }

    /**
     * Back to a fresh start after a save: no strokes, brushing the effect.
     */
    public void reset() {
        mosaicType = MosaicEffects.MosaicType.MOSAIC;
        clear();
    }

    public void clearZoomData() {
        fitted = false;
        invalidate();
    }

    public void recycle() {
        if (layerBitmap != null) {
            layerBitmap.recycle();
            layerBitmap = null;
            layerCanvas = null;
        }
    }

    private void fit() {
        matrix.reset();
        float scale = Math.min((float) getWidth() / backgroundBitmap.getWidth(),
                (float) getHeight() / backgroundBitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - backgroundBitmap.getWidth() * scale) / 2f,
                (getHeight() - backgroundBitmap.getHeight() * scale) / 2f);
        fitted = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundBitmap == null || backgroundBitmap.isRecycled() || getWidth() == 0) {
            return;
        }
        if (!fitted) {
            fit();
        }
        canvas.drawBitmap(backgroundBitmap, matrix, null);
        if (layerBitmap != null) {
            canvas.drawBitmap(layerBitmap, matrix, null);
        }
    }

    /**
     * Sets the paint for the stroke that starts: the effect's pixels through a shader, or CLEAR
     * for the eraser. False when there is nothing to brush with yet.
     */
    private boolean preparePaint() {
        if (layerCanvas == null) {
            return false;
        }
        // The width is in dp of the photo's own pixels.
        strokePaint.setStrokeWidth(brushWidth * getResources().getDisplayMetrics().density);
        if (mosaicType == MosaicEffects.MosaicType.ERASER) {
            strokePaint.setShader(null);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            return true;
        }
        Bitmap effect = effectType == MosaicEffects.EffectType.BLUR ? blurBitmap : mosaicBitmap;
        if (effect == null || effect.isRecycled()) {
            return false;
        }
        strokePaint.setXfermode(null);
        strokePaint.setShader(new BitmapShader(effect, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (backgroundBitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // Two fingers end the stroke and pan by the move of their midpoint.
            stroke = null;
            float focusX = (event.getX(0) + event.getX(1)) / 2;
            float focusY = (event.getY(0) + event.getY(1)) / 2;
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                invalidate();
            }
            lastFocusX = focusX;
            lastFocusY = focusY;
            return true;
        }
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (preparePaint()) {
                    stroke = new MosaicStroke();
                    stroke.path = new Path();
                    stroke.path.moveTo(point[0], point[1]);
                    stroke.path.lineTo(point[0] + 0.1f, point[1]);
                    stroke.strokeWidth = brushWidth;
                    layerCanvas.drawPath(stroke.path, strokePaint);
                    changed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null && layerCanvas != null) {
                    stroke.path.lineTo(point[0], point[1]);
                    layerCanvas.drawPath(stroke.path, strokePaint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Composes the photo and the layer at full size and saves it as the temp edit image, off the
     * main thread.
     */
    public void save(final OnBitmapMosaicedListener listener) {
        final Context context = getContext();
        final Bitmap background = backgroundBitmap;
        final Bitmap layer = layerBitmap != null ? layerBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... voids) {
                try {
                    Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(background, 0, 0, null);
                    if (layer != null) {
                        canvas.drawBitmap(layer, 0, 0, null);
                        layer.recycle();
                    }
                    Uri uri = PictureSaver.savePicture(result, FilePaths.encodeTempEditFolder(context)
                            + File.separator + "mosaic_temp_file.jpeg");
                    result.recycle();
                    return uri;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                listener.onBitmapMosaiced(uri);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
