/*
 * Holds MAX_FACE_SETS shadow shapes, each drawing faces and the lines on them for one line group.
 * replaceRenderData reads one nested Bundle per group from a layer bundle, using a key formatted
 * with the group index, and hands each shape its positions, types, angles and draw order. It takes
 * either the normal or the reverse variants of those keys. Every other setter fans the same value
 * or call out to all shapes, and draw draws them in index order.
 */
package com.zentevio.oripa.glshape.composite;

import android.os.Bundle;

import com.zentevio.oripa.glshape.GLPolygonTwoColorLineShadow;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.ColorUtil;
import com.zentevio.oripa.util.GLUtil;

import java.util.Locale;

/**
 * A polygon surface and lines on it will be drawn by
 * <seec>GLPolygonTwoColorLineShadow</seec>.
 * Max 6 line groups will be drawn.
 *
 */
public class GLCompositePolygonShadow implements GLComposite {
	// A set of line groups : M/V/F/B/M&F/M&B
	private GLPolygonTwoColorLineShadow[] glFaces;

	/**
	 * Colors are not set here; updateColors later assigns them to all shapes.
	 */
	public GLCompositePolygonShadow(float baseLineHalfWidthPx) {
		glFaces = new GLPolygonTwoColorLineShadow[GLUtil.MAX_FACE_SETS];

		// Set line properties for each line :M/V/F/B/M&F/M&B
		for (int i = 0; i < glFaces.length; i++) {
			GLPolygonTwoColorLineShadow glFace = new GLPolygonTwoColorLineShadow();
			glFace.setBaseLineHalfWidthPx(baseLineHalfWidthPx);
			glFaces[i] = glFace;
		}
	}

	public void onSurfaceCreated() {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.initialize();
		}
	}

	@Override
	public void draw(float[] mvpMatrix) {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.draw(mvpMatrix);
		}
	}

	/**
	 * Replaces vertex/index buffers for all lines.
	 */
	public void replaceRenderData(Bundle bundleLayerShadow, 
			boolean isReverse) {
		// Each of the MAX_FACE_SETS group bundles must be present. Locale.US keeps the formatted
		// digits ASCII whatever the device locale, so for i = 3 the key is built from the format
		// with 3 inserted.
		Bundle[] bundleLineGroups = new Bundle[GLUtil.MAX_FACE_SETS];
		for (int i = 0; i < bundleLineGroups.length; i++) {
			bundleLineGroups[i] = bundleLayerShadow.getBundle(
					RenderKey.key(String.format(Locale.US, RenderKey.BUNDLE_FOLD_OVERLAP_SPLIT, i)));
		}
		// isReverse only chooses which key set is read; in both branches group i still goes to
		// shape i.
		if (isReverse) {
			// Reverse image: read the *_REVERSE data
			for (int i = 0; i < bundleLineGroups.length; i++) {
				glFaces[i].replaceRenderData(
						bundleLineGroups[i]
								.getFloatArray(RenderKey.key(RenderKey.OVERLAP_POSITION_REVERSE)),
						bundleLineGroups[i]
								.getByteArray(RenderKey.key(RenderKey.OVERLAP_TYPE_REVERSE)),
						bundleLineGroups[i]
								.getShortArray(RenderKey.key(RenderKey.OVERLAP_ANGLE_DEG_REVERSE)),
						bundleLineGroups[i]
								.getShortArray(RenderKey.key(RenderKey.OVERLAP_DRAW_ORDER_REVERSE)));
			}
		} else {
			// Normal case
			for (int i = 0; i < bundleLineGroups.length; i++) {
				glFaces[i].replaceRenderData(
						bundleLineGroups[i]
								.getFloatArray(RenderKey.key(RenderKey.OVERLAP_POSITION)),
						bundleLineGroups[i]
								.getByteArray(RenderKey.key(RenderKey.OVERLAP_TYPE)),
						bundleLineGroups[i]
								.getShortArray(RenderKey.key(RenderKey.OVERLAP_ANGLE_DEG)),
						bundleLineGroups[i]
								.getShortArray(RenderKey.key(RenderKey.OVERLAP_DRAW_ORDER)));
			}
		}
	}
	
	public void clearRenderData() {
		for (GLPolygonTwoColorLineShadow line : glFaces) {
			line.clearRenderData();
		}
	}	

	public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.setLineWidthScaleFactor(lineWidthScaleFactor);
		}
	}

	public void enableAlpha() {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.enableAlpha();
		}
	}

	public void disableAlpha() {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.disableAlpha();
		}
	}

	public void useOffscreenAlpha() {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.useOffscreenAlpha();
		}
	}

	public void cullReverseSide() {
		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.cullReverseSide();
		}
	}

	/**
	 * Converts each packed int color to an RGB float array once, then hands the same three arrays
	 * to every shape.
	 */
	public void updateColors(int colorFaceFront, int colorFaceBack, int colorLine) {
		float[] rgbFront = ColorUtil.getRgbFloatFromInt(colorFaceFront);
		float[] rgbBack = ColorUtil.getRgbFloatFromInt(colorFaceBack);
		float[] rgbLine = ColorUtil.getRgbFloatFromInt(colorLine);

		for (GLPolygonTwoColorLineShadow glFace : glFaces) {
			glFace.setColorFront(rgbFront);
			glFace.setColorBack(rgbBack);
			glFace.setColorLine(rgbLine);
		}
	}
}
