package com.meldalio.tolino.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers: the sample size for decoding a large image, and a blur for backgrounds.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The largest power of two by which the image in options (outWidth/outHeight, read with
     * inJustDecodeBounds) can be shrunk and still be at least width x height.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius, run horizontally and then
     * vertically. The source bitmap is left as it is.
     */
    public static Bitmap fastBlur(Bitmap source, int radius, Context context) {
        final Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        final int[] temp = new int[w * h];
        boxBlur(pixels, temp, w, h, radius, 1, w);
        boxBlur(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines are "length" pixels long
     * with "step" between neighbours, "lines" of them "lineStep" apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            final int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    final int p = in[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
