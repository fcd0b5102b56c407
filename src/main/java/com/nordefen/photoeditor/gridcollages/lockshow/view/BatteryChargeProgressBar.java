/*
 * Draws a horizontal charge bar whose filled width is progress / maxProgress of the view width,
 * using either a bitmap slice or a solid red or green fill. While running, a moving translucent
 * white highlight is drawn on top. Each onDraw advances the highlight offset, so the animation
 * comes from the handler invalidating every 12 ms while running is true. setProgress updates the
 * value and requests a redraw.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.AppConfig;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

public class BatteryChargeProgressBar extends View {
    private float maxProgress = 100;
    private float progress = 50;
    private int lowProgressColor = Color.rgb(230, 30, 35);    //红色
    private int highProgressColor = Color.rgb(50, 190, 30);    //绿色

    private Bitmap backgroundBitmap;
    private Bitmap progressBitmap;

    private boolean running = false;

    /**
     * Pixels the highlight moves per frame at progress 50 or above; lower progress scales this
     * step down.
     */
    private float speed = 4f;
    /**
     * Left edge of the highlight in pixels; starting at minus 32 dp places it fully left of the
     * view so it slides in.
     */
    private float shineOffset = 0f;

    public BatteryChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are obtained and recycled without any value being read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, AppConfig.Styleables.CircleProgressBar);
        ta.recycle();
        shineOffset = -CommonUtils.dpToPx(getContext(), 32);
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            float width = this.getWidth();
            float height = this.getHeight();

            RectF rectf = new RectF(0, 0, width, height);
            Paint paint = new Paint();

            if (null != progressBitmap) {
                Rect src = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getWidth());
                RectF dst = new RectF(0, 0, width, height);
                canvas.drawBitmap(backgroundBitmap, src, dst, paint);
            } else {
                paint.setColor(this.getResources().getColor(android.R.color.transparent));
                canvas.drawRoundRect(rectf, CommonUtils.dpToPx(getContext(), 8), CommonUtils.dpToPx(getContext(), 8), paint);
            }

                paint.setColor(this.getResources().getColor(android.R.color.transparent));
                canvas.drawRoundRect(rectf, CommonUtils.dpToPx(getContext(), 8), CommonUtils.dpToPx(getContext(), 8), paint);

                Paint p2 = new Paint();
                if (progressBitmap != null) {
                    // Source width scales with progress just like the destination width, so the
                    // bitmap is clipped rather than stretched; for example, a 200 px bitmap at 30
                    // of 100 uses its left 60 px.
                    Rect src = new Rect(0, 0, (int) (progressBitmap.getWidth() * progress / maxProgress), progressBitmap.getHeight());
                    RectF dst = new RectF(0, 0, progress * width / maxProgress, height);
                    canvas.drawBitmap(progressBitmap, src, dst, p2);
                } else {
                    // Progress above 20 paints green and 20 or less paints red, using the raw
                    // progress rather than the ratio to maxProgress.
                    if (progress > 20) {
                        p2.setColor(highProgressColor);
                    } else {
                        p2.setColor(lowProgressColor);
                    }
                    canvas.drawRect(new RectF(0, 0, progress * width / maxProgress, height), p2);
                }
                if (running) {
                    // Once the highlight's left edge reaches the end of the filled area, it jumps
                    // back to minus 32 dp and starts over.
                    if (shineOffset >= progress * width / maxProgress) {
                        shineOffset = -CommonUtils.dpToPx(getContext(), 32);
                    } else {
                        if (progress < 50) {
                            // Below 50 the step shrinks proportionally: at progress 30 the factor
                            // is 1 - 20 * 0.01 = 0.8, so the step is 4 * 0.8 = 3.2 px per frame.
                            shineOffset += speed * (1 - (50 - progress) * 0.01);
                        } else {
                            shineOffset += speed;
                        }
                    }

                    float length = CommonUtils.dpToPx(getContext(), 32);
                    float right = shineOffset + length;
                    // The right edge is clamped to the end of the fill so the shine is cut off at
                    // the charged part.
                    if (right >= progress * width / maxProgress) {
                        right = width * progress / maxProgress;
                    }
                    int startColor = Color.argb(0, 255, 255, 255); // 透明
                    int endColor = Color.argb(102, 255, 255, 255); // 40%白
                    // The gradient runs horizontally from fully transparent at shineOffset to the
                    // end colour at right, and CLAMP holds the edge colours beyond those points.
                    LinearGradient shader = new LinearGradient(shineOffset, height, right, height, startColor, endColor, Shader.TileMode.CLAMP);
                    Paint op = new Paint();
                    op.setShader(shader);
                    RectF roundRect2 = new RectF(shineOffset, 0, right, height);
                    canvas.drawRect(roundRect2, op);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // A value above maxProgress is ignored, keeping the previous progress and skipping the
        // redraw; negative values are accepted.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Message 0 forces a redraw and reposts itself every 12 ms while running, which is what
     * advances the highlight frame by frame.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
                if (running) {
                    sendEmptyMessageDelayed(0, 12);
                }
            }
        }
    };
}
