/*
 * Offscreen renderer that draws two panels side by side in one image. The left half shows the
 * folded model in x-ray with a cross line at its folded-model position. The right half shows the
 * two-color crease pattern with a cross line at its crease-pattern position. Both composites are
 * built from the same Bundle, and the right half is drawn through an extra transform that centers
 * and scales the material bounds.
 */
package com.zentevio.oripa.io.export;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.zentevio.oripa.glshape.composite.GLCompositeCrossLine;
import com.zentevio.oripa.glshape.composite.GLCompositeFmTwoColorCp;
import com.zentevio.oripa.glshape.composite.GLCompositeFmXray;
import com.zentevio.oripa.model.renderdata.GLDataFmCrossLine;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.MinMaxDouble;

public class OffscreenGLRendererFmCross extends
		AbstractOffscreenGLRendererArgb8888 {
	/**
	 * Kept so draw can split the viewport into the two halves.
	 */
	private final int width, height;
	private final GLCompositeFmXray xrayComposite;
	private final GLCompositeCrossLine crossLineFm;
	private final GLCompositeFmTwoColorCp cpComposite;
	private final GLCompositeCrossLine crossLineCp;

	private final float[] cpTransformMatrix;

	/**
	 *
	 * @param width : width of image
	 * @param height : height of image
	 */
	OffscreenGLRendererFmCross(int width, int height, boolean bgImageEnabled,
							   Bundle b, GLDataFmCrossLine crossLineFm, boolean drawsFaceOutline,
							   MinMaxDouble materialBounds,
							   double containedModelSize) {
		super(width, height, bgImageEnabled);

		this.width = width;
		this.height = height;

		xrayComposite = new GLCompositeFmXray(b);
		xrayComposite.onSurfaceCreated(drawsFaceOutline);

		// The constructor parameter of the same name supplies only the two positions; this field
		// is the drawable composite built from one of them.
		this.crossLineFm = new GLCompositeCrossLine();
		this.crossLineFm.onSurfaceCreated(crossLineFm.fmPosition);

		cpComposite = new GLCompositeFmTwoColorCp(b);
		cpComposite.useOffscreenMode();
		cpComposite.onSurfaceCreated();

		this.crossLineCp = new GLCompositeCrossLine();
		this.crossLineCp.onSurfaceCreated(crossLineFm.cpPosition);


		// Generate scale to re-size to initial Bitmap's actual width by
		// zooming/panning
		float xyScale = (float) (containedModelSize / materialBounds.getMaxHalfSize());

		cpTransformMatrix = new float[16];
		Matrix.setIdentityM(cpTransformMatrix, 0);

		// Translates by minus the bounds' center, then scales, so the material's center moves to
		// the origin before resizing.
		GLUtil.translateTransformM(cpTransformMatrix,
				-(float) materialBounds.getCenterX(), -(float) materialBounds.getCenterY());
		// xyScale is containedModelSize over the bounds' largest half size: 1 over 200 gives
		// 0.005.
		GLUtil.scaleTransformM(cpTransformMatrix, xyScale, 0, 0);
	}

	/**
	 * Width is split by integer division: width 1000 gives two 500-pixel panels starting at x 0
	 * and x 500, each spanning the full height.
	 */
	@Override
	public void draw(float[] modelViewProjectionMatrix) {

		// draw left-bottom panel
		GLES20.glViewport(0, 0, width / 2, height);

		drawLeftBottomPanel(modelViewProjectionMatrix);

		// draw right-top panel
		GLES20.glViewport(width / 2, 0, width / 2, height);
		drawRightTopPanel(modelViewProjectionMatrix);
	}

	private void drawLeftBottomPanel(float[] modelViewProjectionMatrix) {
		xrayComposite.draw(modelViewProjectionMatrix);
		crossLineFm.draw(modelViewProjectionMatrix);
	}

	private void drawRightTopPanel(float[] modelViewProjectionMatrix) {
		float[] transform = new float[16];

		// The product is MVP times cpTransformMatrix, so the centering and scaling apply to crease
		// pattern vertices before the caller's matrix; the left panel uses the MVP unchanged.
		Matrix.multiplyMM(transform, 0, modelViewProjectionMatrix, 0,
				cpTransformMatrix, 0);

		cpComposite.draw(transform);

		crossLineCp.draw(transform);

	}
}
