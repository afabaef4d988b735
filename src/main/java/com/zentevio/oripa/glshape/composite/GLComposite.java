package com.zentevio.oripa.glshape.composite;

/**
 * GL composite of (partial) lines and/or polygons.
 *
 *
 */
interface GLComposite {

	/**
	 * Every composite passes the same mvpMatrix unchanged to each shape it holds.
	 */
	void draw(float[] mvpMatrix);
	
}
