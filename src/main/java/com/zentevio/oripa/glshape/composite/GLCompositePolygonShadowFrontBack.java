/*
 * Pairs two shadow composites built with the same base half width: one is loaded from the normal
 * keys and one from the reverse keys of the same layer bundle. The plain draw method paints
 * nothing, so callers pick drawFront or drawBack and the order between them. Every other call
 * forwards to both halves.
 */
package com.zentevio.oripa.glshape.composite;

import android.os.Bundle;

/**
 * Front and reverse polygon shadow composites, drawn separately.
 *
 */
public class GLCompositePolygonShadowFrontBack implements GLComposite {

	private GLCompositePolygonShadow glFaceFront;
	private GLCompositePolygonShadow glFaceBack;

	public GLCompositePolygonShadowFrontBack(float baseLineHalfWidthPx) {
		glFaceFront = new GLCompositePolygonShadow(baseLineHalfWidthPx);
		glFaceBack = new GLCompositePolygonShadow(baseLineHalfWidthPx);
	}

	public void onSurfaceCreated() {
		glFaceFront.onSurfaceCreated();
		glFaceBack.onSurfaceCreated();
	}

	// Nothing drawn here; use drawFront / drawBack
	@Override
	public void draw(float[] mvpMatrix) {

	}

	public void drawFront(float[] mvpMatrix) {
		glFaceFront.draw(mvpMatrix);
	}

	public void drawBack(float[] mvpMatrix) {
		glFaceBack.draw(mvpMatrix);
	}

	/**
	 * Replaces vertex/index buffers for all lines.
	 */
	public void replaceRenderData(Bundle bundleLayerShadow) {
		// Both halves read the same bundle; only the isReverse flag differs, false for the front
		// and true for the back.
		glFaceFront.replaceRenderData(bundleLayerShadow, false);
		glFaceBack.replaceRenderData(bundleLayerShadow, true);
	}
	
	public void clearRenderData() {
		glFaceFront.clearRenderData();
		glFaceBack.clearRenderData();
	}	

	public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
		glFaceBack.setLineWidthScaleFactor(lineWidthScaleFactor);
		glFaceFront.setLineWidthScaleFactor(lineWidthScaleFactor);
	}

	public void enableAlpha() {
		glFaceFront.enableAlpha();
		glFaceBack.enableAlpha();
	}

	public void disableAlpha() {
		glFaceFront.disableAlpha();
		glFaceBack.disableAlpha();
	}

	public void useOffscreenAlpha() {
		glFaceFront.useOffscreenAlpha();
		glFaceBack.useOffscreenAlpha();
	}

	public void cullReverseSide() {
		glFaceFront.cullReverseSide();
		glFaceBack.cullReverseSide();
	}

	/**
	 * Both halves get the same front, back and line colors, so the reverse half is not
	 * color-swapped here.
	 */
	public void updateColors(int colorFaceFront, int colorFaceBack, int colorLine) {
		glFaceFront.updateColors(colorFaceFront, colorFaceBack, colorLine);
		glFaceBack.updateColors(colorFaceFront, colorFaceBack, colorLine);
	}

}
