package com.zentevio.oripa.glshape.composite;

import com.zentevio.oripa.glshape.GLLineOneColorWidth;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.util.GLUtil;

/**
 * One-color GL line composite. Max 6 lines will be drawn.
 *
 */
public class GLCompositeLineOneColorWidth implements GLComposite {

	private GLLineOneColorWidth[] glLines;

	public GLCompositeLineOneColorWidth(float[] color, float baseLineHalfWidthPx) {
		// Six slots share one color and one base half width.
		glLines = new GLLineOneColorWidth[GLUtil.MAX_LINE_SETS];

		for (int i = 0; i < glLines.length; i++) {
			GLLineOneColorWidth glLine = new GLLineOneColorWidth();
			glLine.setColor(color);
			glLine.setBaseLineHalfWidthPx(baseLineHalfWidthPx);
			glLines[i] = glLine;
		}
	}

	public void onSurfaceCreated(GLDataLinesWidth[] lineData) {
		for (GLLineOneColorWidth glLine : glLines) {
			glLine.initialize();
		}
		replaceRenderData(lineData);
	}

	@Override
	public void draw(float[] mvpMatrix) {
		for (GLLineOneColorWidth glLine : glLines) {
			glLine.draw(mvpMatrix);
		}
	}

	/**
	 * Replaces vertex/index buffers for all lines.
	 */
	public void replaceRenderData(GLDataLinesWidth[] lineData) {
		// An empty array clears all six slots.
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
		for (GLLineOneColorWidth line : glLines) {
			line.clearRenderData();
		}
	}

	public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
		for (GLLineOneColorWidth glLine : glLines) {
			glLine.setLineWidthScaleFactor(lineWidthScaleFactor);
		}
	}
}
