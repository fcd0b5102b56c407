/*
 * Paints a mask with point sprites into an offscreen texture and composites it with an image on a
 * quad that the user can pinch-zoom and pan. Touch moves on the surface's GL view become points
 * spaced about 3 px apart, mapped into the quad's own coordinates, and each batch of points
 * requests a render. onDraw then splats the pending points into the target texture and draws the
 * image and that texture through the blend program. The call order is onBind, then onInit, then
 * onDraw; onUnbind queues deletion of the GL objects and resets state. Point and quad updates
 * synchronize with onDraw on this object, and renderResult repeats the composite at image size
 * without the zoom.
 */
package com.nordefen.photoeditor.gridcollages.beauty.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.render.RenderTarget;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.TextureCoordinates;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleRenderer extends BaseRenderer implements View.OnTouchListener {
    /**
     * When set, the next stroke draw writes the all-zero eraserColor at half point size and
     * overwrites pixels instead of blending.
     */
    private boolean eraser;
    private RenderTarget surface;
    protected Bitmap particleBitmap;
    /**
     * Pending points as x,y float pairs in quad-local coordinates; allocated in initData and
     * replaced by a doubled copy when it fills.
     */
    private FloatBuffer pointBuffer;
    /**
     * This renderer's own copy of the quad corners, as four x,y pairs in clip space; pinches move
     * and scale it, and it both places the composite and maps touches.
     */
    private FloatBuffer cubeBuffer;
    /**
     * Capacity of pointBuffer in points rather than floats; it starts at 64 and doubles on
     * overflow.
     */
    private int pointCapacity = 64;
    protected int drawProgram;
    protected int blendProgram;
    private float lastPinchDistance;
    private float lastTouchX;
    private float lastTouchY;
    protected float surfaceWidth;
    protected float surfaceHeight;
    protected final float pointSize = 3.0F;
    protected float brushScale = 1.0F;
    protected int vertexAttrib;
    protected int pointSizeUniform;
    protected int colorUniform;
    protected int textureUniform;
    protected int textureCoordAttrib;
    protected int inputTextureUniform;
    protected int coverCoordAttrib;
    protected int coverTextureUniform;
    protected int positionAttrib;
    protected int blendColorUniform;
    protected int particleTexture;
    private float[] brushColor;
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer texCoordBuffer;
    private float[] eraserColor;
    private float[] defaultColor;
    protected int[] textureIds;
    protected int[] framebuffers;
    /**
     * True after bind or clear, so that the next stroke draw wipes the target texture to
     * transparent before adding points.
     */
    private boolean needsClear;
    /**
     * Selects the work onDraw does: 0 draws pending points and then composites, 1 only composites.
     */
    private int refreshMode;
    /**
     * Next free point slot in pointBuffer; each stroke draw resets it to 0, so the buffer only
     * ever holds points that have not been drawn yet.
     */
    private int pointIndex;
    private int drawCount;
    /**
     * Accumulated pinch scale of cubeBuffer, kept at 0.5 or above.
     */
    private float cubeScale;
    /**
     * 0 means no finger is down, 1 means single-finger drawing, 2 means pinch.
     */
    private int touchMode;

    public ParticleRenderer(float[] brushColor) {
        // Sized to hold TEXTURE and filled in initData.
        this.vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.texCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.eraserColor = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        this.defaultColor = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
        this.textureIds = new int[1];
        this.framebuffers = new int[1];
        this.particleTexture = -1;
        this.needsClear = true;
        this.refreshMode = 0;
        this.pointIndex = 0;
        this.drawCount = 0;
        this.cubeScale = 1.0F;
        this.touchMode = 0;
        this.brushColor = brushColor;
    }

    /**
     * Pixel distance between the first two pointers; it is only called when at least two pointers
     * are down.
     */
    private float measureDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    /**
     * Splats the pending points into the offscreen stroke texture. It runs inside onDraw while the
     * lock is held, and renderBlendToScreen rebinds the default framebuffer afterwards.
     */
    private void drawBrushStroke() {
        // Strokes land in textureIds[0], not on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        // The target texture is attached on every draw, because createTargetTexture only generates
        // the framebuffer name.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureIds[0], 0);
        GLES20.glViewport(0, 0, (int) this.surfaceWidth, (int) this.surfaceHeight);
        // The clear runs only on the first draw after bind or clear, so strokes accumulate across
        // frames.
        if (this.needsClear) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        GLES20.glUseProgram(this.drawProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.particleTexture);
        GLES20.glUniform1i(this.textureUniform, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        if (this.eraser) {
            // GL_ONE, GL_ZERO replaces the covered pixels with the shader output for the zero
            // color instead of blending over them.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
            // Eraser points are half the paint size: a 40 px particle at brushScale 1.5 gives 30
            // px here and 60 px when painting.
            GLES20.glUniform1f(this.pointSizeUniform, (float) this.particleBitmap.getWidth() * this.brushScale * 0.5F);
            GLES20.glUniform4fv(this.colorUniform, 1, this.eraserColor, 0);
        } else {
            GLES20.glUniform4fv(this.colorUniform, 1, this.defaultColor, 0);
            // Premultiplied-alpha over blending: result = src + dst × (1 − srcAlpha).
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUniform1f(this.pointSizeUniform, (float) this.particleBitmap.getWidth() * this.brushScale);
        }

        this.pointBuffer.position(0);
        GLES20.glVertexAttribPointer(this.vertexAttrib, 2, GLES20.GL_FLOAT, false, 0, this.pointBuffer);
        GLES20.glEnableVertexAttribArray(this.vertexAttrib);
        // Only the drawCount points added since the last draw are drawn.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.drawCount);
        GLES20.glDisableVertexAttribArray(this.vertexAttrib);
        GLES20.glDisable(GLES20.GL_BLEND);
        // The pending points are now consumed, so the next segment writes from slot 0.
        this.needsClear = false;
        this.drawCount = 0;
        this.pointIndex = 0;
    }

    /**
     * Allocates an empty RGBA texture the size of the surface, with fractions truncated, to
     * accumulate strokes, plus a framebuffer name for rendering into it.
     */
    private void createTargetTexture(float width, float height) {
        GLES20.glGenTextures(1, this.textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int) width, (int) height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (Buffer) null);
        GLES20.glGenFramebuffers(1, this.framebuffers, 0);
    }

    /**
     * Turns one finger movement into evenly spaced points; it is synchronized with onDraw and
     * scaleCubeBuffer, so points and the quad do not change while a frame is drawn.
     */
    private synchronized void addStrokeSegment(float startX, float startY, float endX, float endY) {
        // Each segment adds to the points waiting for the next stroke draw. Earlier strokes
        // survive only in the target texture.
        this.pointBuffer.clear();
        // one point every 3 pixels along the segment, at least one
        float points = (int) Math.max(Math.ceil(Math.sqrt((double) ((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY))) / 3.0D), 1.0D);

        // Example: a move from (0,0) to (30,40) has length 50, ceil(50/3) = 17, so points land at
        // t = 0, 1/17 … 16/17; the end point is left out and becomes the start of the next
        // segment.
        for (float i = 0.0F; i < points;
             ++i) {
            // When the buffer is full, capacity doubles (64 points become 128) and every old float
            // is copied into a new direct buffer; the puts below use absolute indices, so the
            // copy's position does not matter.
            if (this.pointIndex == this.pointCapacity) {
                this.pointCapacity *= 2;
                FloatBuffer tmp = ByteBuffer.allocateDirect(this.pointCapacity * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
                this.pointBuffer.position(0);
                tmp.put(this.pointBuffer);
                this.pointBuffer = tmp;
            }

            // map the screen point into the coordinate space of the current (scaled/moved) cube
            float halfWidth = Math.abs(this.cubeBuffer.get(0) - this.cubeBuffer.get(6)) / 2.0F;
            float halfHeight = Math.abs(this.cubeBuffer.get(1) - this.cubeBuffer.get(7)) / 2.0F;
            // The first and fourth vertices are treated as opposite corners, and dX, dY are the
            // quad centre divided by its half size. Each stored point is therefore (clip
            // coordinate − centre) / half size, the touch position in the quad's own −1..1 range.
            // Example: a quad spanning −2..2 on x gives halfWidth 2 and dX 0, so a touch at the
            // right screen edge (vX 1) is stored as 0.5.
            float dX = (this.cubeBuffer.get(0) + this.cubeBuffer.get(6)) / Math.abs(this.cubeBuffer.get(0) - this.cubeBuffer.get(6));
            float dY = (this.cubeBuffer.get(1) + this.cubeBuffer.get(7)) / Math.abs(this.cubeBuffer.get(1) - this.cubeBuffer.get(7));
            // Interpolates along the segment and converts pixels to clip space; y is flipped
            // because screen y grows downward.
            float vX = (startX + (endX - startX) * (i / points)) * 2.0F / this.surfaceWidth - 1.0F;
            float vY = 1.0F - 2.0F * (startY + (endY - startY) * (i / points)) / this.surfaceHeight;
            this.pointBuffer.put(this.pointIndex * 2, vX / halfWidth - dX);
            this.pointBuffer.put(this.pointIndex * 2 + 1, vY / halfHeight - dY);
            ++this.pointIndex;
            ++this.drawCount;
        }

        // The render request makes onDraw consume the new points.
        this.surface.requestRender();
    }

    /**
     * Composites onto the default framebuffer. The image texture on unit 0 and the stroke texture
     * on unit 1 are both mapped onto the zoomed quad from cubeBuffer, and brushColor goes to the
     * blend shader.
     */
    private void renderBlendToScreen(RenderTarget surface) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, (int) this.surfaceWidth, (int) this.surfaceHeight);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(this.blendProgram);
        this.cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.cubeBuffer);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        this.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.textureCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, surface.getImageTextureId());
        GLES20.glUniform1i(this.inputTextureUniform, 0);
        this.texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.coverCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.coverCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLES20.glUniform1i(this.coverTextureUniform, 1);
        GLES20.glUniform4fv(this.blendColorUniform, 1, this.brushColor, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.textureCoordAttrib);
        GLES20.glDisableVertexAttribArray(this.coverCoordAttrib);
    }

    /**
     * Pans the quad by the pixel delta (x, y), then scales it about the clip-space origin by
     * scale. The total scale is kept at 0.5 or more, with no upper limit, and the method returns
     * true in every case.
     */
    private synchronized boolean scaleCubeBuffer(float scale, float x, float y) {
        // Pixel deltas become clip-space deltas, since the full width spans 2 units; y is negated
        // because screen y points down.
        float vX = 2.0F * x / this.surfaceWidth;
        float vY = -2.0F * y / this.surfaceHeight;
        this.cubeBuffer.position(0);
        float[] cube = new float[8];

        for (int j = 0; j < cube.length / 2; ++j) {
            float cubeX = this.cubeBuffer.get();
            float cubeY = this.cubeBuffer.get();
            cube[j * 2] = cubeX + vX;
            cube[j * 2 + 1] = cubeY + vY;
            // Example: cubeScale 0.6 with a pinch ratio of 0.5 gives 0.3, so scale becomes 0.5 /
            // 0.6 ≈ 0.83 and cubeScale ends at 0.5.
            if (this.cubeScale * scale < 0.5F) {
                scale = 0.5F / this.cubeScale;
            }

            cube[j * 2] *= scale;
            cube[j * 2 + 1] *= scale;
        }

        this.cubeScale = Math.max(0.5F, this.cubeScale * scale);
        // The corners are rewritten in place, so the next composite and the next touch mapping
        // both use the new quad.
        this.cubeBuffer.clear();
        this.cubeBuffer.put(cube);
        this.cubeBuffer.position(0);
        return true;
    }

    /**
     * Compiles the point-sprite program from raw resources; the looked-up names must match the
     * shader sources, or GL returns -1 for those locations.
     */
    private void initDrawProgram() {
        this.drawProgram = GlUtils.loadProgram(GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.draw_vertex), GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.draw_fragment));
        this.vertexAttrib = GLES20.glGetAttribLocation(this.drawProgram, "inVertex");
        this.pointSizeUniform = GLES20.glGetUniformLocation(this.drawProgram, "pointSize");
        this.colorUniform = GLES20.glGetUniformLocation(this.drawProgram, "vertexColor");
        this.textureUniform = GLES20.glGetUniformLocation(this.drawProgram, "texture");
    }

    /**
     * Compiles the compositing program shared by renderBlendToScreen and renderResult and caches
     * its attribute and uniform locations.
     */
    private void initBlendProgram() {
        this.blendProgram = GlUtils.loadProgram(GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.blend_color_vertex),
                GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.blend_color));
        this.textureCoordAttrib = GLES20.glGetAttribLocation(this.blendProgram, "inputTextureCoordinate");
        this.inputTextureUniform = GLES20.glGetUniformLocation(this.blendProgram, "inputImageTexture");
        this.coverCoordAttrib = GLES20.glGetAttribLocation(this.blendProgram, "inputCoverTextureCoordinate");
        this.coverTextureUniform = GLES20.glGetUniformLocation(this.blendProgram, "coverImageTexture");
        this.positionAttrib = GLES20.glGetAttribLocation(this.blendProgram, "position");
        this.blendColorUniform = GLES20.glGetUniformLocation(this.blendProgram, "vertexColor");
    }

    /**
     * The ids are copied into locals before queueing because onUnbind resets particleTexture right
     * after this call; the deletion runs later on the GL thread, where the context is current.
     */
    private void releaseTextures() {
        final int[] textures = new int[]{this.textureIds[0], this.particleTexture};
        final int[] fbo = new int[]{this.framebuffers[0]};
        this.surface.getGLSurfaceView().queueEvent(new Runnable() {
            public void run() {
                GLES20.glDeleteTextures(2, textures, 0);
                GLES20.glDeleteFramebuffers(1, fbo, 0);
            }
        });
    }

    /**
     * Drops pending points, resets zoom to 1 and sets needsClear, so the next stroke draw wipes
     * the target texture.
     */
    public void clear() {
        this.pointBuffer.clear();
        this.drawCount = 0;
        this.pointIndex = 0;
        this.refreshMode = 0;
        this.vertexBuffer.clear();
        this.texCoordBuffer.clear();
        this.cubeBuffer.clear();
        this.cubeScale = 1.0F;
        this.needsClear = true;
        this.pointCapacity = 64;
    }

    /**
     * Reached through onInit after onBind, which must already have set the surface size and
     * decoded particleBitmap. It needs a current GL context to build both programs, the target
     * texture and the particle texture.
     */
    protected void init(RenderTarget renderTarget) {
        this.initBlendProgram();
        this.initDrawProgram();
        this.createTargetTexture(this.surfaceWidth, this.surfaceHeight);
        this.particleTexture = GlUtils.loadTexture(this.particleBitmap, this.particleTexture);
    }

    /**
     * CPU-side setup done at bind time: fills the coordinate buffers, allocates pointBuffer at 2
     * floats of 4 bytes per point, and decodes the particle bitmap whose width sets the point
     * size.
     */
    protected void initData() {
        this.vertexBuffer.put(TextureCoordinates.TEXTURE).position(0);
        this.texCoordBuffer.put(TextureCoordinates.COVER_TEXTURE).position(0);
        this.pointBuffer = ByteBuffer.allocateDirect(this.pointCapacity * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.particleBitmap = BitmapFactory.decodeResource(MagicPhotoApplication.getInstance().getResources(), R.drawable.particle_white);
    }

    /**
     * Records the surface size used for viewports and coordinate mapping, and starts touch
     * handling on the GL view.
     */
    public void onBind(RenderTarget surface) {
        super.onBind(surface);
        this.surface = surface;
        this.surfaceWidth = surface.getSurfaceWidth();
        this.surfaceHeight = surface.getSurfaceHeight();
        // A freshly bound target must be cleared on its first stroke draw.
        this.needsClear = true;
        this.initData();
        // The surface's quad is copied into a private buffer, so zoom and pan here leave the
        // surface's own buffer unchanged.
        this.cubeBuffer = ByteBuffer.allocateDirect(TextureCoordinates.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.cubeBuffer.put(surface.getCubeBuffer()).position(0);
        surface.getGLSurfaceView().setOnTouchListener(this);
    }

    /**
     * Mode 0 falls through: it draws pending points, then composites. Mode 1 only composites, and
     * both leave refreshMode at 0. Any other value draws nothing and stays set.
     */
    public synchronized void onDraw(RenderTarget target) {
        switch (this.refreshMode) {
            case 0:
                this.drawBrushStroke();
            case 1:
                this.renderBlendToScreen(target);
                this.refreshMode = 0;
            default:
        }
    }

    public void onSurfaceChanged(RenderTarget renderTarget) {
    }

    /**
     * One finger draws in mode 1. A second finger switches to mode 2, which zooms by the change in
     * finger spacing and pans by the first pointer's movement. The method always returns true, so
     * the view keeps receiving the whole gesture.
     */
    public boolean onTouch(View v, MotionEvent event) {
        float dx;
        float dy;
        switch (event.getActionMasked()) {
            case 0:
                this.touchMode = 1;
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                break;
            case 1:
                this.touchMode = 0;
                break;
            case 2:
                dx = event.getX() - this.lastTouchX;
                dy = event.getY() - this.lastTouchY;
                if (event.getPointerCount() == 1 && this.touchMode == 1) {
                    // Moves under 4px on both axes add no points, and the anchor stays until the
                    // finger has moved far enough.
                    if (Math.abs(dx) >= 4.0F || Math.abs(dy) >= 4.0F) {
                        this.addStrokeSegment(this.lastTouchX, this.lastTouchY, event.getX(), event.getY());
                    } else {
                        break;
                    }
                } else if (event.getPointerCount() >= 2 && this.touchMode == 2) {
                    float d = this.measureDistance(event);
                    this.scaleCubeBuffer(d / this.lastPinchDistance, dx, dy);
                    this.lastPinchDistance = d;
                    this.surface.requestRender();
                }

                // After any handled move the anchor moves here, so the next segment or pan delta
                // starts from this point.
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                break;
            // ACTION_POINTER_DOWN: only ACTION_UP resets the mode, so drawing stays off until
            // every finger lifts; the case then falls through to break.
            case 5:
                this.touchMode = 2;
                this.lastPinchDistance = this.measureDistance(event);
            case 3:
            case 4:
            default:
                break;
        }

        return true;
    }

    /**
     * Stops touch input, queues deletion of the GL objects, and resets points and zoom; a later
     * onBind allocates fresh buffers.
     */
    public void onUnbind(RenderTarget surface) {
        super.onUnbind(surface);
        surface.getGLSurfaceView().setOnTouchListener((View.OnTouchListener) null);
        this.releaseTextures();
        this.clear();
        this.particleTexture = -1;
    }

    /**
     * Draws the composite into whichever framebuffer is bound, at the image's full size, using the
     * unzoomed CUBE quad and the RESULT coordinate sets, so the pan and zoom in cubeBuffer do not
     * reach the output.
     */
    public void renderResult(int textureId, RenderTarget renderTarget) {
        FloatBuffer cB = ByteBuffer.allocateDirect(TextureCoordinates.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cB.put(TextureCoordinates.CUBE);
        FloatBuffer cTB = ByteBuffer.allocateDirect(TextureCoordinates.RESULT_COVER_TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer tB = ByteBuffer.allocateDirect(TextureCoordinates.RESULT_TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cTB.put(TextureCoordinates.RESULT_COVER_TEXTURE);
        tB.put(TextureCoordinates.RESULT_TEXTURE);
        GLES20.glViewport(0, 0, (int) renderTarget.getImageWidth(), (int) renderTarget.getImageHeight());
        GLES20.glUseProgram(this.blendProgram);
        cB.position(0);
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, cB);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        tB.position(0);
        GLES20.glVertexAttribPointer(this.textureCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, tB);
        GLES20.glEnableVertexAttribArray(this.textureCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderTarget.getImageTextureId());
        GLES20.glUniform1i(this.inputTextureUniform, 0);
        cTB.position(0);
        GLES20.glVertexAttribPointer(this.coverCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, cTB);
        GLES20.glEnableVertexAttribArray(this.coverCoordAttrib);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLES20.glUniform1i(this.coverTextureUniform, 1);
        GLES20.glUniform4fv(this.blendColorUniform, 1, this.brushColor, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.textureCoordAttrib);
        GLES20.glDisableVertexAttribArray(this.coverCoordAttrib);
    }

    /**
     * The array itself is kept, not copied, so later changes to it show in the next composite.
     */
    public void setBrushColor(float[] c) {
        this.brushColor = c;
    }

    /**
     * Takes effect at the next stroke draw, including points that are already pending.
     */
    public void setEraser(boolean flag) {
        this.eraser = flag;
    }

    /**
     * 0 redraws pending points before compositing and 1 only composites; onDraw resets the mode to
     * 0 after either.
     */
    public void setRefreshMode(int mode) {
        this.refreshMode = mode;
    }

    /**
     * Multiplies the particle bitmap width to give the point size.
     */
    public void setkBrushScale(float brushScale) {
        this.brushScale = brushScale;
    }
}
