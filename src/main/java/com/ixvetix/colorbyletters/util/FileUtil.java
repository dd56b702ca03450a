package com.ixvetix.colorbyletters.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;

/**
 * File helpers for app assets, the files directory and the user's picture album. None of them
 * throws a checked exception; failures are reported by the return value.
 */
public class FileUtil {
    /** Folder under the public Pictures directory that album saves go to. */
    private static final String ALBUM_DIR = "ColorByLetters";

    /**
     * Copies assets/assetPath to files/dirName/(its file name), creating the folder and replacing
     * an existing file. The copy is written to a temporary file first and then renamed, so a
     * reader, or another thread copying the same asset, never sees a half-written file. Returns
     * the absolute path of the copy, or null when the asset cannot be read.
     */
    public static String copy(Context context, String assetPath, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        File target = new File(dir, new File(assetPath).getName());
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            if (!writeStream(in, target)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
        return target.getAbsolutePath();
    }

    /**
     * Same as copy(Context, String, String), and sets size to the copied image's width and height
     * (0, 0 when it is not an image).
     */
    public static String copy(Context context, String assetPath, String dirName, Point size) {
        String path = copy(context, assetPath, dirName);
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            size.set(Math.max(0, options.outWidth), Math.max(0, options.outHeight));
        }
        return path;
    }

    /**
     * Copies one file to another path, creating the parent folder and replacing the target.
     */
    public static boolean copy(String srcPath, String dstPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return writeStream(in, new File(dstPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so every pixel colour reads back exactly. The
     * parent folder is created and an existing file is replaced.
     */
    public static boolean save(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Saves the bitmap as a new PNG in the user's picture album. With scan set, the media scanner
     * is told about the file so gallery apps show it at once.
     */
    public static boolean save(Context context, Bitmap bitmap, boolean scan) {
        File file = new File(getAlbumDir(), System.currentTimeMillis() + ".png");
        boolean saved = save(bitmap, file);
        if (saved && scan) {
            scanFile(context, file);
        }
        return saved;
    }

    /**
     * Copies an image file into the user's picture album under a new name, keeping its extension.
     */
    public static boolean save(Context context, String path, boolean scan) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : ".png";
        File file = new File(getAlbumDir(), System.currentTimeMillis() + extension);
        boolean saved = copy(path, file.getAbsolutePath());
        if (saved && scan) {
            scanFile(context, file);
        }
        return saved;
    }

    /**
     * Reads one Java-serialised object, or returns null when the file is missing or unreadable.
     */
    public static Object readObject(String path) {
        if (path == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns null when reading fails.
     */
    public static String readText(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
        }
    }

    /**
     * Decodes a pixels file at its exact size in ARGB_8888. A plain image file is decoded
     * directly; a file in the encoded form of Base64DesUtil is decrypted first. Returns null when
     * neither works.
     */
    public static Bitmap decryptBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null && path != null && new File(path).isFile()) {
            try {
                byte[] data = Base64DesUtil.decrypt(new FileInputStream(path));
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private static File getAlbumDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
    }

    private static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Writes the stream to a temporary file beside target and renames it over target.
     */
    private static boolean writeStream(InputStream in, File target) {
        File dir = target.getAbsoluteFile().getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = null;
        OutputStream out = null;
        try {
            temp = File.createTempFile("." + target.getName() + ".", ".tmp", dir);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                target.delete();
                if (!temp.renameTo(target)) {
                    temp.delete();
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (temp != null) {
                temp.delete();
            }
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
