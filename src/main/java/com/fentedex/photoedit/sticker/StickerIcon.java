package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A round handle on a corner or an edge of the focused sticker. StickerView places it (centre and
 * base matrix) and hands it the touches that start on it: delete, zoom and rotate, flip, open the
 * sticker's settings, or tilt the sticker in perspective.
 */
public class StickerIcon {
    private final StickerIconType type;
    private final int radius;
    // Finger travel, in px, that tilts the sticker by one radian.
    private final int tiltSpan;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix baseMatrix = new Matrix();
    private float x, y;
    // ZoomIn: length of the sticker's top edge and its angle when the touch began.
    private float downEdge, downAngle;
    // Perspective: the previous touch point.
    private float lastX, lastY;

    public StickerIcon(Context context, StickerIconType type) {
        this.type = type;
        radius = StickerUtils.dpToPx(context, 12);
        tiltSpan = StickerUtils.dpToPx(context, 120);
        fillPaint.setColor(type.color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Draws the icon in its base matrix: a rim in the given paint, a disc in the type's colour and
     * the type's sign.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.concat(baseMatrix);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawCircle(radius, radius, radius * 0.8f, fillPaint);
        canvas.drawText(type.sign, radius, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }

    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        float[] points = sticker.getMappedBoundPoints();
        downEdge = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
        downAngle = topEdgeAngle(points);
        lastX = event.getX();
        lastY = event.getY();
    }

    public void onActionMove(StickerView stickerView, MotionEvent event) {
        switch (type) {
            case ZoomIn:
                stickerView.zoomAndRotateCurrentSticker(event);
                break;
            case LeftPerspective:
            case RightPerspective:
            case UpPerspective:
            case DownPerspective: {
                // The move is measured in the sticker's own axes: pulling an edge handle outwards
                // brings that edge nearer (taller or wider), pulling it inwards sends it away.
                double angle = Math.toRadians(topEdgeAngle(stickerView.getCurrentSticker().getMappedBoundPoints()));
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                boolean horizontal = type == StickerIconType.LeftPerspective || type == StickerIconType.RightPerspective;
                double along = horizontal ? dx * Math.cos(angle) + dy * Math.sin(angle) : dy * Math.cos(angle) - dx * Math.sin(angle);
                stickerView.rotateCurrentSticker((float) (along / tiltSpan), horizontal);
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            default:
                break;
        }
    }

    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        switch (type) {
            case Delete:
                stickerView.removeCurrentSticker();
                break;
            case Flip:
                stickerView.flipCurrentSticker(StickerView.FlipDirection.Horizontal);
                break;
            case Setting:
                stickerView.onOtherSettingClick();
                break;
            case ZoomIn: {
                // Commits the change the way a two-finger zoom does.
                float[] points = sticker.getMappedBoundPoints();
                if (downEdge > 0) {
                    sticker.scale *= (float) Math.hypot(points[2] - points[0], points[3] - points[1]) / downEdge;
                }
                sticker.simpleRotationAngle += topEdgeAngle(points) - downAngle;
                sticker.relativeScale = sticker.getWidth() * sticker.scale / stickerView.getWidth();
                if (stickerView.getOnStickerOperationListener() != null) {
                    stickerView.getOnStickerOperationListener().onStickerZoomFinished(sticker);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The direction of the sticker's top edge on screen, in degrees; unlike the matrix angle it
     * stays true while the sticker is tilted.
     */
    private static float topEdgeAngle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return radius * 2;
    }

    public int getHeight() {
        return radius * 2;
    }

    public float getIconRadius() {
        return radius;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    public void setBaseMatrix(Matrix baseMatrix) {
        this.baseMatrix = baseMatrix;
    }

    public IconPosition getPosition() {
        return type.position;
    }

    /**
     * Where an icon sits on the sticker, from its mapped corners (x1, y1 … x4, y4: top-left,
     * top-right, bottom-left, bottom-right): a corner, or the middle of an edge.
     */
    public enum IconPosition {
        LeftTop(0, 0), RightTop(1, 1), LeftBottom(2, 2), RightBottom(3, 3),
        LeftCenter(0, 2), RightCenter(1, 3), TopCenter(0, 1), BottomCenter(2, 3);

        private final int first, second;

        IconPosition(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public float calculateX(float[] points) {
            return (points[first * 2] + points[second * 2]) / 2;
        }

        public float calculateY(float[] points) {
            return (points[first * 2 + 1] + points[second * 2 + 1]) / 2;
        }
    }

    public enum StickerIconType {
        Delete(IconPosition.LeftTop, 0xFFE53935, "X"),
        ZoomIn(IconPosition.RightBottom, 0xFF1E88E5, "+"),
        Flip(IconPosition.RightTop, 0xFF43A047, "F"),
        Setting(IconPosition.LeftBottom, 0xFF546E7A, "S"),
        LeftPerspective(IconPosition.LeftCenter, 0xFFFB8C00, "<"),
        RightPerspective(IconPosition.RightCenter, 0xFFFB8C00, ">"),
        UpPerspective(IconPosition.TopCenter, 0xFF8E24AA, "^"),
        DownPerspective(IconPosition.BottomCenter, 0xFF8E24AA, "v");

        private final IconPosition position;
        private final int color;
        private final String sign;

        StickerIconType(IconPosition position, int color, String sign) {
            this.position = position;
            this.color = color;
            this.sign = sign;
        }

        public StickerIcon constructIcon(Context context) {
            return new StickerIcon(context, this);
        }
    }
}
