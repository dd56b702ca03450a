package com.ixvetix.colorbyletters.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pixel-level colour helpers. They work on pixel arrays (getPixels / setPixels) and return
 * ARGB_8888 bitmaps of the source's size.
 */
public class BitmapUtil {
    /** Contrast gain of boostContrast, applied around mid grey. */
    private static final float CONTRAST = 1.3f;

    /**
     * A new bitmap with the texture's shading and alpha multiplied by the colour, so a grey stitch
     * tile turns into a tile of that colour.
     */
    public static Bitmap tintColor(Bitmap src, int color) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p) * alpha / 255, Color.red(p) * red / 255,
                    Color.green(p) * green / 255, Color.blue(p) * blue / 255);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * base's shape (its alpha) filled with the colour, with the four corners cut round by radius.
     * reuse, the previous result, is written over when it is mutable and of base's size;
     * otherwise a new bitmap is made.
     */
    public static Bitmap roundCorners(Bitmap base, Bitmap reuse, int color, float radius) {
        int width = base.getWidth();
        int height = base.getHeight();
        int[] pixels = new int[width * height];
        base.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = Color.alpha(color);
        int rgb = color & 0x00FFFFFF;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int a = isOutsideCorner(x, y, width, height, radius) ? 0 : Color.alpha(pixels[i]) * alpha / 255;
                pixels[i] = (a << 24) | rgb;
            }
        }
        Bitmap result = reuse;
        if (result == null || result.isRecycled() || !result.isMutable()
                || result.getWidth() != width || result.getHeight() != height) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * A new bitmap with each colour channel spread away from mid grey; alpha is kept.
     */
    public static Bitmap boostContrast(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), contrast(Color.red(p)), contrast(Color.green(p)),
                    contrast(Color.blue(p)));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int contrast(int value) {
        int v = Math.round((value - 128) * CONTRAST + 128);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * True when the pixel centre lies in a corner square of side radius but outside its quarter
     * circle.
     */
    private static boolean isOutsideCorner(int x, int y, int width, int height, float radius) {
        float cx = x + 0.5f;
        float cy = y + 0.5f;
        float dx = cx < radius ? radius - cx : (cx > width - radius ? cx - (width - radius) : 0);
        float dy = cy < radius ? radius - cy : (cy > height - radius ? cy - (height - radius) : 0);
        return dx > 0 && dy > 0 && dx * dx + dy * dy > radius * radius;
    }
}
