package com.zentevio.oripa.resource;

/**
 * Constants to be used in the app.
 *
 * <p>Declare constant as static values. <b>All values must be considered <u>immutable</u>!!
 * <p>Values with units are suffixed with their unit (dp or px); others have no units.
 */
public final class Constant {

    /**
     * Default sizes of items.
     */
    public static final int SINGLE_LIST_IMAGE_DIMEN_DP = 32;
    public static final int SINGLE_GRID_IMAGE_DIMEN_DP = 180;

    /**
     * Scaling properties of crease pattern image.
     */
    public static final float MIN_SCALE_FACTOR = 0.2f;
    /**
     * Allowed zoom runs from 0.2 (one fifth size) up to 10000 times.
     */
    public static final float MAX_SCALE_FACTOR = 10000.0f;

    /**
     * Radius to handle touch in the screen.
     */
    public static final float SCREEN_TOUCH_RADIUS_DP = 16.0f;

    /**
     * Length of dash when drawing selection rectangle.
     */
    public static final float SELECTION_RECT_DASH_LENGTH_DP = 10.0f;

    /**
     * Default display time for touched circle in the screen.
     */
    public static final int TOUCH_CIRCLE_DURATION_MILLISECONDS = 200;

    /**
     * Default line and point settings used in the renderer.
     */
    public static final float POINT_SIZE_DEFAULT = 12.0f;
    /**
     * An emphasized point is drawn at twice the default size.
     */
    public static final float POINT_SIZE_EMPHASIS = 24.0f;

    /**
     * Half widths extend to both sides of a line, so a half width of 2 px gives a 4 px line. Each
     * _PX value pairs with a _DP value for density-independent sizing.
     */
    public static final float LINE_HALF_WIDTH_DEFAULT_PX = 2.0f;
    public static final float LINE_HALF_WIDTH_DEFAULT_DP = 1.0f;
    /**
     * Constants without HALF are full widths.
     */
    public static final float LINE_WIDTH_SCREEN_DIVIDER = 10.0f;
    public static final float LINE_WIDTH_FOLD_CP_CROSS = 6.0f;
    public static final float LINE_WIDTH_FOLD_CP_CREASE = 4.0f;
    public static final float LINE_WIDTH_FOLD_CP_CROSS_THICK = 10.0f;
    public static final float LINE_HALF_WIDTH_FOLD_CP_OVERLAP_PX = 2.0f;
    public static final float LINE_HALF_WIDTH_FOLD_CP_OVERLAP_DP = 1.0f;
    public static final float LINE_WIDTH_FOLD_CP_BOUNDARY = 10.0f;
    /**
     * Alpha values lie between 0 (transparent) and 1 (opaque).
     */
    public static final float ALPHA_FOLD_CP_XRAY_FACE = 0.05f;
    public static final float ALPHA_FOLD_CP_XRAY_LINE_CREASE = 0.15f;
    public static final float ALPHA_FOLD_CP_XRAY_LINE_BOUNDARY = 0.2f;
    public static final float LINE_HALF_WIDTH_GRID_DP = 0.5f;
    public static final float LINE_HALF_WIDTH_MIRROR_DP = 3.0f;
    public static final float LINE_WIDTH_DEFAULT = 3.0f;

    /**
     * Holds constants only, so it cannot be instantiated.
     */
    private Constant() {
    }
}
