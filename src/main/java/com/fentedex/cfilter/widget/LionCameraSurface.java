/*
 * Shows a camera preview surface held to a 3:4 shape and passes every touch to CameraHelper for
 * pinch scaling and tap-to-focus. On each tap it also draws an animated focus indicator in the
 * parent layout at the touch point. The indicator view is inflated on the first tap and added to
 * the parent later through the handler. It is positioned only after setSafeToTouchFocus(true) has
 * been called, and the parent is expected to be a RelativeLayout, since the indicator's layout
 * params are cast to that type.
 */
package com.fentedex.cfilter.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.fentedex.cfilter.camera.CameraHelper;
import com.fentedex.cfilter.utils.DeviceUtils;
import com.nordefen.photoeditor.gridcollages.R;

public class LionCameraSurface extends GLSurfaceView {

    public LionCameraSurface(Context context) {
        super(context, null);
        init(context);
    }

    private Handler handler = new Handler();
    protected ScaleType scaleType = ScaleType.FIT_XY;

    private int viewWidth, viewHeight;
    private float touchX, touchY;
    private View focusView;
    private int focusOffset;
    private boolean safeToTouchFocus = false;

    public LionCameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.scaleType = ScaleType.CENTER_CROP;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm1.getDefaultDisplay().getRealMetrics(dm);
        // These start as the full physical display size until onSizeChanged sets this view's size,
        // and they are what touchFocus receives with the touch point.
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        // Half the indicator's size in pixels, used to centre it on the touch point; for example,
        // 32dp is 96px at density 3.
        focusOffset = DeviceUtils.dpToPx(context, 32);

    }

    public synchronized void initFocusIndex() {
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no root gives the view no layout params until the posted addView runs, so
        // the first tap only creates the indicator and later taps show it.
        focusView = factory.inflate(R.layout.touch_focus_view, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the handler against the focusView of that moment, so the same
                // indicator is never added to the parent twice.
                if (((ViewGroup) getParent()).indexOfChild(focusView) == -1) {
                    ((ViewGroup) getParent()).addView(focusView);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force a 3:4 aspect ratio based on the measured width
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / 3.0f * 4.0f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event goes to the scale handler before the switch, so multi-touch moves reach it
        // even though only ACTION_DOWN is handled here.
        CameraHelper.postScaleEvent(getContext(),event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (focusView == null) {
                    initFocusIndex();
                }
                int offsetX = 0, offsetY = 0;
                touchX = event.getX();
                touchY = event.getY();
                // Focus is requested on every tap; safeToTouchFocus gates only the indicator
                // below.
                CameraHelper.touchFocus((int) touchX, (int) touchY, viewWidth, viewHeight);
                if (focusView != null && this.safeToTouchFocus) {
                    // Near the right edge the right margin becomes negative: with width 1080,
                    // touchX 1050 and offset 96, 1080-1050-96=-66 is below 96, so the margin is
                    // -66-96=-162. Elsewhere it is 0.
                    if ((offsetX = viewWidth - (int) touchX - focusOffset) < focusOffset)
                        offsetX = offsetX - focusOffset;
                    else
                        offsetX = 0;

                    if ((offsetY = viewHeight - (int) touchY - focusOffset) < focusOffset)
                        offsetY = offsetY - focusOffset;
                    else
                        offsetY = 0;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
                    if (layoutParams != null) {
                        // Left and top margins place the indicator's centre on the touch point.
                        layoutParams.setMargins((int) touchX - focusOffset,
                                (int) touchY - focusOffset, offsetX, offsetY);
                        focusView.setLayoutParams(layoutParams);
                        focusView.setVisibility(View.VISIBLE);
                        ScaleAnimation op = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        op.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                focusView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        op.setDuration(800);
                        final Animation finalOp = op;
                        // The shrink animation runs on the inner view after this layout change is
                        // queued, and onAnimationEnd hides the whole indicator again after 800ms.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final View op1 =focusView.findViewById(R.id.camera_foucs_op);
                                op1.startAnimation(finalOp);
                            }
                        });
                    }
                }
                break;
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true;
    }

    public static enum ScaleType {
        CENTER_INSIDE, CENTER_CROP, FIT_XY;
    }

    /**
     * Call this once the camera can take focus requests; until then taps still reach CameraHelper
     * but show no indicator.
     */
    public void setSafeToTouchFocus(boolean safeToTouchFocus) {
        this.safeToTouchFocus = safeToTouchFocus;
    }
}
