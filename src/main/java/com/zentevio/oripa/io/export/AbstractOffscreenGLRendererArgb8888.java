package com.zentevio.oripa.io.export;

import android.graphics.Bitmap;

/**
 * Offscreen renderer into an ARGB8888 image.
 */
public abstract class AbstractOffscreenGLRendererArgb8888 extends AbstractOffscreenGLRenderer {

    /**
     * @param bgTransparent clear to a transparent background instead of white
     */
    AbstractOffscreenGLRendererArgb8888(int width, int height, boolean bgTransparent) {
        super(width, height, 8, 8, 8, 8, bgTransparent);
    }

    Bitmap toBitmap(double containedModelSize, int panels) {
        return toBitmap(containedModelSize, panels, Bitmap.Config.ARGB_8888);
    }
}
