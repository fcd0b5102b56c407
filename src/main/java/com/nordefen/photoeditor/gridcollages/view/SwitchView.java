/*
 * A toggle drawn on a canvas: a pill-shaped track and a round knob with a radial shadow under it.
 * The integer state runs from 1 to 4, and setOpened maps true to 4 and false to 1. setState
 * records the previous state and sets switchProgress to 1. Each onDraw lowers that progress, eases
 * it and uses computeOffset to place the knob between the stored x positions, redrawing until the
 * progress reaches zero. onSizeChanged derives all geometry from the view size, which onMeasure
 * fixes at 0.65 of the width, and only the opened flag survives instance-state saving.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nordefen.photoeditor.gridcollages.R;

public class SwitchView extends View{

    public interface OnStateChangedListener {

    }
    private boolean opened;
    /**
     * Values 3 and 4 draw the track in the on color; 2 and 3 reverse the thumb stretch in
     * buildThumbPath's caller.
     */
    private int state;
    private int previousState;
    private int onColor ;
    private int offColor;


    private float paddingTop;
    private float paddingLeft;
    private float contentRight;
    private float contentBottom;
    private float trackHeight;
    private float trackWidth;
    private float centerX;
    private float centerY;
    private float knobSize;

    private float topEdge;
    private float leftEdge;
    private float rightEdge;
    private float bottomEdge;
    private float strokeWidth;
    private float cornerRadius;
    private float thumbSpacing;
    private float scaleRatio;


    private float startX;
    private float leftX;
    private float midX;
    private float rightX;
    private float offsetY;


    private RadialGradient shadowGradient;
    private final Paint paint = new Paint();
    private final Path trackPath = new Path();
    private final Path thumbPath = new Path();
    private final RectF thumbRect = new RectF();
    /**
     * Animation progress from 1 down to 0; onDraw lowers it by 0.1 per frame.
     */
    private float switchProgress;
    private float releaseProgress;
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator(2);
    private OnStateChangedListener listener = new OnStateChangedListener() {
    };
    private int viewHeight;
    private int viewWidth;



    public SwitchView(Context context) {
        this(context, null );
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = getResources().getColor(R.color.violet);
        offColor = getResources().getColor(R.color.white_smoke);
        // The switch starts closed, with previous and current state equal, so the first draw has
        // no movement.
        state = 1;
        previousState = state;
        opened = false;
        initView(context, attrs);
    }
    /**
     * Two half-arcs form the knob. With release 0 both use the same rect, giving a circle; a
     * positive release moves the right arc by release*thumbSpacing and stretches the knob into a
     * pill. top and bottom of thumbRect come only from onSizeChanged.
     */
    private void buildThumbPath(final float release) {
        thumbPath.reset();
        thumbRect.left = leftEdge + strokeWidth / 2;
        thumbRect.right = rightEdge - strokeWidth / 2;
        thumbPath.arcTo(thumbRect, 90, 180);
        thumbRect.left = leftEdge + release * thumbSpacing  + strokeWidth / 2;
        thumbRect.right = rightEdge + release * thumbSpacing - strokeWidth / 2;
        thumbPath.arcTo(thumbRect, 270, 180);
        thumbPath.close();
    }
    private void setState(int state) {
        // Setting the current state again does nothing and starts no animation.
        if (state == this.state) {
            return;
        }
        // opened changes only on reaching 4 or 1; states 2 and 3 keep its previous value.
        if (!opened && state == 4) {
            opened = true;
        } else if (opened && state == 1) {
            opened = false;
        }
        previousState = this.state;
        this.state = state;
        postInvalidate();
        switchProgress = 1;


        invalidate();
    }
    /**
     * Returns the knob x relative to startX, where the eased value 1 means the previous position
     * and 0 the new one. Going from 1 to 4 is case 3: x = rightX - (rightX - startX)*i, so at i=1
     * the result is 0 and at i=0 it is rightX.
     */
    private float computeOffset(float interpolator) {
        float x = 0;
        int offset = state - previousState;
        switch (offset) {
            case 1: {
                if (state == 2) {
                    x = leftX - (leftX - startX) * interpolator;
                }
                if (state == 4) {
                    x = rightX - (rightX - midX) * interpolator;
                }
                break;
            }
            case 2:
                if (state == 4) {
                    x = rightX - (rightX - leftX) * interpolator;
                } else if (state == 4) {
                    x = midX - (midX - startX) * interpolator;
                }
                break;
            case 3:
                x = rightX - (rightX - startX) * interpolator;
                break;
            case -1:
                if (state == 3) {
                    x = midX + (rightX - midX) * interpolator;
                }
                if (state == 1) {
                    x = startX + (leftX - startX) * interpolator;
                }
                break;
            case -2:
                if (state == 1) {
                    x = startX + (midX - startX) * interpolator;
                }
                if (state == 2) {
                    x = leftX + (rightX - leftX) * interpolator;
                }
                break;
            case -3:
                x = startX + (rightX - startX) * interpolator;
                break;
            default:

                break;
        }
        return x - startX;
    }


    public void initView(Context context, AttributeSet attrs) {


    }

    public boolean isOpened() {
        return opened;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // paint.reset at the end of each draw clears anti-aliasing, so it is turned on again here.
        paint.setAntiAlias(true);
        boolean shouldOn = state == 4 || state == 3;
        paint.setStyle(Paint.Style.FILL);
        if (shouldOn) {
            paint.setColor(onColor);
        } else {
            paint.setColor(getResources().getColor(R.color.gray));
        }
        canvas.drawPath(trackPath, paint);
        releaseProgress = releaseProgress - 0.1f > 0 ? releaseProgress - 0.1f : 0;
        // 1 becomes 0.9, then 0.8, and so on; once a subtraction would not stay above 0, the value
        // is clamped to 0, which ends the redraw loop.
        switchProgress = switchProgress - 0.1f > 0 ? switchProgress - 0.1f : 0;
        float release = interpolator.getInterpolation(releaseProgress);
        // AccelerateInterpolator(2) returns t^4, so 0.9 eases to 0.6561 and the knob moves slowly
        // at first.
        float switching = interpolator.getInterpolation(switchProgress);
        canvas.save();
        // The shadow is drawn offsetY lower than the knob; the later translate by -offsetY lifts
        // the knob back so the shadow shows beneath it.
        canvas.translate(computeOffset(switching), offsetY);
        boolean shouldClose = state == 3 || state == 2;
        buildThumbPath(shouldClose ? 1 - switching : switching);
        paint.setStyle(Paint.Style.FILL);
        // The shader supplies the visible colors; the transparent base color only sits under it.
        paint.setColor(Color.parseColor("#00000000"));
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);
        canvas.translate(0, -offsetY);
        // Shrinking the knob to 98% about its center leaves a rim of shadow visible around it.
        canvas.scale(0.98f, 0.98f, knobSize / 2, knobSize / 2);
        paint.setStyle(Paint.Style.FILL);
        if (shouldOn) {
            paint.setColor(offColor);
        } else {
            paint.setColor(getResources().getColor(R.color.white_smoke));
        }
        canvas.drawPath(thumbPath, paint);
        canvas.restore();
        paint.reset();
        if (releaseProgress > 0 || switchProgress > 0) {
            invalidate();
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: a width of 200 gives a height of 130.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        opened = savedState.opened;
        // The state is set directly with no animation, matching what setOpened would select.
        this.state = opened ? 4 : 1;

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.opened = this.opened;
        return savedState;
    }
    static final class SavedState extends BaseSavedState {
        private boolean opened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag is stored as an int, written as 1 or 0 and read back as true only for 1.
            opened = in.readInt() == 1;
        }

        /**
         * Parcelable requires this static CREATOR for the framework to rebuild the saved state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(opened ? 1 : 0);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 控件长宽
        paddingTop = 0;
        paddingLeft = 0;
        contentRight = viewWidth;
        // For a width of 100 and height of 65: contentBottom is 59.15, offsetY is 5.85 and
        // knobSize is 59.15. cornerRadius is 28.10, thumbSpacing 5.62 and strokeWidth 2.96, which
        // puts rightX at 40.85 and midX at 35.23.
        contentBottom = viewHeight * 0.91f;
        // 实地矩形尺寸
        trackWidth = contentRight - paddingLeft;
        trackHeight = contentBottom - paddingTop;
        // 中心点坐标
        centerX = (contentRight + paddingLeft)/2;
        centerY = (contentBottom + paddingTop) / 2;
        offsetY = viewHeight - contentBottom;
        topEdge = 0;
        leftEdge = 0;
        bottomEdge = contentBottom;
        // The knob is square, with its side equal to the track height, so rightEdge is set from
        // contentBottom and not the width.
        rightEdge = contentBottom;
        knobSize = rightEdge - leftEdge;
        cornerRadius = (contentBottom - paddingTop) / 2 * 0.95f;
        // 滑块弧半径和边框宽度
        thumbSpacing = cornerRadius * 0.20f;
        strokeWidth = ((contentBottom - paddingTop) / 2 - cornerRadius) * 2;
        rightX = (trackWidth - knobSize);
        midX = rightX - thumbSpacing;
        leftX =  0;
        startX =  0;
        scaleRatio = 1 - strokeWidth / trackHeight;
        // The track is built from two half-circles of diameter contentBottom, one at each end,
        // joined into a pill by close().
        RectF trackRect = new RectF(paddingLeft, paddingTop, contentBottom, contentBottom);
        trackPath.reset();
        trackPath.arcTo(trackRect, 90, 180);
        trackRect.left = (contentRight - contentBottom);
        trackRect.right = (contentRight);
        trackPath.arcTo(trackRect, 270, 180);
        trackPath.close();
        thumbRect.left = leftEdge;
        thumbRect.right = rightEdge;
        thumbRect.top = topEdge + strokeWidth / 2;
        thumbRect.bottom = bottomEdge - strokeWidth / 2;
        // The shadow fades from opaque black at the knob center to transparent at its radius.
        shadowGradient = new RadialGradient(knobSize / 2, knobSize / 2, knobSize / 2, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    }


    public void setButtonColor1(int color){
        // Sets the track color used while on; it takes effect at the next draw.
        this.onColor = color;
    }

    public void setButtonColor2(int color){
        // Sets the knob color used while on; it takes effect at the next draw.
        this.offColor=color;

    }

    public void setOnStateChangedListener(final OnStateChangedListener listener) {
        // Null is rejected, so the field always holds a listener.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.listener = listener;
    }
    public void setOpened(final boolean opened) {
        setState(opened ? 4 : 1);

    }
}
