package com.zentevio.oripa.util;

import android.graphics.Color;

/**
 * Utilities for dealing with color values
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Converts a color from int to a hex string in the form #RRGGBB
     * (equivalent to hex string suitable for use in CSS)
     *
     * @param c The color to be converted
     * @return The color as a hex string
     */
    public static String intToStringRgb(int c) {
        // The mask drops alpha and `%06X` zero-pads. Example: 0x800000FF gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & c);
    }

    /**
     * Converts a color from int to a hex string in the form RRGGBB
     *
     * @param c The color to be converted
     * @return The color as a hex string
     */
    public static String intToStringRgbNoHash(int c) {
        return String.format("%06X", 0xFFFFFF & c);
    }

    /**
     * Returns the hue angle in degrees of the saturated form of the color `c`.
     * (That is to say, if the color is grey, `0` will be returned.)
     *
     * @param c The color
     */
    public static float getHueAngleDeg(int c) {
        // `colorToHSV` gives a hue in [0, 360) and reports 0 for greys.
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        return hsv[0];
    }

    /**
     * Gets the color of the most saturated `col` integer format color with
     * the hue `hueDeg`
     *
     * @param hueDeg Hue in degrees
     */
    public static int getSaturatedHue(float hueDeg) {
        // `HSVToColor` also sets alpha to 0xFF.
        return Color.HSVToColor(new float[]{hueDeg, 1, 1});
    }

    /**
     * Converts a color in integer format in android color
     * to an rgb float array in the form [r, g, b]
     *
     * @param col An android integer color, such as Color.RED or 0xFF000000
     */
    public static float[] getRgbFloatFromInt(int col) {
        return new float[]{Color.red(col) / 255f,
                Color.green(col) / 255f,
                Color.blue(col) / 255f};
    }

    /**
     * Returns an array of integer colors for a rainbow,
     * starting and ending with red.
     */
    public static int[] getRainbow() {
        // The hue steps down by 60 degrees per entry. Seven entries close the loop, so
        // interpolating over i/6 wraps cleanly.
        return new int[]{0xFFFF0000, // red
                0xFFFF00FF, // magenta
                0xFF0000FF, // blue
                0xFF00FFFF, // cyan
                0xFF00FF00, // green
                0xFFFFFF00, // yellow
                0xFFFF0000};// red again for looping
    }
}
