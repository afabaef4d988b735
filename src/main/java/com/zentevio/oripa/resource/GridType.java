package com.zentevio.oripa.resource;

/**
 * Grid types to be used in the app.
 *
 * <p>Values in this class are byte values for convenience in computation and comparison.
 */
public final class GridType {

    public static final byte SQUARE = 0;
    public static final byte TRIANGLE = 1;
    /**
     * 127 is the largest byte value, well away from the real grid types.
     */
    public static final byte UNDEFINED = 127;

    private GridType() {
    }
}
