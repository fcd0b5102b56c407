package com.nordefen.photoeditor.gridcollages.market.widget.backzone;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The photo itself, blurred, behind the frame. The picture already covers the design size; its
 * centre is taken, shrunk by 8, box-blurred in Java and scaled back up.
 */
public class PictureBackZone implements BackZone {
    private static final int SHRINK = 8;
    private static final int RADIUS = 2;
    private Bitmap back;

    public PictureBackZone(Bitmap picture, Context context, float width, float height) {
        int w = Math.min((int) width, picture.getWidth());
        int h = Math.min((int) height, picture.getHeight());
        Bitmap centre = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        Bitmap small = Bitmap.createScaledBitmap(centre, Math.max(1, w / SHRINK), Math.max(1, h / SHRINK), true);
        back = Bitmap.createScaledBitmap(blur(small), (int) width, (int) height, true);
    }

    private static Bitmap blur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w);
        boxBlur(pixels, h, w, w, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its RADIUS neighbours along lines of length len; step moves along a
     * line, lineStep from one line to the next.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int lineStep) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void destory() {
        back.recycle();
    }

    @Override
    public Bitmap drawBack() {
        return back;
    }
}
