/*
 * Builds one offscreen GL renderer per call for the crease pattern or a folded model view, draws
 * it once into a bitmap of the asked size and releases it before returning. Every method keeps the
 * same order: the constructor makes the GL context current, toBitmap draws and copies the pixels
 * into a new Bitmap, and release frees the EGL objects, so no renderer outlives its call.
 */
package com.zentevio.oripa.io.export;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.renderdata.GLDataFmCrossLine;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.util.MinMaxDouble;

/**
 * Draws the crease pattern and the folded model views offscreen into bitmaps of the asked size.
 * Each method builds its renderer, reads the image back and releases the renderer.
 */
public final class ExporterImage {

    /**
     * Only static methods; no instances.
     */
    private ExporterImage() {
    }

    /**
     * Project thumbnail in RGB565, the whole paper in view.
     */
    public static Bitmap getCreasePatternThumb(int width, int height, CreasePattern cp) {
        // The renderer's constructor makes its EGL context current on the calling thread, so
        // toBitmap and release must run on that same thread.
        OffscreenGLRendererCpThumb renderer = new OffscreenGLRendererCpThumb(width, height, cp);
        // The paper's half size as containedModelSize makes the paper fill 95 % of the image
        // height.
        Bitmap bitmap = renderer.toBitmap(cp.creasePatternHalfSize);
        // The returned bitmap holds its own copy of the pixels, so releasing the GL objects here
        // leaves it intact.
        renderer.release();
        return bitmap;
    }

    /**
     * Crease pattern image, optionally over its grid and with dashed lines.
     */
    public static Bitmap getCreasePattern(int width, int height, CreasePattern cp,
                                          boolean showGrid, boolean dashed) {
        OffscreenGLRendererCp renderer = new OffscreenGLRendererCp(width, height, false, cp,
                showGrid, dashed, false, Constant.LINE_WIDTH_DEFAULT, cp.creasePatternHalfSize);
        // One panel: for 400 x 200 and half size 1, halfHeight = 1 / 0.95 ≈ 1.053 and halfWidth ≈
        // 1.053 * 400 / 200 ≈ 2.105 model units.
        Bitmap bitmap = renderer.toBitmap(cp.creasePatternHalfSize, 1);
        renderer.release();
        return bitmap;
    }

    /**
     * containedModelSize only sets the projection in toBitmap; this renderer is not given it.
     */
    public static Bitmap getFoldedModelXray(int width, int height, double containedModelSize,
                                            Bundle renderData, boolean fbAlpha, boolean wireframe) {
        OffscreenGLRendererFmXray renderer =
                new OffscreenGLRendererFmXray(width, height, fbAlpha, renderData, wireframe);
        Bitmap bitmap = renderer.toBitmap(containedModelSize, 1);
        renderer.release();
        return bitmap;
    }

    /**
     * Unlike the X-ray view, this renderer also receives containedModelSize, next to the line half
     * width in pixels.
     */
    public static Bitmap getFoldedModelOverlap(int width, int height, double containedModelSize,
                                               Bundle renderData, boolean fbAlpha, boolean flip,
                                               boolean shadow, float lineHalfWidthPx,
                                               int frontColor, int backColor, int lineColor) {
        OffscreenGLRendererFmOverlap renderer = new OffscreenGLRendererFmOverlap(width, height,
                fbAlpha, renderData, flip, shadow, lineHalfWidthPx, frontColor, backColor,
                lineColor, containedModelSize);
        Bitmap bitmap = renderer.toBitmap(containedModelSize, 1);
        renderer.release();
        return bitmap;
    }

    /**
     * Two panels side by side, so width is normally twice the height.
     */
    public static Bitmap getFoldedModelCross(int width, int height, MinMaxDouble materialBounds,
                                             double containedModelSize, boolean fbAlpha,
                                             Bundle renderData, GLDataFmCrossLine crossLine,
                                             boolean wireframe) {
        OffscreenGLRendererFmCross renderer = new OffscreenGLRendererFmCross(width, height,
                fbAlpha, renderData, crossLine, wireframe, materialBounds, containedModelSize);
        // With two panels the half width covers one panel: for 800 x 400 and size 1, halfWidth ≈
        // 1.053 * 800 / 2 / 400 ≈ 1.053, so each half of the image is a square view.
        Bitmap bitmap = renderer.toBitmap(containedModelSize, 2);
        renderer.release();
        return bitmap;
    }
}
