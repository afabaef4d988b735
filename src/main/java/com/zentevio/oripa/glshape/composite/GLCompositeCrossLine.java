/*
 * Draws one line in the slice color, with its position supplied by the caller at surface creation
 * and replaced later by setCrossLinePosition; showCrossLineActive only swaps its width between the
 * thick and normal constants.
 */
package com.zentevio.oripa.glshape.composite;

import com.zentevio.oripa.glshape.GLLineOneColor;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;

public class GLCompositeCrossLine implements GLComposite {

	private final GLLineOneColor mCrossLine;

	public GLCompositeCrossLine() {
		mCrossLine = new GLLineOneColor();
		// The idle width; showCrossLineActive switches between the thick width when active and this.
		mCrossLine.setLineWidth(Constant.LINE_WIDTH_FOLD_CP_CROSS);
		mCrossLine.setColor(Color.COLOR_SLICE);
	}

	public void onSurfaceCreated(float[] renderData) {
		// Initialize comes before the first data replacement.
		mCrossLine.initialize();
		mCrossLine.replaceRenderData(renderData);
	}

	@Override
	public void draw(float[] mvpMatrix) {
		mCrossLine.draw(mvpMatrix);
	}

	/**
	 * Only the width changes here; the color and position are left as they are.
	 */
	public void showCrossLineActive(boolean isCrossLineActive) {
		if (isCrossLineActive) {
			mCrossLine.setLineWidth(Constant.LINE_WIDTH_FOLD_CP_CROSS_THICK);
		} else {
			mCrossLine.setLineWidth(Constant.LINE_WIDTH_FOLD_CP_CROSS);
		}
	}

	public void setCrossLinePosition(float[] crossLinePosition) {
		mCrossLine.replaceRenderData(crossLinePosition);
	}
}
