package com.ixvetix.colorbyletters.quant;

/**
 * Settings for {@link Quantizer#fromBitmap}. colorCount is the palette size: the result has at
 * most that many colours. maxColors and ditherLevel are kept as given; the quantizer maps every
 * pixel to its nearest palette colour, which is what a dither level of 0 asks for, and it does
 * not cap the palette by maxColors.
 */
public class QuantOptions {

    final int maxColors;
    final int colorCount;
    final float ditherLevel;

    private QuantOptions(Build build) {
        maxColors = build.maxColors;
        colorCount = build.colorCount;
        ditherLevel = build.ditherLevel;
    }

    public static class Build {
        private int maxColors;
        private int colorCount = 2;
        private float ditherLevel;

        public Build setMaxColors(int maxColors) {
            this.maxColors = maxColors;
            return this;
        }

        public Build setColorCount(int colorCount) {
            this.colorCount = colorCount;
            return this;
        }

        public Build setDitherLevel(float ditherLevel) {
            this.ditherLevel = ditherLevel;
            return this;
        }

        public QuantOptions build() {
            return new QuantOptions(this);
        }
    }
}
