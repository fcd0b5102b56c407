/*
 * Base for renderers whose subclass supplies a quad vertex buffer that two-finger pinches scale
 * about the clip-space origin. It listens to touches on the bound surface's GL view and keeps the
 * surface size current. After each pinch step it requests a render, so the subclass redraws with
 * the scaled quad. A single-finger move only updates the stored anchor.
 */
package com.nordefen.photoeditor.gridcollages.beauty.brush;

import android.view.MotionEvent;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.beauty.render.RenderTarget;

import java.nio.FloatBuffer;

public abstract class TouchScaleRenderer extends BaseRenderer implements View.OnTouchListener {
    protected float touchX;
    protected float touchY;
    protected float previousDistance;
    protected float surfaceWidth;
    protected float surfaceHeight;
    protected RenderTarget surface;
    protected float cubeScale = 1.0F;
    /**
     * 0 means idle, 1 means one finger, 2 means pinch; once set, 2 stays until the last finger
     * lifts.
     */
    protected int touchMode = 0;

    public TouchScaleRenderer() {
    }

    private float measureDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    /**
     * The returned buffer is rewritten in place by scale() and must hold at least 8 floats, four
     * x,y corners.
     */
    protected abstract FloatBuffer getCubeBuffer();

    public void onBind(RenderTarget surface) {
        super.onBind(surface);
        this.surfaceWidth = (float) surface.getSurfaceWidth();
        this.surfaceHeight = (float) surface.getSurfaceHeight();
        this.surface = surface;
        surface.getGLSurfaceView().setOnTouchListener(this);
    }

    /**
     * Refreshes the stored size; unlike onBind, it leaves the touch listener alone.
     */
    public void onSurfaceChanged(RenderTarget renderTarget) {
        this.surfaceWidth = (float) renderTarget.getSurfaceWidth();
        this.surfaceHeight = (float) renderTarget.getSurfaceHeight();
    }

    public boolean onTouch(View v, MotionEvent event) {
        float dx;
        float dy;
        switch (event.getActionMasked()) {
            case 0:
                this.touchMode = 1;
                this.touchX = event.getX();
                this.touchY = event.getY();
                break;
            case 1:
                this.touchMode = 0;
                break;
            case 2:
                dx = event.getX() - this.touchX;
                dy = event.getY() - this.touchY;
                if (event.getPointerCount() == 1 && this.touchMode == 1) {
                    if (!(Math.abs(dx) >= 4.0F) && Math.abs(dy) >= 4.0F) {
                    }
                } else if (event.getPointerCount() >= 2 && this.touchMode == 2) {
                    float d = this.measureDistance(event);
                    // The ratio of new to old finger spacing drives scaling: 150 px after 100 px
                    // gives 1.5.
                    this.scale(d / this.previousDistance);
                    this.previousDistance = d;
                    this.surface.requestRender();
                }

                this.touchX = event.getX();
                this.touchY = event.getY();
                break;
            // A second finger switches to pinch and records the starting spacing, then falls
            // through to break.
            case 5:
                this.touchMode = 2;
                this.previousDistance = this.measureDistance(event);
            case 3:
            case 4:
            default:
                break;
        }

        return true;
    }

    /**
     * Detaches the listener, so touches stop reaching this renderer after unbind.
     */
    public void onUnbind(RenderTarget surface) {
        super.onUnbind(surface);
        surface.getGLSurfaceView().setOnTouchListener((View.OnTouchListener) null);
    }

    /**
     * Multiplies each corner by scale with no translation, clamping so that cubeScale never drops
     * below 0.5. Example: cubeScale 0.8 with scale 0.5 becomes scale 0.625 and cubeScale 0.5. It
     * returns true in every case.
     */
    protected boolean scale(float scale) {
        float[] scaleCube = new float[8];
        this.getCubeBuffer().position(0);

        for (int j = 0; j < scaleCube.length / 2; ++j) {
            float cubeX = this.getCubeBuffer().get();
            float cubeY = this.getCubeBuffer().get();
            if (this.cubeScale * scale < 0.5F) {
                scale = 0.5F / this.cubeScale;
            }

            scaleCube[j * 2] = cubeX * scale;
            scaleCube[j * 2 + 1] = cubeY * scale;
        }

        this.cubeScale = Math.max(0.5F, this.cubeScale * scale);
        this.getCubeBuffer().clear();
        this.getCubeBuffer().put(scaleCube);
        this.getCubeBuffer().position(0);
        return true;
    }
}
