package com.zentevio.oripa.glshape.composite;

import com.zentevio.oripa.glshape.GLLineOneColor;
import com.zentevio.oripa.resource.Color;

public class GLCompositeCrossLine implements GLComposite {

	private final GLLineOneColor mCrossLine;

	public GLCompositeCrossLine() {
		mCrossLine = new GLLineOneColor();
		// Width 6 is the idle width; showCrossLineActive switches between 10 when active and this
		// same 6, so keep both values in step.
		mCrossLine.setLineWidth(6f);
		mCrossLine.setColor(Color.COLOR_SLICE);
	}

	public void onSurfaceCreated(float[] renderData) {
		mCrossLine.initialize();
		mCrossLine.replaceRenderData(renderData);
	}

	@Override
	public void draw(float[] mvpMatrix) {
		mCrossLine.draw(mvpMatrix);
	}

	public void showCrossLineActive(boolean isCrossLineActive) {
		if (isCrossLineActive) {
			mCrossLine.setLineWidth(10f);
		} else {
			mCrossLine.setLineWidth(6f);
		}
	}

	public void setCrossLinePosition(float[] crossLinePosition) {
		mCrossLine.replaceRenderData(crossLinePosition);
	}
}
