package com.ixvetix.colorbyletters.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads picture files into views. Decoded bitmaps are kept in a memory cache keyed by the file
 * path, so a file that is written again must be dropped with removeCache to be read anew.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;

    private ImageLoader() {
        // An eighth of the heap, counted in kilobytes.
        cache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows the picture file in the view, decoded no larger than needed to fill the screen. A
     * missing file clears the view.
     */
    public void load(String path, ImageView imageView) {
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        imageView.setImageBitmap(getBitmap(path, metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Shows a picture file or a web address in the view at its original size.
     */
    public void loadWithoutResize(String pathOrUrl, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(pathOrUrl)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontTransform()
                .into(imageView);
    }

    public void removeCache(String path) {
        if (path != null) {
            cache.remove(path);
        }
    }

    /**
     * Returns the cached bitmap of the file, or decodes and caches it. With a width and height
     * above 0, the file is decoded at a power-of-two reduction that still covers that size. Returns
     * null when the path is null, is no file (for example a gs:// address not yet downloaded), or
     * cannot be decoded.
     */
    public Bitmap getBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Example: a 2160 x 2160 file asked for 500 x 500 is read at 1/4, as 540 x 540.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // Pixel and source files copied from the catalogue may be stored encrypted.
            bitmap = FileUtil.decryptBitmap(path);
        }
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    private static class BitmapCache extends LruCache<String, Bitmap> {
        BitmapCache(int maxKilobytes) {
            super(maxKilobytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024 + 1;
        }
    }
}
