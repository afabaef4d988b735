package com.zentevio.oripa.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Number of columns of width `dpPerColumnWidth` dp that fit across the
     * screen, at least 1
     */
    public static int getGridColumnCount(Context context, int dpPerColumnWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts the width to dp before dividing. Example: 1080 px at density 2.625 is about 411
        // dp; 411 / 160 rounds to 3 columns.
        return Math.max(1, Math.round(dm.widthPixels / dm.density / dpPerColumnWidth));
    }

    /**
     * Get the display-specific conversion multiplier to get
     * from dp to pixels
     *
     * @param context The context from which to get the DisplayMetrics,
     *                in order to get the density multiplier
     * @return The dp to pixel scale factor
     */
    private static float getDpToPixelScaleFactor(Context context) {
        // Density is pixels per dp, for example 2.0 on an xhdpi screen.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a density-independent measurement (`dp`) to pixels
     *
     * @param context The context from which to get the DisplayMetrics to
     *                convert from dp to pixels
     * @param dp      The size in dp
     */
    public static float getPixelFromDp(Context context, float dp) {
        return dp * getDpToPixelScaleFactor(context);
    }
}
