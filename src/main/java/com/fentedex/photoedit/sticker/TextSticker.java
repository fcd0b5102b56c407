/*
 * Renders multi-line text over a background drawable, which is a transparent resource when none is
 * given. Width is the larger of the drawable's intrinsic width and the widest line measured with
 * measurePaint, and height is lineHeight per line. updateTextSize sizes textRealBounds for a given
 * text. resizeText then shrinks the font so the text fits maxHeight, ellipsizes it if needed, and
 * builds the layout that draw uses. Call setText, updateTextSize and resizeText before draw,
 * because draw dereferences layout.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nordefen.photoeditor.gridcollages.R;

public class TextSticker extends Sticker {
    private StaticLayout layout;
    private Drawable drawable;
    private Rect realBounds;
    private Rect textRealBounds;
    private String text;
    /**
     * lineHeight is 32dp per text line, and maxHeight is the 80dp height limit used by resizeText.
     */
    private int lineHeight;
    private int maxHeight;

    private TextPaint paint;
    /**
     * measurePaint only measures line widths. paint lays out and draws the text, and carries the
     * shadow and shader.
     */
    private TextPaint measurePaint;
    private Layout.Alignment alignment;
    private float maxTextSize;
    private float minTextSize;
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0.0f;
    private Context context;
    private boolean shadowed = false;
    private BitmapShader shader;
    private int shadowColor = Color.WHITE;

    public TextSticker(Context context) {
        this(context, null);
    }

    public TextSticker(Context context, Drawable drawable) {

        measurePaint = new TextPaint();
        this.context = context;
        this.drawable = drawable;
        // These must be set before the bounds below, because getHeight reads lineHeight.
        lineHeight=dpToPx(this.context,32);
        maxHeight=dpToPx(this.context,80);
        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }
        measurePaint.setTextAlign(Paint.Align.CENTER);
        measurePaint.setTextSize(isWithinTiltLimit(20F));
        measurePaint.setAntiAlias(true);

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // text is still null here, so both bounds are the drawable's intrinsic width by one
        // lineHeight.
        realBounds = new Rect(0, 0, getWidth(), getHeight());
        textRealBounds = new Rect(0, 0, getWidth(), getHeight());
        minTextSize = isWithinTiltLimit(6F);
        maxTextSize = isWithinTiltLimit(32F);

        alignment = Layout.Alignment.ALIGN_CENTER;

        paint.setTextSize(maxTextSize);

    }

    /**
     * Converts sp to pixels using scaledDensity, so 20sp at a scaledDensity of 3 gives 60px.
     */
    private float isWithinTiltLimit(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * fontScale);
    }


    private int measureTextHeight(CharSequence source, int width, float textSize) {
        paint.setTextSize(textSize);
        // This leaves paint at textSize as a side effect. resizeText sets the final size
        // afterwards.
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, true);
        return layout.getHeight();
    }

    private int measureTextWidth(String text) {
        int textWidth = 0;
        // Empty lines are skipped, so text made only of newlines measures 0.
        String[] arr = text.split("\n");
        for (int i = 0; i < arr.length; ++i) {
            if (TextUtils.isEmpty(arr[i])) {
                continue;
            }
            int w = (int) measurePaint.measureText(arr[i]);
            if (w > textWidth) {
                textWidth = w;
            }
        }
        return textWidth;
    }

    public void cleanShader() {
        // Only the shadow layer is removed here; the bitmap shader is cleared by cleaneffect.
        paint.clearShadowLayer();
        shadowed = false;
    }

    public void cleaneffect() {
        paint.setShader(null);
    }

    public int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getDrawMatrix());
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.concat(getDrawMatrix());
        // When the text bounds span the full sticker width, the layout is centered vertically in
        // the sticker height. Otherwise it is offset to the bounds and centered within their
        // height, using integer division.
        if (textRealBounds.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - layout.getHeight() / 2);
        } else {
            canvas.translate(textRealBounds.left, textRealBounds.top + textRealBounds.height() / 2 - layout.getHeight() / 2);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getHeight() {
        int height = lineHeight;

        if (!TextUtils.isEmpty(text)) {
            // split drops trailing empty strings, so "a\nb\n" counts 2 lines. With a lineHeight of
            // 84px that gives a height of 168.
            int row = text.split("\n").length;
            height = lineHeight * row;
        }

        return height;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getWidth() {
        int textWidth = 0;

        if (!TextUtils.isEmpty(text)) {
            textWidth = measureTextWidth(text);
        }

        // The sticker is never narrower than its background drawable.
        return drawable.getIntrinsicWidth() > textWidth ? drawable.getIntrinsicWidth() : textWidth;
    }

    public boolean isshapered() {
        return shadowed;
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }

    }

    public void resizeText() {
        int width = textRealBounds.width();
        int height = maxHeight;

        String text = getText();

        // In these cases layout is left untouched, and it may still be null.
        if (text == null || text.length() <= 0 || height <= 0 || width <= 0 || maxTextSize <= 0) {
            return;
        }

        float targetTextSize = maxTextSize;
        int textHeight = measureTextHeight(text, width, targetTextSize);

        // The size steps down 2px at a time, clamped at minTextSize. For example, a max of 96px
        // and a min of 18px tries 96, 94, 92 and so on until the layout height is at most
        // maxHeight.
        while (textHeight > height && targetTextSize > minTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textHeight = measureTextHeight(text, width, targetTextSize);
        }

        // When the text is still too tall at the minimum size, it is laid out without font
        // padding. Lines at or below maxHeight are dropped, and the last kept line is shortened
        // until it plus an ellipsis fit the width.
        if (targetTextSize == minTextSize && textHeight > height) {
            TextPaint tempTextPaint = new TextPaint(paint);
            tempTextPaint.setTextSize(targetTextSize);
            StaticLayout staticLayout = new StaticLayout(text,
                    tempTextPaint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier,
                    spacingAdd, false);

            if (staticLayout.getLineCount() > 0) {
                // getLineForVertical returns the line containing y = maxHeight. Subtracting one
                // keeps only lines above it, and lastLine is -1 if that is the first line.
                int lastLine = staticLayout.getLineForVertical(height) - 1;

                if (lastLine >= 0) {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = tempTextPaint.measureText("…");

                    // Each pass moves end back one character and remeasures from the line start.
                    while (width < lineWidth + ellipseWidth) {
                        lineWidth = tempTextPaint.measureText(text.subSequence(start, --end + 1).toString());
                    }

                    // this.text is replaced with the truncated text. The layout below is built
                    // from it, while the local text still holds the original.
                    setText(text.subSequence(0, end) + "…");
                }
            }
        }

        paint.setTextSize(targetTextSize);
        measurePaint.setTextSize(targetTextSize);

        // The layout wraps at the text bounds width with the chosen alignment.
        layout = new StaticLayout(this.text, paint, textRealBounds.width(), alignment, spacingMultiplier, spacingAdd, true);
    }

    public void setMaxTextSize(float maxTextSize) {
        setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    public void setMaxTextSize(int unit, float size) {
        // The size is converted to pixels with the display metrics, and maxTextSize stores the
        // result.
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
        maxTextSize = paint.getTextSize();
    }

    public void setShader() {
        // The shadow takes shadowColor at call time, so a later setShaderColor only shows after
        // setShader is called again.
        paint.setShadowLayer(1.8F, 1.8F, 1.8F, shadowColor);
        shadowed = true;
    }

    public void setShaderColor(int color) {
        shadowColor = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        paint.setColor(textColor);
    }

    public void setTypeface(Typeface typeface) {
        measurePaint.setTypeface(typeface);
        paint.setTypeface(typeface);
    }

    public void seteffect(Bitmap bitmap) {
        if (bitmap != null) {
            // REPEAT tiles the bitmap in both directions across the glyphs, and a null bitmap
            // removes any shader.
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        } else {
            paint.setShader(null);
        }
    }

    public void updateTextSize(String text) {
        int textWidth = measureTextWidth(text);
        // This applies the same width rule as getWidth but to the given text. When that text is
        // the current text, the bounds match the sticker width and draw takes its centered branch.
        textWidth = drawable.getIntrinsicWidth() > textWidth ? drawable.getIntrinsicWidth() : textWidth;

        int row = text.split("\n").length;
        int height = lineHeight * row;

        textRealBounds.set(0, 0, textWidth, height);
    }
}
