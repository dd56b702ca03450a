/*
 * Converts colouring progress between in-memory arrays and the byte arrays stored in the database,
 * with one packing method and one unpacking method for each shape. Packing writes the values in
 * order, and unpacking reads them back in the same order. The matrix readers take rows and cols
 * from the caller because the bytes carry no shape. Every reader returns a result of full size
 * even when the bytes are null or short, and a trailing partial value is dropped.
 */
package com.ixvetix.colorbyletters.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs the colouring progress arrays into bytes for the database, and back. Matrices are row
 * major; chars take 2 bytes, ints 4 bytes (big-endian), booleans 1 byte. A null input packs to an
 * empty array, and bytes that are missing when unpacking read as zero or false.
 */
public class ByteUtil {

    public static byte[] charMatrixToBytes(char[][] matrix) {
        if (matrix == null) {
            return new byte[0];
        }
        // The buffer is sized from the first row, so every row must be exactly cols long. A matrix
        // with no rows packs to an empty array.
        int cols = matrix.length > 0 ? matrix[0].length : 0;
        ByteBuffer buffer = ByteBuffer.allocate(matrix.length * cols * 2);
        for (char[] row : matrix) {
            for (char c : row) {
                buffer.putChar(c);
            }
        }
        return buffer.array();
    }

    public static char[][] bytesToCharMatrix(byte[] bytes, int rows, int cols) {
        char[][] matrix = new char[rows][cols];
        // n counts whole chars. For example, 5 bytes with rows 2 and cols 2 give n = 2, so cells
        // (0,0) and (0,1) are read, the other two cells stay 0, and the odd fifth byte is ignored.
        int n = bytes == null ? 0 : bytes.length / 2;
        ByteBuffer buffer = ByteBuffer.wrap(bytes == null ? new byte[0] : bytes);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int index = i * cols + j;
                if (index < n) {
                    // The absolute read at index * 2 does not depend on the buffer position, so
                    // each cell finds its own two bytes by its row-major index.
                    matrix[i][j] = buffer.getChar(index * 2);
                }
            }
        }
        return matrix;
    }

    public static byte[] boolMatrixToBytes(boolean[][] matrix) {
        if (matrix == null) {
            return new byte[0];
        }
        // As with chars, every row must have the first row's length, because the array is sized
        // from it.
        int cols = matrix.length > 0 ? matrix[0].length : 0;
        byte[] bytes = new byte[matrix.length * cols];
        int index = 0;
        for (boolean[] row : matrix) {
            for (boolean b : row) {
                bytes[index++] = (byte) (b ? 1 : 0);
            }
        }
        return bytes;
    }

    public static boolean[][] bytesToBoolMatrix(byte[] bytes, int rows, int cols) {
        boolean[][] matrix = new boolean[rows][cols];
        int n = bytes == null ? 0 : bytes.length;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                int index = i * cols + j;
                // Any non-zero byte reads as true, not only 1, and cells past the end of the bytes
                // read as false.
                matrix[i][j] = index < n && bytes[index] != 0;
            }
        }
        return matrix;
    }

    public static byte[] boolArrayToBytes(boolean[] array) {
        if (array == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            bytes[i] = (byte) (array[i] ? 1 : 0);
        }
        return bytes;
    }

    /**
     * Always returns n flags, so a short or missing save reads as unprotected colours.
     */
    public static boolean[] bytesToBoolArray(byte[] bytes, int n) {
        boolean[] array = new boolean[n];
        // Bytes beyond n are ignored, and flags beyond the end of the bytes stay false.
        for (int i = 0; i < n && bytes != null && i < bytes.length; i++) {
            array[i] = bytes[i] != 0;
        }
        return array;
    }

    public static byte[] charArrayToBytes(char[] array) {
        if (array == null) {
            return new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 2);
        for (char c : array) {
            buffer.putChar(c);
        }
        return buffer.array();
    }

    public static char[] bytesToCharArray(byte[] bytes) {
        if (bytes == null) {
            return new char[0];
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Integer division drops an odd trailing byte, and each relative getChar then advances two
        // bytes.
        char[] array = new char[bytes.length / 2];
        for (int i = 0; i < array.length; i++) {
            array[i] = buffer.getChar();
        }
        return array;
    }

    public static byte[] intArrayToBytes(int[] array) {
        if (array == null) {
            return new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 4);
        for (int i : array) {
            buffer.putInt(i);
        }
        return buffer.array();
    }

    public static int[] bytesToIntArray(byte[] bytes) {
        if (bytes == null) {
            return new int[0];
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // For example, 10 bytes give 2 ints and the last 2 bytes are ignored.
        int[] array = new int[bytes.length / 4];
        for (int i = 0; i < array.length; i++) {
            array[i] = buffer.getInt();
        }
        return array;
    }

    public static byte[] intListToBytes(List<Integer> list) {
        if (list == null) {
            return new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(list.size() * 4);
        for (Integer i : list) {
            // putInt unboxes each element, so the list must not hold null.
            buffer.putInt(i);
        }
        return buffer.array();
    }

    public static ArrayList<Integer> bytesToIntList(byte[] bytes) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (bytes == null) {
            return list;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Each whole 4-byte group becomes one element, so 7 bytes give a list of one.
        for (int i = 0; i < bytes.length / 4; i++) {
            list.add(buffer.getInt());
        }
        return list;
    }
}
