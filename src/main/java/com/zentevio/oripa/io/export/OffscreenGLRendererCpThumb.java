/*
 * Offscreen RGB565 renderer for crease pattern thumbnails. It builds a single line shape from the
 * pattern's typed line data and draws only that, with no grid, width scaling or alpha settings.
 */
package com.zentevio.oripa.io.export;

import com.zentevio.oripa.glshape.GLLineCpMVFB;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTyped;

public class OffscreenGLRendererCpThumb extends AbstractOffscreenGLRendererRgb565 {

    private final GLLineCpMVFB glLineMVFB;

    OffscreenGLRendererCpThumb(int width, int height,
                               CreasePattern creasePattern) {

        super(width, height);

        GLDataCpLinesTyped renderData =
                GLDataCpLinesTyped.getRenderData(creasePattern.lineMVFB, true, true);

        glLineMVFB = new GLLineCpMVFB(renderData.lineArray, renderData.typeArray);

        glLineMVFB.initialize();
    }


    @Override
    public void draw(float[] modelViewProjectionMatrix) {

        glLineMVFB.draw(modelViewProjectionMatrix);
    }
}
