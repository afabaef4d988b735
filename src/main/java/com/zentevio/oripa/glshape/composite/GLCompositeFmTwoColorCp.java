/*
 * Builds crease-pattern rendering from one Bundle: the point positions become a single float
 * buffer shared by a line shape and a two-color polygon shape, and each shape indexes it with its
 * own draw order. onSurfaceCreated initializes both, and draw paints polygons first so the lines
 * land on top of them.
 */
package com.zentevio.oripa.glshape.composite;

import android.os.Bundle;

import com.zentevio.oripa.glshape.GLLineCpDrawOrder;
import com.zentevio.oripa.glshape.GLPolygonTwoColor;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;

/**
 * Crease pattern GL composite made from GLLineCpDrawOrder and GLPolygonTwoColor.
 * For FOLD model, two-color face is used.
 */
public class GLCompositeFmTwoColorCp implements GLComposite {

	private final GLLineCpDrawOrder mLine;
	private final GLPolygonTwoColor mPolygon;

	public GLCompositeFmTwoColorCp(Bundle bundleCP) {
		FloatBuffer vertexBuffer = GLUtil.getFloatBuffer(
				bundleCP.getFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION)));

		// Each shape gets its own read-only view, so the views keep separate positions and limits
		// while sharing the same coordinates.
		mLine = new GLLineCpDrawOrder(
				vertexBuffer.asReadOnlyBuffer(),
				bundleCP.getByteArray(RenderKey.key(RenderKey.CP_LINE_TYPE)),
				bundleCP.getShortArray(RenderKey.key(RenderKey.CP_LINE_DRAW_ORDER)));
		mPolygon = new GLPolygonTwoColor(
				vertexBuffer.asReadOnlyBuffer(),
				bundleCP.getShortArray(RenderKey.key(RenderKey.CP_POLYGON_DRAW_ORDER)));
		mPolygon.disableCulling();
	}

	public void useOffscreenMode() {
		mPolygon.useFlipFaceColor();
	}

	public void onSurfaceCreated() {
		mLine.initialize();
		mPolygon.initialize();
	}

	@Override
	public void draw(float[] mvpMatrix) {
		mPolygon.draw(mvpMatrix);
		mLine.draw(mvpMatrix);
	}
}
