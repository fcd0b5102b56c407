package com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic;

import android.graphics.Bitmap;

/**
 * The mosaic brush's effects and modes, and the CPU blur behind the blur effect.
 */
public class MosaicEffects {
    /**
     * What a mosaic stroke reveals: the pixelated copy or the blurred copy of the photo.
     */
    public enum EffectType {
        MOSAIC, BLUR
    }

    /**
     * Whether a stroke paints the effect or erases it back to the photo.
     */
    public enum MosaicType {
        MOSAIC, ERASER
    }

    /**
     * Blurs src into out (which must have src's size) with three box-blur passes of the given
     * radius in each direction, close to a Gaussian blur; returns out. A radius under 1 copies.
     */
    public static Bitmap getBlur(Bitmap src, int radiusPx, Bitmap out) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radiusPx >= 1) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, radiusPx, 1, width);
                boxBlur(buffer, pixels, height, width, radiusPx, width, 1);
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * One box-blur pass along lines of the given length: element i of line j is at
     * j * lineStep + i * step. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int leaving = in[base + Math.max(i - radius, 0) * step];
                int entering = in[base + Math.min(i + radius + 1, length - 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }
}
