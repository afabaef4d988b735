/*
 * Offscreen renderer that draws a crease pattern's lines, optionally over its grid, into an
 * ARGB8888 target. The constructor builds and configures both GL shapes once from the crease
 * pattern, scaling line widths to the export height. draw then issues them with the caller's
 * matrix, grid first.
 */
package com.zentevio.oripa.io.export;

import com.zentevio.oripa.glshape.GLLineOneColorWidth;
import com.zentevio.oripa.glshape.composite.GLCompositeCpLineDashed;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTypedWidth;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;

public class OffscreenGLRendererCp extends AbstractOffscreenGLRendererArgb8888 {
    private final boolean showGrid;

    private final GLCompositeCpLineDashed glLineMVFB;
    private final GLLineOneColorWidth glLineGrid;

    /**
     * @param width  : pixel width
     * @param height : pixel height
     */
    OffscreenGLRendererCp(int width, int height, boolean bgImageEnabled,
                          CreasePattern creasePattern, boolean showGrid, boolean dashed,
                          boolean alpha, float lineHalfWidthPx, double containedModelSize) {

        super(width, height, bgImageEnabled);

        this.showGrid = showGrid;

        // Generate scale to re-size to initial Bitmap's actual width

        float xyScale = (float) containedModelSize * 2.0f / (height * 0.95f);

        GLDataCpLinesTypedWidth[] renderData =
                GLDataCpLinesTypedWidth.getRenderDataSplit(creasePattern.lineMVFB, true,
                        dashed);

        // Width scale, offscreen alpha, optional alpha and culling are all set before
        // onSurfaceCreated receives the split render data.
        glLineMVFB = new GLCompositeCpLineDashed(lineHalfWidthPx);
        // xyScale is the model's full size over 95% of the pixel height: containedModelSize 200
        // and height 1000 give 400 / 950, about 0.42.
        glLineMVFB.setLineWidthScaleFactor(xyScale);

        glLineMVFB.useOffscreenAlpha();
        // Alpha is enabled only on request, on top of the offscreen alpha mode set just above.
        if (alpha) {
            glLineMVFB.enableAlpha();
        }
        glLineMVFB.cullReverseSide();

        glLineMVFB.onSurfaceCreated(renderData);

        GLDataLinesWidth renderDataGrid;
        if (showGrid) {
            renderDataGrid = creasePattern.grid.getRenderData();
            glLineGrid = new GLLineOneColorWidth(renderDataGrid.vertexPosition,
                    renderDataGrid.vertexAngleDeg, renderDataGrid.drawOrder);
        } else {
            // Both shape fields are final, so an empty grid shape is still built and configured
            // when the grid is off; draw never uses it in that case.
            glLineGrid = new GLLineOneColorWidth();
        }
        glLineGrid.setColor(Color.COLOR_GRID);
        // The grid keeps the on-screen ratio of its half width to a normal line's: half of
        // lineHalfWidthPx, so the full grid line is lineHalfWidthPx pixels before scaling.
        glLineGrid.setBaseLineHalfWidthPx(lineHalfWidthPx * Constant.LINE_HALF_WIDTH_GRID_DP
                / Constant.LINE_HALF_WIDTH_DEFAULT_DP);

        // The grid shares the crease lines' scale factor, so the two widths stay in proportion at
        // any export size.
        glLineGrid.setLineWidthScaleFactor(xyScale);
        glLineGrid.cullReverseSide();
        glLineGrid.initialize();
    }

    @Override
    public void draw(float[] modelViewProjectionMatrix) {

        // grid is drawn beneath the crease lines
        if (showGrid) {
            glLineGrid.draw(modelViewProjectionMatrix);
        }

        glLineMVFB.draw(modelViewProjectionMatrix);
    }
}
