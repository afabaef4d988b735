package com.zentevio.oripa.resource;

/**
 * Colors to be used in the app.
 *
 * <p>Colors are declared as RGB <code>float[]</code> values to render them in the app.
 * <p>Some line colors are looked up through {@link LineType}.
 */
public final class Color {

    /**
     * RGB color values to use for rendering.
     */
    public static final float[] COLOR_BOUNDARY = new float[] {0.000f, 0.000f, 0.000f};
    /**
     * These arrays are shared by every user, including LineType lookups, so writing into an
     * element changes that color everywhere.
     */
    public static final float[] COLOR_VALLEY = new float[] {0.000f, 0.000f, 1.000f};
    public static final float[] COLOR_MOUNTAIN = new float[] {1.000f, 0.000f, 0.000f};
    public static final float[] COLOR_FLAT = new float[] {0.000f, 1.000f, 1.000f};
    public static final float[] COLOR_GRID = new float[] {0.500f, 0.500f, 0.500f};
    public static final float[] COLOR_SLICE = new float[] {1.000f, 0.000f, 1.000f};
    public static final float[] COLOR_PICKED = new float[] {0.000f, 1.000f, 0.000f};
    /**
     * Same RGB as COLOR_MOUNTAIN, but held in a separate array.
     */
    public static final float[] COLOR_ERROR = new float[] {1.000f, 0.000f, 0.000f};
    public static final float[] COLOR_CP_POLYGON_FILL = new float[] {1.000f, 0.824f, 0.824f};
    public static final float[] COLOR_TOUCH_CIRCLE = new float[] {0.913f, 0.117f, 0.388f};
    public static final float[] COLOR_SELECTION_RECT = new float[] {0.913f, 0.117f, 0.388f};
    /**
     * All three x-ray colors are black.
     */
    public static final float[] COLOR_XRAY_FACE = new float[] {0f, 0f, 0f};
    public static final float[] COLOR_XRAY_CREASE = new float[] {0f, 0f, 0f};
    public static final float[] COLOR_XRAY_BOUNDARY = new float[] {0f, 0f, 0f};
    public static final float[] COLOR_WIRE_CREASE = new float[] {0.5f, 0.5f, 0.5f};
    public static final float[] COLOR_WIRE_BOUNDARY = new float[] {0f, 0f, 0f};

    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private Color() {
    }
}
