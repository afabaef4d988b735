package com.zentevio.oripa.glshape.composite;

import com.zentevio.oripa.glshape.GLLineCpMVFBDashed;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTypedWidth;
import com.zentevio.oripa.util.GLUtil;

/**
 * Max 6 kinds of dashed crease lines (for M/V/F/B/M&F/M&B),
 * each of which are drawn by <seec>GLLineCpMVFBDashed</seec>.
 *
 */
public class GLCompositeCpLineDashed implements GLComposite {

	// glLines[lineTypeId]
	private GLLineCpMVFBDashed[] glLines;

	/**
	 * Constructor where common parameters will be set
	 *
	 * @param baseLineHalfWidthPx
	 */
	public GLCompositeCpLineDashed(float baseLineHalfWidthPx) {
		// One slot per line type in M/V/F/B/M&F/M&B order.
		glLines = new GLLineCpMVFBDashed[GLUtil.MAX_LINE_SETS];

		// Set line properties for each line :M/V/F/B/M&F/M&B
		for (int i = 0; i < glLines.length; i++) {
			GLLineCpMVFBDashed glLine = new GLLineCpMVFBDashed();
			glLine.setBaseLineHalfWidthPx(baseLineHalfWidthPx);
			glLines[i] = glLine;
		}
	}

	/**
	 * All six lines are initialized before any data is loaded, so slots that lineData leaves empty
	 * are still ready for later replaceRenderData calls.
	 */
	public void onSurfaceCreated(GLDataCpLinesTypedWidth[] lineData) {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.initialize();
		}
		replaceRenderData(lineData);
	}

	@Override
	public void draw(float[] mvpMatrix) {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.draw(mvpMatrix);
		}
	}

	/**
	 * Replaces vertex/index buffers for all lines.
	 */
	public void replaceRenderData(GLDataCpLinesTypedWidth[] lineData) {
		// An empty array clears every slot.
		if (lineData.length == 0) {
			clearRenderData();
			return;
		}

		// lineData.length = the number of types of lines which will be drawn
		for (int i = 0; i < lineData.length; i++) {
			glLines[i].replaceRenderData(lineData[i]);
		}

		// Clear unneeded lines
		for (int i = lineData.length; i < GLUtil.MAX_LINE_SETS; i++) {
			glLines[i].clearRenderData();
		}
	}

	public void clearRenderData() {
		for (GLLineCpMVFBDashed line : glLines) {
			line.clearRenderData();
		}
	}

	public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.setLineWidthScaleFactor(lineWidthScaleFactor);
		}
	}

	public void enableAlpha() {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.enableAlpha();
		}
	}

	public void disableAlpha() {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.disableAlpha();
		}
	}

	public void useOffscreenAlpha() {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.useOffscreenAlpha();
		}
	}

	public void cullReverseSide() {
		for (GLLineCpMVFBDashed glLine : glLines) {
			glLine.cullReverseSide();
		}
	}
}
