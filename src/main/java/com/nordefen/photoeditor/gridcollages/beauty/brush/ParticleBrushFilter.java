/*
 * Lets the user paint a mask with a point-sprite brush by touch, and composites that mask with the
 * host's image. onBind records the surface size, builds the buffers, decodes the particle bitmap,
 * copies the host's cube vertices into positionBuffer and installs the touch listener. init reads
 * that state, so it must run after onBind: it compiles the stamping and compositing programs,
 * creates the mask texture and framebuffer, and uploads the bitmap. One-finger drags queue points
 * through emitParticles, and pinches pan and zoom the quad through scaleCubeBuffer. Each onDraw
 * stamps the queued points into the mask, then draws the image with the mask to the screen.
 * onUnbind detaches the listener, queues GL deletion and resets the state.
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
import com.fentedex.cfilter.utils.MeshData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleBrushFilter extends BaseRenderer implements View.OnTouchListener {
    /**
     * Spacing in screen pixels between stamped points along a stroke.
     */
    protected final float baseSize = 3f;

    /**
     * Filled once in initData; the constructor only allocates it.
     */
    protected final FloatBuffer texCoordBuffer;
    protected final FloatBuffer coverTexCoordBuffer;
    protected int drawProgram;
    protected int vertexLocation;
    protected int pointSizeLocation;
    protected int vertexColorLocation;
    protected int drawTextureLocation;

    protected int toothProgram;
    protected int texCoordLocation;
    protected int imageLocation;
    protected int coverTexCoordLocation;
    protected int maskLocation;
    protected int positionLocation;
    //边界顶点坐标
    private FloatBuffer positionBuffer;

    protected float surfaceWidth;
    protected float surfaceHeight;

    /**
     * With the GL_ONE, GL_ZERO blend used in eraser mode, stamping this colour overwrites mask
     * pixels with transparent black.
     */
    private float[] eraseColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    protected float[] brushColor = new float[]{1f, 1f, 1f, 0.2f};

    /**
     * Holds the single mask texture, which drawParticles renders into and both composite passes
     * sample on texture unit 1.
     */
    protected int[] textureIds = new int[1];
    protected int[] framebufferIds = new int[1];
    /**
     * Write index in points for particleBuffer; drawCount rises with it, and drawParticles resets
     * both to zero.
     */
    private int particleCount;
    //粒子纹理
    protected int particleTexture = -1;
    protected Bitmap particleBitmap;

    private FloatBuffer particleBuffer;
    /**
     * Capacity in points, each stored as two floats; emitParticles doubles it when the buffer is
     * full.
     */
    private int bufferCapacity = 64;

    private boolean eraserMode;
    private float scale;
    /**
     * True after onBind or clear(). The next drawParticles wipes the mask once and sets it false,
     * so later strokes pile up in the texture.
     */
    private boolean needsClear = true;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private int drawCount = 0;
    /**
     * 0 = no gesture, 1 = one-finger painting, 2 = pinch; set by the down events in onTouch.
     */
    private int touchMode = 0;
    private RenderTarget host;
    /**
     * Multiplies the particle bitmap width to get the point size, e.g. a 40 px bitmap at 0.5 gives
     * 20 px points.
     */
    protected float brushScale = 1f;

    public ParticleBrushFilter() {
        super();
        scale = 1.0f;
        texCoordBuffer = ByteBuffer.allocateDirect(MeshData.texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        coverTexCoordBuffer = ByteBuffer.allocateDirect(MeshData.texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    /**
     * Distance in pixels between the first two pointers; only valid while at least two pointers
     * are down.
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 绘制粒子
     */
    private synchronized void drawParticles() {

        // The mask texture is attached to the framebuffer on every draw, so the points land in the
        // mask rather than on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);

        if (needsClear) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        }

        GLES20.glUseProgram(drawProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, particleTexture);
        GLES20.glUniform1i(drawTextureLocation, 0);

        GLES20.glEnable(GLES20.GL_BLEND);
        if (eraserMode) {
            // In eraser mode the source replaces the destination outright, so erased areas become
            // transparent rather than blended.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
            GLES20.glUniform1f(pointSizeLocation, particleBitmap.getWidth() * brushScale);
            GLES20.glUniform4fv(vertexColorLocation, 1, eraseColor, 0);
        } else {
            GLES20.glUniform4fv(vertexColorLocation, 1, brushColor, 0);
            // Painting blends as dst = src + dst × (1 − srcAlpha), so overlapping stamps build up
            // coverage.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUniform1f(pointSizeLocation, particleBitmap.getWidth() * brushScale);
        }

        particleBuffer.position(0);
        GLES20.glVertexAttribPointer(vertexLocation, 2, GLES20.GL_FLOAT, false, 0, particleBuffer);
        GLES20.glEnableVertexAttribArray(vertexLocation);
        // drawCount covers the segments added since the last draw; earlier segments survive in
        // the mask texture, not in this buffer.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drawCount);
        // Both counters restart, so the next emitParticles writes from index 0 again.
        drawCount = 0;
        particleCount = 0;

        GLES20.glDisableVertexAttribArray(vertexLocation);
        GLES20.glDisable(GLES20.GL_BLEND);

        needsClear = false;
    }

    /**
     * 创建新的FBO及其纹理
     */
    private void createFramebuffer(float width, float height) {
        // glTexImage2D with null data allocates an empty RGBA texture at surface size to hold the
        // mask; the framebuffer is only generated here and gets its attachment in drawParticles.
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, (float) GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, (float) GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int) width, (int) height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
    }

    /**
     * 加入新的粒子
     */
    private synchronized void emitParticles(float sx, float sy, float ex, float ey) {
        // Adds to the buffer points from (sx, sy) toward (ex, ey), given in screen pixels. A
        // 10 px move gives ceil(10 / 3) = 4 points, at t = 0, 0.25, 0.5 and 0.75; the end point is
        // not stamped and becomes the start of the next segment.
        particleBuffer.clear();
        // Stroke length in screen pixels between the previous and current touch points.
        double dist = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy));
        // At least one step, so even a zero-length move stamps its start point.
        int steps = (int) Math.max(Math.ceil(dist / (baseSize)), 1);

        for (float p = 0; p < steps; p += 1.0f) {
            if (particleCount == bufferCapacity) {
                // Capacity doubles, e.g. 64 → 128 points (128 × 2 floats × 4 bytes).
                // particleBuffer.clear() above left the limit at full capacity, so the whole old
                // buffer is copied.
                bufferCapacity *= 2;

                FloatBuffer buffer = ByteBuffer.allocateDirect(bufferCapacity * 4 *2)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                particleBuffer.position(0);
                buffer.put(particleBuffer);
                particleBuffer = buffer;
            }

            // Entries 0–1 and 6–7 are treated as opposite corners of the quad. width and height
            // are its half extents, and offset is its centre divided by the half extent.
            // Subtracting it maps a clip-space point into the quad's own −1..1 space. For the
            // untouched quad (corners ±1) the mapping is the identity; if zoomed to ±2, clip x 0.5
            // becomes 0.25, so paint lands on the same image spot.
            float width = Math.abs(positionBuffer.get(0) - positionBuffer.get(6)) / 2.0f;
            float height = Math.abs(positionBuffer.get(1) - positionBuffer.get(7)) / 2.0f;
            float offsetX = (positionBuffer.get(0) + positionBuffer.get(6)) / Math.abs(positionBuffer.get(0) - positionBuffer.get(6));
            float offsetY = (positionBuffer.get(1) + positionBuffer.get(7)) / Math.abs(positionBuffer.get(1) - positionBuffer.get(7));
            // Screen pixels to clip space, with y flipped, e.g. x = 810 on a 1080 px surface gives
            // 810 × 2 / 1080 − 1 = 0.5.
            float oldX = (((ex - sx) * (p / steps)) + sx) * 2 / surfaceWidth - 1;
            float oldY = 1 - (((ey - sy) * (p / steps)) + sy) * 2 / surfaceHeight;
            particleBuffer.put(particleCount * 2, oldX / width - offsetX);
            particleBuffer.put(particleCount * 2 + 1, oldY / height - offsetY);
            particleCount++;
            drawCount++;
        }
        // The points are only drawn on the next onDraw, which this render request triggers.
        host.requestRender();
    }

    /**
     * Draws with the panned and zoomed positionBuffer, so the preview follows the pinch. The image
     * is on unit 0 and the mask on unit 1, each with its own texture coordinates.
     */
    private void renderToScreen(RenderTarget host) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(toothProgram);

        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, host.getImageTextureId());
        GLES20.glUniform1i(imageLocation, 0);

        coverTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(coverTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, coverTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(coverTexCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(maskLocation, 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(coverTexCoordLocation);
    }

    /**
     * @param dx scale factor
     * @param x  translate x
     * @param y  translate y
     */
    private synchronized boolean scaleCubeBuffer(float dx, float x, float y) {
        // The pan is converted to clip units with y negated, since screen y points down; e.g. a
        // 108 px drag on a 1080 px surface moves the quad by 0.2.
        float drawOffsetX = 2.0f * x / surfaceWidth;
        float drawOffsetY = -2.0f * y / surfaceHeight;

        positionBuffer.position(0);
        float f[] = new float[8];
        for (int i = 0; i < f.length / 2; ++i) {
            float a = positionBuffer.get();
            float b = positionBuffer.get();
            f[i * 2] = a + drawOffsetX;
            f[i * 2 + 1] = b + drawOffsetY;
            // The factor is clamped so the overall scale never drops below 0.5, e.g. with scale
            // 0.6 and dx 0.5, dx becomes 0.5 / 0.6 ≈ 0.833. Each vertex is translated first and
            // then scaled about the origin.
            if (scale * dx < 0.5f) {
                dx = 0.5f / scale;
            }

            f[i * 2] *= dx;
            f[i * 2 + 1] *= dx;
        }

        // Keeps the running zoom that the clamp above tests against.
        scale = Math.max(0.5f, scale * dx);

        positionBuffer.clear();
        positionBuffer.put(f);
        positionBuffer.position(0);
        return true;
    }

    /**
     * 初始化绘制粒子的Vertex Shader和Shader
     */
    private void initDrawProgram() {
        // The point-stamping program; its uniforms set point size, colour and the particle texture
        // sampler.
        drawProgram = GlUtils.loadProgram(
                GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.draw_vertex),
                GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.draw_fragment)
        );
        vertexLocation = GLES20.glGetAttribLocation(drawProgram, "inVertex");
        pointSizeLocation = GLES20.glGetUniformLocation(drawProgram, "pointSize");
        vertexColorLocation = GLES20.glGetUniformLocation(drawProgram, "vertexColor");
        drawTextureLocation = GLES20.glGetUniformLocation(drawProgram, "texture");
    }

    /**
     * 初始化原图像和粒子纹理Shader
     */
    private void initToothProgram() {
        // The compositing program, which samples the image and the mask with separate
        // texture-coordinate attributes.
        toothProgram = GlUtils.loadProgram(
                GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.white_tooth_vertex),
                GlUtils.readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.white_tooth)
        );

        texCoordLocation = GLES20.glGetAttribLocation(toothProgram, "inputTextureCoordinate");
        imageLocation = GLES20.glGetUniformLocation(toothProgram, "inputImageTexture");
        coverTexCoordLocation = GLES20.glGetAttribLocation(toothProgram, "inputCoverTextureCoordinate");
        maskLocation = GLES20.glGetUniformLocation(toothProgram, "maskTexture");
        positionLocation = GLES20.glGetAttribLocation(toothProgram, "position");
    }

    private void releaseTextures() {
        // The ids are copied before queueing, because onUnbind resets particleTexture to -1 before
        // the deferred deletion runs on the GL thread.
        final int[] textures = new int[]{textureIds[0], particleTexture};
        final int[] framebuffers = new int[]{framebufferIds[0]};
        host.getGLSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(2, textures, 0);
                GLES20.glDeleteFramebuffers(1, framebuffers, 0);
            }
        });
    }

    public void clear() {
        // Buffer.clear() only resets position and limit; the stored floats stay in place.
        particleBuffer.clear();
        drawCount = 0;
        particleCount = 0;
        //清空原图像纹理和粒子纹理坐标
        texCoordBuffer.clear();
        coverTexCoordBuffer.clear();
        positionBuffer.clear();
        scale = 1.0f;
        needsClear = true;
        bufferCapacity = 64;
    }

    @Override
    protected void init(RenderTarget host) {
        // Depends on onBind: the mask size comes from surfaceWidth and surfaceHeight, and the
        // bitmap comes from initData.
        initToothProgram();
        initDrawProgram();
        createFramebuffer(surfaceWidth, surfaceHeight);
        particleTexture = GlUtils.loadTexture(particleBitmap, particleTexture);
    }

    /**
     * 初始化纹理坐标、粒子buffer和粒子图片
     */
    protected void initData() {
        //初始化原始纹理坐标buffer
        texCoordBuffer.put(MeshData.texCoords).position(0);
        //初始化粒子纹理坐标buffer
        coverTexCoordBuffer.put(MeshData.coverTexCoords).position(0);
        //初始化粒子buffer(x,y)
        particleBuffer = ByteBuffer.allocateDirect(bufferCapacity * 4 * 2)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Decoded on each bind; its width sets the point size in drawParticles.
        particleBitmap = BitmapFactory.decodeResource(MagicPhotoApplication.getInstance().getResources(), R.drawable.particle_white);
    }

    @Override
    public void onBind(RenderTarget host) {
        super.onBind(host);
        // The host is kept for requestRender and for queueing GL work from the touch and unbind
        // paths.
        this.host = host;
        surfaceWidth = host.getSurfaceWidth();
        surfaceHeight = host.getSurfaceHeight();
        //清空原始纹理和粒子纹理
        needsClear = true;
        initData();
        //初始化边界点坐标
        positionBuffer = ByteBuffer.allocateDirect(MeshData.vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        // Copies the host's quad vertices, so the pan and zoom state lives only in this copy.
        positionBuffer.put(host.getCubeBuffer()).position(0);
        //触摸的监听接口
        host.getGLSurfaceView().setOnTouchListener(this);
    }

    @Override
    public synchronized void onDraw(RenderTarget host) {
        drawParticles();
        renderToScreen(host);
    }

    /**
     * The size is taken only in onBind, so the mask texture keeps its bind-time dimensions.
     */
    @Override
    public void onSurfaceChanged(RenderTarget host) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates of the first pointer; pinch panning also follows this pointer.
        float x = event.getX();
        float y = event.getY();
        float dx;
        float dy;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dx = x - lastX;
                dy = y - lastY;
                if (event.getPointerCount() == 1 && touchMode == 1) {
                    // Moves under 4 px on both axes exit before lastX and lastY update, so small
                    // moves add up until one crosses the threshold.
                    if ((Math.abs(dx) >= 4) || (Math.abs(dy) >= 4)) {
                        emitParticles(lastX, lastY, x, y);
                    } else {
                        break;
                    }
                } else if (event.getPointerCount() >= 2 && touchMode == 2) {
                    float distance = pointerDistance(event);
                    // The ratio of pinch distances, e.g. fingers going from 200 px to 300 px apart
                    // give a factor of 1.5.
                    float scaleDx = distance / lastDistance;
                    /*scale*/
                    scaleCubeBuffer(scaleDx, dx, dy);
                    lastDistance = distance;
                    /*request preview render*/
                    host.requestRender();
                }
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting a pinch takes the reference distance for the next move's ratio.
                touchMode = 2;
                lastDistance = pointerDistance(event);
                break;

            case MotionEvent.ACTION_UP:
                // Only ACTION_UP resets the mode. After one finger leaves a pinch, touchMode stays
                // 2, so single-finger moves do nothing until the next ACTION_DOWN.
                touchMode = 0;
                break;

            default:
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    @Override
    public void onUnbind(RenderTarget host) {
        super.onUnbind(host);
        host.getGLSurfaceView().setOnTouchListener(null);
        // The deletion must be queued before particleTexture is reset below, since releaseTextures
        // reads the current ids.
        releaseTextures();
        clear();
        particleTexture = -1;
    }

    @Override
    public void renderResult(int frameBufferId, RenderTarget host) {
        // Composites at image resolution using the fixed MeshData quad and render texture
        // coordinates instead of the zoomed positionBuffer, so pan and zoom don't change the
        // result.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(MeshData.vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(MeshData.vertices);

        FloatBuffer coverTexCoord = ByteBuffer.allocateDirect(MeshData.renderCoverTexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        FloatBuffer texCoords = ByteBuffer.allocateDirect(MeshData.renderTexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        coverTexCoord.put(MeshData.renderCoverTexCoords);
        texCoords.put(MeshData.renderTexCoords);

        GLES20.glViewport(0, 0, (int) host.getImageWidth(), (int) host.getImageHeight());
        GLES20.glUseProgram(toothProgram);

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, host.getImageTextureId());
        GLES20.glUniform1i(imageLocation, 0);

        coverTexCoord.position(0);
        GLES20.glVertexAttribPointer(coverTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, coverTexCoord);
        GLES20.glEnableVertexAttribArray(coverTexCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(maskLocation, 1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(coverTexCoordLocation);
    }

    public void setEraser(boolean mode) {
        // Read in drawParticles, so points already queued are stamped in whichever mode is set at
        // draw time.
        eraserMode = mode;
    }

    public void setkBrushScale(float scale) {
        // Applied at the next drawParticles, including points already queued.
        this.brushScale = scale;
    }
}
