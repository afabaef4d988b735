package com.zentevio.oripa.resource;

/**
 * Line types to be used in the app.
 *
 * <p>Values in this class are byte values for convenience in computation and comparison.
 * <p>If a color, abbreviation or string value is needed, use methods in {@link LineType}
 * to get corresponding value.
 */
public final class LineType {

    public static final byte FLAT = 0;
    public static final byte BOUNDARY = 1;
    public static final byte MOUNTAIN = 2;
    public static final byte VALLEY = 3;
    public static final byte GRID = 4;
    public static final byte PICKED = 5;
    public static final byte SLICE = 6;
    public static final byte UNDEFINED = 127;

    /**
     * All three lookup arrays are indexed by line type value. Their order must match the constants
     * 0 to 6, with the UNDEFINED entry in the last slot.
     */
    private static final String[] strings = {"FLAT", "BOUNDARY", "MOUNTAIN", "VALLEY",
            "GRID", "PICKED", "SLICE", "UNDEFINED"};
    /**
     * UNDEFINED has an empty abbreviation.
     */
    private static final String[] abbreviations = {"fl", "bo", "mo", "va",
            "gr", "pi", "sl", ""};
    /**
     * UNDEFINED has no color, so getColor returns null for it.
     */
    private static final float[][] colors = {Color.COLOR_FLAT, Color.COLOR_BOUNDARY,
            Color.COLOR_MOUNTAIN, Color.COLOR_VALLEY,
            Color.COLOR_GRID, Color.COLOR_PICKED, Color.COLOR_SLICE,
            null};

    private LineType() {
    }

    // UNDEFINED is stored in the last slot of the lookup arrays
    private static int index(byte lineType) {
        // For example, 127 maps to slot 7. Any other value outside 0 to 6, including negatives,
        // throws ArrayIndexOutOfBoundsException.
        return lineType == UNDEFINED ? strings.length - 1 : lineType;
    }

    /**
     * Get color for each type of line.
     *
     * @param lineType corresponding line type
     * @return color of line
     */
    public static float[] getColor(byte lineType) {
        // Returns the shared array held in Color.
        return colors[index(lineType)];
    }

    /**
     * Get abbreviation for each type of line.
     *
     * @param lineType corresponding line type
     * @return abbreviation of line type
     */
    public static String getAbbreviation(byte lineType) {
        return abbreviations[index(lineType)];
    }

    /**
     * Get corresponding string value for each line type.
     *
     * @param lineType corresponding line type
     * @return string value of line type
     */
    public static String getString(byte lineType) {
        return strings[index(lineType)];
    }
}
