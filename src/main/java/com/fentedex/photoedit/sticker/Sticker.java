/*
 * Base for a sticker that can be moved, scaled, tilted in perspective and partly erased;
 * subclasses supply the size, the drawing and the Drawable. The on-screen matrix is the product of
 * a tilt-driven perspective transform, a base matrix and a background matrix. Each tilt change or
 * matrix setter marks a shared dirty flag, and getDrawMatrix rebuilds the product lazily under
 * that flag's lock. Bound points, hit testing and the current angle all read through
 * getDrawMatrix. Eraser strokes sit on undo and redo stacks, and saveOperate and cancelOperate
 * take and restore snapshots of both stacks and the alpha.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Stack;

public abstract class Sticker {
    /**
     * Corners of the square from -1 to 1, listed top-left, top-right, bottom-right, bottom-left (y
     * grows downward), used as the reference shape for the tilt distortion.
     */
    private static final float[] unitCorners = new float[]{
            -1, -1,
            1, -1,
            1, 1,
            -1, 1
    };

    public static float eraserSize = 30;
    public int index;
    /**
     * Shared by every sticker, so a size or blur change through setEraserSize affects all stickers
     * at once.
     */
    protected static Paint eraserPaint = new Paint();
    private Matrix backgroundMatrix = new Matrix();
    private Matrix baseMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private Matrix transformMatrix = new Matrix();

    protected Stack<EraserPath> undoStack = new Stack<EraserPath>();
    protected Stack<EraserPath> redoStack = new Stack<EraserPath>();
    /**
     * Snapshots of the two stacks taken by saveOperate; cancelOperate copies them back.
     */
    protected Stack<EraserPath> savedUndoStack = new Stack<EraserPath>();
    protected Stack<EraserPath> savedRedoStack = new Stack<EraserPath>();
    /**
     * Serves as both the lock for every matrix read and write and the flag telling getDrawMatrix
     * that drawMatrix must be recomposed.
     */
    private final DirtyFlag matrixState = new DirtyFlag();

    private static class DirtyFlag {
        public boolean dirty = false;
    }

    private float[] matrixValues = new float[9];
    public float simpleRotationAngle = 0f;
    public PointF location = new PointF();
    public float scale;
    public float relativeScale;
    public boolean visible = true;
    protected int alpha = 0xFF;
    private float horizontalTilt = 0f;
    private float verticalTilt = 0f;
    protected boolean flippedHorizontally;
    protected boolean flippedVertically;
    protected int savedAlpha = 0xFF;

    /**
     * For a pure rotation by t the matrix holds MSCALE_X = cos t and MSKEW_X = -sin t, so negating
     * atan2 gives t back; for example, 30 degrees gives skew -0.5 and scale 0.866, atan2 of -30,
     * returned as 30.
     */
    private float extractAngle(Matrix matrix) {
        return (float) -Math.toDegrees(Math.atan2(
                getMatrixValue(matrix, Matrix.MSKEW_X),
                getMatrixValue(matrix, Matrix.MSCALE_X))
        );
    }

    /**
     * Reuses the single matrixValues buffer, which each call overwrites.
     */
    private float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    // Builds a perspective transform from the horizontal and vertical tilt angles.
    private synchronized void updateMatrices() {
        synchronized (matrixState) {
            float[] transformedUC = new float[unitCorners.length];
            Matrix remoteM1 = new Matrix();
            Matrix remoteM2 = new Matrix();
            float[] unitCorners1 = unitCorners.clone();
            float[] unitCorners2 = unitCorners.clone();

            float w = getWidth();
            float h = getHeight();
            // Horizontal tilt squeezes x by cos(tilt) and scales each corner's y by 1 +
            // perspectiveFactor * sin(x * tilt), so the left and right edges get different
            // heights; vertical tilt does the same with the axes swapped. With a tilt of 0, cos is
            // 1 and sin is 0, so the corners are unchanged and the result is identity.
            for (int i = 0; i < unitCorners.length; i += 2) {
                unitCorners1[i] = (float) (unitCorners1[i] * Math.cos(horizontalTilt));
                unitCorners2[i + 1] = (float) (unitCorners2[i + 1] * Math.cos(verticalTilt));
                unitCorners1[i + 1] = (float) (unitCorners1[i + 1] * (1 + StickerConfig.perspectiveFactor * Math.sin(unitCorners[i] * horizontalTilt)));
                unitCorners2[i] = (float) (unitCorners2[i] * (1 + StickerConfig.perspectiveFactor * Math.sin(unitCorners[i + 1] * verticalTilt)));
            }
            // Maps the corners from the -1..1 range to pixel space 0..w and 0..h; for example, x =
            // -1 becomes 0 and x = 1 becomes w.
            for (int i = 0; i < unitCorners.length; i += 2) {
                unitCorners1[i] = (1 + unitCorners1[i]) / 2 * w;
                unitCorners1[i + 1] = (1 + unitCorners1[i + 1]) / 2 * h;
                unitCorners2[i] = (1 + unitCorners2[i]) / 2 * w;
                unitCorners2[i + 1] = (1 + unitCorners2[i + 1]) / 2 * h;
                transformedUC[i] = (1 + unitCorners[i]) / 2 * w;
                transformedUC[i + 1] = (1 + unitCorners[i + 1]) / 2 * h;
            }
            // With four point pairs, setPolyToPoly builds the perspective matrix that carries the
            // undistorted rectangle onto each distorted quad.
            remoteM1.setPolyToPoly(transformedUC, 0, unitCorners1, 0, 4);
            remoteM2.setPolyToPoly(transformedUC, 0, unitCorners2, 0, 4);
            // The horizontal distortion is applied first, then the vertical one.
            transformMatrix.set(remoteM1);
            transformMatrix.postConcat(remoteM2);
            matrixState.dirty = true;
        }
    }

    /**
     * When h is true the angle (in radians) is added to the horizontal tilt, otherwise to the
     * vertical one. A sum outside the limit is dropped silently and leaves the matrices untouched;
     * for example, a tilt of 1.0 plus 0.1 gives 1.1, which exceeds pi/3 (about 1.047), so nothing
     * changes.
     */
    public void applyDeltaToRotateAngle(boolean h, float angle) {
        if (h) {
            float newA = horizontalTilt + angle;
            if (isWithinTiltLimit(newA)) {
                horizontalTilt = newA;
            } else {
                return;
            }
        } else {
            float newA = verticalTilt + angle;
            if (isWithinTiltLimit(newA)) {
                verticalTilt = newA;
            } else {
                return;
            }
        }
        updateMatrices();
        Log.d("jsmith", "getDrawMatrix.applyRotate(" + transformMatrix.toString() + ")");
    }

    /**
     * Open interval of plus or minus pi/3 radians, which is 60 degrees either way.
     */
    private boolean isWithinTiltLimit(float angle) {
        return angle > -Math.PI / 3 && angle < Math.PI / 3;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns the corners as left-top, right-top, left-bottom, right-bottom in the sticker's own
     * pixels. A horizontal flip swaps the x values and a vertical flip swaps the y values, so each
     * slot names the visual corner after mirroring.
     */
    public float[] getBoundPoints() {
        if (!flippedHorizontally) {
            if (!flippedVertically) {
                return new float[]{
                        0, 0,
                        getWidth(), 0,
                        0, getHeight(),
                        getWidth(), getHeight()
                };
            } else {
                return new float[]{
                        0, getHeight(),
                        getWidth(), getHeight(),
                        0, 0,
                        getWidth(), 0
                };
            }
        } else if (!flippedVertically) {
            return new float[]{
                    getWidth(), 0,
                    0, 0,
                    getWidth(), getHeight(),
                    0, getHeight()
            };
        } else {
            return new float[]{
                    getWidth(), getHeight(),
                    0, getHeight(),
                    getWidth(), 0,
                    0, 0
            };
        }
    }

    /**
     * Same corners, passed through the full draw matrix into screen coordinates.
     */
    public float[] getMappedBoundPoints() {
        float[] dst = new float[8];
        getDrawMatrix().mapPoints(dst, getBoundPoints());
        return dst;
    }

    public float[] getMappedPoints(float[] src) {
        float[] dst = new float[src.length];
        getDrawMatrix().mapPoints(dst, src);
        return dst;
    }

    public PointF getCenterPoint() {
        // Integer division, so an odd size rounds down; a width of 101 gives 50.
        return new PointF(getWidth() / 2, getHeight() / 2);
    }

    public PointF getMappedCenterPoint() {
        PointF cPoint = getCenterPoint();
        float[] mappedBoundPoints = getMappedPoints(new float[]{cPoint.x, cPoint.y});
        return new PointF(mappedBoundPoints[0], mappedBoundPoints[1]);
    }

    public float getCurrentAngle() {
        return extractAngle(getDrawMatrix());
    }

    /**
     * Rotates both the mapped corners and the touch point by minus the current angle about the
     * origin, which undoes the sticker's rotation. The point is then tested against the rectangle
     * that StickerUtils.trapToRect builds from those unrotated corners.
     */
    public boolean contains(float x, float y) {
        Matrix unrotateMatrix = new Matrix();
        unrotateMatrix.setRotate(-getCurrentAngle());
        float[] unrotatedWrapperCoords = new float[8];
        float[] unrotatedPointCoords = new float[2];
        unrotateMatrix.mapPoints(unrotatedWrapperCoords, getMappedBoundPoints());
        unrotateMatrix.mapPoints(unrotatedPointCoords, new float[]{x, y});
        RectF unrotatedWrapper = StickerUtils.trapToRect(unrotatedWrapperCoords);
        return unrotatedWrapper.contains(unrotatedPointCoords[0], unrotatedPointCoords[1]);
    }

    public abstract void draw(Canvas canvas);

    public void release() {

    }

    /**
     * Restores the stacks and alpha saved by saveOperate. The clones copy the stacks, not the
     * EraserPath objects in them.
     */
    public void cancelOperate() {
        undoStack = (Stack<EraserPath>) savedUndoStack.clone();
        redoStack = (Stack<EraserPath>) savedRedoStack.clone();
        this.alpha = savedAlpha;
    }

    /**
     * Must run before an edit session so that cancelOperate has a state to return to.
     */
    public void saveOperate() {
        savedUndoStack = (Stack<EraserPath>) undoStack.clone();
        savedRedoStack = (Stack<EraserPath>) redoStack.clone();
        this.savedAlpha = alpha;
    }

    public StickerStatusInfo saveStickerInfos() {
        // The status holds this sticker's own location PointF object, not a copy.
        StickerStatusInfo statusInfo = new StickerStatusInfo(index, location, simpleRotationAngle, relativeScale, scale);
        Log.d("jsmith", "saveStickerInfos:" + statusInfo.toString());
        return statusInfo;
    }

    /**
     * Scales linearly so that the maximum size 55 gives 25; for example, a size of 22 gives 10.
     */
    public static float calculateBlurRadius(float eraserSize) {
        return eraserSize / 55 * 25;
    }

    /**
     * The size is clamped to the range 5 to 55 before it is stored, so 80 becomes 55 and 2 becomes
     * 5. A blur radius of 0 or less removes the mask filter.
     */
    public static void setEraserSize(float eraserSize, float blurRadius) {
        if (eraserSize > 55) {
            eraserSize = 55;
        }
        if(eraserSize<5){
            eraserSize = 5;
        }
        Sticker.eraserSize = eraserSize;
        eraserPaint.setStrokeWidth(eraserSize);
        if (blurRadius > 0) {
            eraserPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            eraserPaint.setMaskFilter(null);
        }
    }

    static {
        // With DST_IN, the destination keeps only as much alpha as the source has. A stroke
        // painted with alpha 0 therefore clears the pixels it covers.
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setStrokeWidth(eraserSize);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public abstract Drawable getDrawable();

    /**
     * The matrix is recomposed only when it is dirty. Points go through transformMatrix first,
     * then baseMatrix, then backgroundMatrix. The returned object is the live internal matrix.
     */
    public Matrix getDrawMatrix() {
        synchronized (matrixState) {
            if (matrixState.dirty) {
                drawMatrix.set(transformMatrix);
                drawMatrix.postConcat(baseMatrix);
                drawMatrix.postConcat(backgroundMatrix);
                Log.d("jsmith", "getDrawMatrix(" + baseMatrix.toString() + ")(" + transformMatrix.toString() + ")(" + backgroundMatrix.toString() + ")");
                matrixState.dirty = false;
            }
            return drawMatrix;
        }
    }

    /**
     * Stores background-inverse * given * transform-inverse as the base. After recomposition, the
     * draw matrix equals the given matrix, even while tilt and background stay in place.
     */
    public void setBaseMatrix(Matrix baseMatrix) {
        synchronized (matrixState) {
            Matrix tempRemote1 = new Matrix();
            Matrix tempRemote2 = new Matrix();
            getBackgroundMatrix().invert(tempRemote1);
            transformMatrix.invert(tempRemote2);
            tempRemote1.preConcat(baseMatrix);
            tempRemote1.preConcat(tempRemote2);
            this.baseMatrix.set(tempRemote1);
            matrixState.dirty = true;
        }
    }

    /**
     * Returns a copy of the full composed draw matrix, not the stored baseMatrix.
     */
    public Matrix getBaseMatrix() {
        return new Matrix(getDrawMatrix());
    }

    public Matrix getBackgroundMatrix() {
        return new Matrix(backgroundMatrix);
    }

    public void setBackgroundMatrix(Matrix backgroundMatrix) {
        synchronized (matrixState) {
            this.backgroundMatrix.set(backgroundMatrix);
            matrixState.dirty = true;
        }
    }

    public void setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    public Stack<EraserPath> getEraserPaths() {
        return undoStack;
    }

    public void addEraserPath(EraserPath path) {
        undoStack.push(path);
    }

    /**
     * Mirrors each stroke about the centre of its own rect. preScale puts the flip before the
     * stroke's existing transform; other directions leave the strokes unchanged.
     */
    public void flipEraserPath(StickerView.FlipDirection direction) {
        Stack<EraserPath> tempStatck = undoStack;
        switch (direction) {
            case Horizontal:
                for (EraserPath tempStatp : tempStatck) {
                    tempStatp.getBaseMatrix().preScale(-1, 1, tempStatp.getRectF().centerX(), tempStatp.getRectF().centerY());
                }
                break;
            case Vertical:
                for (EraserPath tempStatp : tempStatck) {
                    tempStatp.getBaseMatrix().preScale(1, -1, tempStatp.getRectF().centerX(), tempStatp.getRectF().centerY());
                }
                break;
            default:
        }
    }

    public void postScalePath(float sx, float sy, float px, float py) {
        for (EraserPath ps : undoStack) {
            ps.getBaseMatrix().postScale(sx, sy, px, py);
            // The stroke width grows by the larger factor; with sx 2 and sy 1.5, a size of 30
            // becomes 60.
            ps.setEraserSize(Math.max(sx, sy) * ps.getEraserSize());
        }
    }

    public void postRotatePath(float degrees, float px, float py) {
        for (EraserPath ps : undoStack) {
            ps.getBaseMatrix().postRotate(degrees, px, py);
        }
    }

    public void postTranslatePath(float dx, float dy) {
        for (EraserPath ps : undoStack) {
            ps.getBaseMatrix().postTranslate(dx, dy);
        }
    }

    /**
     * Moves the newest stroke to the redo stack and returns false when there is nothing to undo;
     * recoverEraser does the reverse.
     */
    public boolean undoEraser() {
        if (undoStack.isEmpty()) {
            return false;
        } else {
            redoStack.push(undoStack.pop());
            return true;
        }
    }

    public boolean recoverEraser() {
        if (redoStack.isEmpty()) {
            return false;
        } else {
            undoStack.push(redoStack.pop());
            return true;
        }
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRecover() {
        return !redoStack.isEmpty();
    }

    /**
     * Snapshot of placement values that can be passed through a Parcel.
     */
    public static class StickerStatusInfo implements Parcelable {
        public PointF location;
        public float simpleRotationAngle;
        public float relativeScale;
        public float scale;
        public int index;

        public StickerStatusInfo() {
        }

        public StickerStatusInfo(int index, PointF location, float simpleRotationAngle, float relativeScale, float scale) {
            this.location = location;
            this.simpleRotationAngle = simpleRotationAngle;
            this.relativeScale = relativeScale;
            this.scale = scale;
            this.index = index;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here (location, angle, relativeScale, scale, index) must match the read
         * order in the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.location, flags);
            dest.writeFloat(this.simpleRotationAngle);
            dest.writeFloat(this.relativeScale);
            dest.writeFloat(this.scale);
            dest.writeInt(this.index);
        }

        protected StickerStatusInfo(Parcel in) {
            this.location = in.readParcelable(PointF.class.getClassLoader());
            this.simpleRotationAngle = in.readFloat();
            this.relativeScale = in.readFloat();
            this.scale = in.readFloat();
            this.index = in.readInt();
        }

        @Override
        public String toString() {
            return "StickerStatusInfo{\n" +
                    "index=" + index +
                    ",\nlocation=" + location.toString() +
                    ", \nsimpleRotationAngle=" + simpleRotationAngle +
                    ", \nrelativeScale=" + relativeScale +
                    ", \nscale=" + scale +
                    "\n}";
        }

        public static final Creator<StickerStatusInfo> CREATOR = new Creator<StickerStatusInfo>() {
            @Override
            public StickerStatusInfo createFromParcel(Parcel source) {
                return new StickerStatusInfo(source);
            }

            @Override
            public StickerStatusInfo[] newArray(int size) {
                return new StickerStatusInfo[size];
            }
        };
    }
}
