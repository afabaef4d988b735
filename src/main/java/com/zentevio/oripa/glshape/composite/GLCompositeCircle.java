/*
 * Wraps a single alpha-blended circle in the touch-circle color: onSurfaceCreated initializes it,
 * show replaces its center and radius, hide clears them, and draw forwards the matrix to it.
 */
package com.zentevio.oripa.glshape.composite;

import com.zentevio.oripa.glshape.GLCircle;
import com.zentevio.oripa.resource.Color;

public class GLCompositeCircle implements GLComposite {
	
	private final GLCircle mCircle;
	
	public GLCompositeCircle() {
		mCircle = new GLCircle();
		mCircle.setColor(Color.COLOR_TOUCH_CIRCLE);
		mCircle.enableAlpha();
	}
	
	public void onSurfaceCreated() {
		mCircle.initialize();
	}
	
	public void show(float x, float y, float radius) {
		mCircle.replaceRenderData(x, y, radius);
	}
	
	public void hide() {
		mCircle.clearRenderData();
	}
	
	@Override
	public void draw(float[] mvpMatrix) {
		mCircle.draw(mvpMatrix);
	}
	
}
