package com.ixvetix.colorbyletters.quant;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reduces a bitmap to a small palette so that it can become a colouring grid: median cut over the
 * distinct colours gives a first palette, a few k-means rounds move each palette colour to the
 * mean of the colours nearest to it, and every pixel is then replaced by its nearest palette
 * colour. The result has the same size, is opaque and holds at most colorCount colours.
 */
public class Quantizer {

    private static final int REFINE_ROUNDS = 4;

    /**
     * Returns a new ARGB_8888 bitmap; src is not changed. Translucent pixels are first laid over
     * white, since every distinct colour of the result becomes a letter of the grid.
     */
    public static Bitmap fromBitmap(Context context, Bitmap src, QuantOptions options) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        // Distinct colours and their pixel counts, from a sorted copy of the pixels.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = toOpaque(pixels[i]);
        }
        int[] sorted = pixels.clone();
        Arrays.sort(sorted);
        int[] colors = new int[sorted.length];
        int[] counts = new int[sorted.length];
        int distinct = 0;
        for (int i = 0; i < sorted.length; i++) {
            if (distinct == 0 || colors[distinct - 1] != sorted[i]) {
                colors[distinct++] = sorted[i];
            }
            counts[distinct - 1]++;
        }
        colors = Arrays.copyOf(colors, distinct);
        counts = Arrays.copyOf(counts, distinct);

        int paletteSize = Math.max(1, options.colorCount);
        if (distinct > paletteSize) {
            int[] palette = medianCut(colors, counts, paletteSize);
            for (int round = 0; round < REFINE_ROUNDS; round++) {
                palette = refine(colors, counts, palette);
            }
            int[] mapped = new int[distinct];
            for (int i = 0; i < distinct; i++) {
                mapped[i] = palette[nearestIndex(palette, colors[i])];
            }
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = mapped[Arrays.binarySearch(colors, pixels[i])];
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int toOpaque(int color) {
        int alpha = color >>> 24;
        if (alpha == 255) {
            return color;
        }
        int red = (((color >> 16) & 0xFF) * alpha + 255 * (255 - alpha)) / 255;
        int green = (((color >> 8) & 0xFF) * alpha + 255 * (255 - alpha)) / 255;
        int blue = ((color & 0xFF) * alpha + 255 * (255 - alpha)) / 255;
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static int channel(int color, int channel) {
        return (color >> (16 - 8 * channel)) & 0xFF;
    }

    /**
     * Splits the colour space into paletteSize boxes. The box with the largest spread times pixel
     * count is cut at the pixel-weighted median of its widest channel. Needs more distinct colours
     * than paletteSize, so a box that can be cut always exists.
     */
    private static int[] medianCut(int[] colors, int[] counts, int paletteSize) {
        int[] all = new int[colors.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        List<Box> boxes = new ArrayList<>();
        boxes.add(new Box(all, colors, counts));
        while (boxes.size() < paletteSize) {
            Box widest = null;
            for (Box box : boxes) {
                if (box.members.length > 1 && (widest == null || box.score() > widest.score())) {
                    widest = box;
                }
            }
            if (widest == null) {
                break;
            }
            boxes.remove(widest);
            boxes.addAll(widest.split(colors, counts));
        }
        int[] palette = new int[boxes.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = mean(boxes.get(i).members, colors, counts);
        }
        return palette;
    }

    /**
     * One k-means round: each palette colour moves to the pixel-weighted mean of the colours
     * nearest to it. A palette colour that no colour is nearest to stays where it is.
     */
    private static int[] refine(int[] colors, int[] counts, int[] palette) {
        long[][] sums = new long[palette.length][3];
        long[] weights = new long[palette.length];
        for (int i = 0; i < colors.length; i++) {
            int nearest = nearestIndex(palette, colors[i]);
            for (int c = 0; c < 3; c++) {
                sums[nearest][c] += (long) channel(colors[i], c) * counts[i];
            }
            weights[nearest] += counts[i];
        }
        int[] refined = new int[palette.length];
        for (int p = 0; p < palette.length; p++) {
            if (weights[p] == 0) {
                refined[p] = palette[p];
            } else {
                refined[p] = 0xFF000000;
                for (int c = 0; c < 3; c++) {
                    int value = (int) ((sums[p][c] + weights[p] / 2) / weights[p]);
                    refined[p] |= value << (16 - 8 * c);
                }
            }
        }
        return refined;
    }

    private static int mean(int[] members, int[] colors, int[] counts) {
        long[] sums = new long[3];
        long weight = 0;
        for (int member : members) {
            for (int c = 0; c < 3; c++) {
                sums[c] += (long) channel(colors[member], c) * counts[member];
            }
            weight += counts[member];
        }
        int color = 0xFF000000;
        for (int c = 0; c < 3; c++) {
            color |= (int) ((sums[c] + weight / 2) / weight) << (16 - 8 * c);
        }
        return color;
    }

    private static int nearestIndex(int[] palette, int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int p = 0; p < palette.length; p++) {
            int redDifference = ((palette[p] >> 16) & 0xFF) - red;
            int greenDifference = ((palette[p] >> 8) & 0xFF) - green;
            int blueDifference = (palette[p] & 0xFF) - blue;
            int distance = redDifference * redDifference + greenDifference * greenDifference + blueDifference * blueDifference;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /**
     * A set of distinct colours (indexes into the colour array) with its widest channel.
     */
    private static class Box {
        final int[] members;
        long population;
        int widestChannel;
        int range;

        Box(int[] members, int[] colors, int[] counts) {
            this.members = members;
            int[] min = {255, 255, 255};
            int[] max = {0, 0, 0};
            for (int member : members) {
                population += counts[member];
                for (int c = 0; c < 3; c++) {
                    int value = channel(colors[member], c);
                    min[c] = Math.min(min[c], value);
                    max[c] = Math.max(max[c], value);
                }
            }
            for (int c = 0; c < 3; c++) {
                if (max[c] - min[c] > range) {
                    range = max[c] - min[c];
                    widestChannel = c;
                }
            }
        }

        long score() {
            return range * population;
        }

        /**
         * Sorts the members along the widest channel and cuts where half the pixels lie on each
         * side; both halves keep at least one colour.
         */
        List<Box> split(int[] colors, int[] counts) {
            long[] keys = new long[members.length];
            for (int i = 0; i < members.length; i++) {
                keys[i] = ((long) channel(colors[members[i]], widestChannel) << 32) | members[i];
            }
            Arrays.sort(keys);
            int[] sorted = new int[members.length];
            for (int i = 0; i < keys.length; i++) {
                sorted[i] = (int) keys[i];
            }
            int cut = 1;
            long below = counts[sorted[0]];
            while (cut < sorted.length - 1 && below * 2 < population) {
                below += counts[sorted[cut]];
                cut++;
            }
            List<Box> halves = new ArrayList<>();
            halves.add(new Box(Arrays.copyOfRange(sorted, 0, cut), colors, counts));
            halves.add(new Box(Arrays.copyOfRange(sorted, cut, sorted.length), colors, counts));
            return halves;
        }
    }
}
