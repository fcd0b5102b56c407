/*
 * Keeps the colour as an HSV triple plus an alpha byte. layoutAreas splits the padded view into
 * the square, the hue bar and the optional alpha bar, and onDraw paints gradients and markers from
 * those values. A touch maps its position back into hue, saturation, value or alpha, then redraws
 * and reports getColor to the listener. setColor fills the same state from a packed colour.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square, a hue bar on its right and, when shown, an alpha
 * bar below. A touch that starts in one of them moves that one's value.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    /**
     * barSize is 24 dp in pixels and gap is half of that; the marker's radius and stroke are
     * derived from gap.
     */
    private final float barSize;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /**
     * Holds hue in degrees from 0 to 360, then saturation and value from 0 to 1, as
     * Color.colorToHSV fills them.
     */
    private final float[] hsv = {0f, 0f, 0f};
    /**
     * Kept even while isAlpha is false, in which case getColor ignores it.
     */
    private int alpha = 0xFF;
    private boolean isAlpha = false;
    private boolean alphaSliderVisible = false;
    /**
     * The area the current touch started in: 0 none, 1 square, 2 hue, 3 alpha.
     */
    private int touchArea;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        gap = barSize / 2;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(gap / 3);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(isAlpha ? alpha : 0xFF, hsv);
    }

    public void setColor(int color, boolean callback) {
        alpha = Color.alpha(color);
        // The alpha is taken apart first, as the HSV array has no slot for it.
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    /**
     * Whether the picked colour keeps its alpha; without it every colour is opaque.
     */
    public void setIsAlpha(boolean isAlpha) {
        this.isAlpha = isAlpha;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutAreas();
    }

    /**
     * Example with no padding, a 300 × 300 px view, barSize 72 and gap 36: the alpha bar takes y
     * 228 to 300 and bottom drops to 192. The hue bar then spans x 228 to 300, and the square
     * spans x 0 to 192 by y 0 to 192.
     */
    private void layoutAreas() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (alphaSliderVisible) {
            alphaRect.set(left, bottom - barSize, right, bottom);
            bottom -= barSize + gap;
        }
        hueRect.set(right - barSize, top, right, bottom);
        svRect.set(left, top, right - barSize - gap, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Areas are recomputed on every draw, so setAlphaSliderVisible takes effect without a size
        // change.
        layoutAreas();
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // White to the pure hue, left to right, gives saturation; the transparent-to-black layer
        // drawn over it, top to bottom, gives value.
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops from 360 down to 0 in 60-degree steps put hue 360 at the top and 0 at
            // the bottom, matching the hue marker and the touch mapping.
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, gap / 2, markerPaint);
        float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, markerPaint);

        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(hsv);
            // The alpha bar runs from the current colour fully transparent to fully opaque.
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, markerPaint);
        }
        paint.setShader(null);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The area is chosen only on ACTION_DOWN; later moves keep editing it even outside its
        // rect, with the value clamped to the edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (svRect.contains(x, y)) {
                touchArea = 1;
            } else if (hueRect.contains(x, y)) {
                touchArea = 2;
            } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                touchArea = 3;
            } else {
                // A touch starting outside every area is left to View's default handling,
                // including its moves.
                touchArea = 0;
            }
        }
        switch (touchArea) {
            case 1:
                hsv[1] = clamp((x - svRect.left) / svRect.width());
                hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
                break;
            case 2:
                // Example: a touch a quarter of the way down the bar gives (1 − 0.25) × 360 = 270
                // degrees.
                hsv[0] = (1f - clamp((y - hueRect.top) / hueRect.height())) * 360f;
                break;
            case 3:
                alpha = Math.round(clamp((x - alphaRect.left) / alphaRect.width()) * 255);
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }
}
