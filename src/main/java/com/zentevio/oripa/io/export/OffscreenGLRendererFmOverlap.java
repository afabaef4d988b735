/*
 * Renders a crease-pattern model offscreen by building one composite polygon-shadow shape from a
 * render-data bundle and configuring it in the constructor. The constructor sets alpha,
 * reverse-side culling, colors and line scale before it calls onSurfaceCreated. Each draw call
 * then hands the model-view-projection matrix straight to that shape.
 */
package com.zentevio.oripa.io.export;

import android.os.Bundle;

import com.zentevio.oripa.glshape.composite.GLCompositePolygonShadow;

public class OffscreenGLRendererFmOverlap extends AbstractOffscreenGLRendererArgb8888 {

	private final GLCompositePolygonShadow mFaceLineShadow;

	OffscreenGLRendererFmOverlap(int w, int h, boolean fbAlpha,
			Bundle renderDataBundle, boolean polygonSide,
			boolean alphaEnabled, float lineHalfWidthPx,
			int frontColor, int backColor, int lineColor,
			double containedModelSize) {
		super(w, h, fbAlpha);

		mFaceLineShadow = new GLCompositePolygonShadow(lineHalfWidthPx);
		mFaceLineShadow.replaceRenderData(renderDataBundle, polygonSide);
		// Offscreen alpha is switched on only when the caller asks for alpha.
		if (alphaEnabled) {
			mFaceLineShadow.enableAlpha();
			mFaceLineShadow.useOffscreenAlpha();
		}
		mFaceLineShadow.cullReverseSide();
		mFaceLineShadow.updateColors(frontColor, backColor,
				lineColor);
		// Line width is scaled relative to framebuffer height, e.g. model size 1.0 with h = 1000
		// gives 2 / 950 ≈ 0.0021.
		mFaceLineShadow.setLineWidthScaleFactor((float) containedModelSize * 2f
				/ (h * 0.95f));
		// Called last, once the data, colors and line scale are set.
		mFaceLineShadow.onSurfaceCreated();
	}

	@Override
	public void draw(float[] mvpMtx) {
		mFaceLineShadow.draw(mvpMtx);

	}

}
