package com.ixvetix.colorbyletters.util;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the app's fixed key, written as Base64 text. The coin count in
 * preferences and the raw/pattern stitch texture are stored this way.
 */
public class Base64DesUtil {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    /** DES uses the first 8 bytes of the key. */
    private static final byte[] KEY = "iXvEtIx8".getBytes(Charset.forName("UTF-8"));

    /**
     * Returns Base64 text without line breaks, or null when text is null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] data = des(Cipher.ENCRYPT_MODE, text.getBytes(Charset.forName("UTF-8")));
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Inverts encrypt. Returns null for null or text that was not made by encrypt, so a caller
     * that parses the result as a number gets a NumberFormatException.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] data;
        try {
            data = des(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Reads the whole stream as Base64 text (line breaks are ignored), closes it and returns the
     * decrypted bytes. Returns an empty array when the stream cannot be read or decrypted.
     */
    public static byte[] decrypt(InputStream inputStream) {
        String text = FileUtil.readText(inputStream);
        if (text == null) {
            return new byte[0];
        }
        byte[] data;
        try {
            data = des(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
        return data == null ? new byte[0] : data;
    }

    /**
     * Returns null when the cipher is unavailable or the data is not a whole, padded DES block
     * sequence made with this key.
     */
    private static byte[] des(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
