package com.zentevio.oripa.resource;

/**
 * Key constants to be used in the renderer.
 *
 * <p>Declare render keys as static constants according to the purpose.
 */
public final class RenderKey {

    /**
     * Crease pattern data.
     */
    public static final String CP_LINE_POSITION = "CP_LINE_POSITION";
    /**
     * Each value equals its field name, so the bare keys stay unique within this class.
     */
    public static final String CP_LINE_TYPE = "CP_LINE_TYPE";
    public static final String CP_LINE_DRAW_ORDER = "CP_LINE_DRAW_ORDER";
    public static final String CP_POINT_POSITION = "CP_POINT_POSITION";
    public static final String CP_POINT_POSITION_ERROR = "CP_POINT_POSITION_ERROR";
    public static final String CP_POLYGON_POSITION = "CP_POLYGON_POSITION";
    public static final String CP_POLYGON_DRAW_ORDER = "CP_POLYGON_DRAW_ORDER";

    /**
     * Overlapping line data.
     */
    public static final String OVERLAP_TYPE = "OVERLAP_TYPE";
    public static final String OVERLAP_POSITION = "OVERLAP_POSITION";
    public static final String OVERLAP_DRAW_ORDER = "OVERLAP_DRAW_ORDER";
    /**
     * Each REVERSE key pairs with the base key of the same name.
     */
    public static final String OVERLAP_TYPE_REVERSE = "OVERLAP_TYPE_REVERSE";
    public static final String OVERLAP_POSITION_REVERSE = "OVERLAP_POSITION_REVERSE";
    public static final String OVERLAP_DRAW_ORDER_REVERSE = "OVERLAP_DRAW_ORDER_REVERSE";
    public static final String OVERLAP_ANGLE_DEG = "OVERLAP_ANGLE_DEG";
    public static final String OVERLAP_ANGLE_DEG_REVERSE = "OVERLAP_ANGLE_DEG_REVERSE";

    /**
     * Split data, formatted with an index.
     */
    public static final String BUNDLE_FOLD_OVERLAP_SPLIT = "BUNDLE_FOLD_OVERLAP_SPLIT_%d";

    /**
     * Bundle data.
     */
    public static final String BUNDLE_FOLD_OVERLAP = "BUNDLE_FOLD_OVERLAP";
    public static final String BUNDLE_FOLD_XRAY_CROSS = "BUNDLE_FOLD_XRAY_CROSS";

    /**
     * X-ray data.
     */
    public static final String XRAY_POINT_POSITION = "XRAY_POINT_POSITION";
    public static final String XRAY_FACE_DRAW_ORDER = "XRAY_FACE_DRAW_ORDER";
    public static final String XRAY_LINE_CREASE_DRAW_ORDER = "XRAY_LINE_CREASE_DRAW_ORDER";
    public static final String XRAY_LINE_BOUNDARY_DRAW_ORDER = "XRAY_LINE_BOUNDARY_DRAW_ORDER";

    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private RenderKey() {
    }

    /**
     * A helper method to decorate key names as an unique key values.
     *
     * @param key base key string
     * @return decorated key values
     */
    public static String key(String key) {
        // For example, key(CP_LINE_TYPE) gives "com.zentevio.oripa.RenderKey.CP_LINE_TYPE".
        // A null key gives a string ending in "null".
        return "com.zentevio.oripa.RenderKey." + key;
    }
}
