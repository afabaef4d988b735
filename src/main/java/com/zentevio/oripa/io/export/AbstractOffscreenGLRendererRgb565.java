package com.zentevio.oripa.io.export;

import android.graphics.Bitmap;

/**
 * Offscreen renderer into an opaque RGB565 image, as the thumbnails are.
 */
public abstract class AbstractOffscreenGLRendererRgb565 extends AbstractOffscreenGLRenderer {

    AbstractOffscreenGLRendererRgb565(int width, int height) {
        super(width, height, 5, 6, 5, 0, false);
    }

    Bitmap toBitmap(double containedModelSize) {
        return toBitmap(containedModelSize, 1, Bitmap.Config.RGB_565);
    }
}
