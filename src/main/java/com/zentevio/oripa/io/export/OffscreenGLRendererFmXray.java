/*
 * Renders an x-ray view offscreen with one composite built from a render-data bundle. The
 * constructor prepares it, and draw forwards the matrix to it.
 */
package com.zentevio.oripa.io.export;

import android.os.Bundle;

import com.zentevio.oripa.glshape.composite.GLCompositeFmXray;

public class OffscreenGLRendererFmXray extends
		AbstractOffscreenGLRendererArgb8888 {

	private final GLCompositeFmXray xrayComposite;

	OffscreenGLRendererFmXray(int w, int h, boolean fbAlpha,
			Bundle renderDataBundle, boolean includesVBuffer) {
		super(w, h, fbAlpha);

		xrayComposite = new GLCompositeFmXray(renderDataBundle);
		xrayComposite.useOffscreenAlpha();
		// The flag tells surface creation whether the bundle includes the extra buffer.
		xrayComposite.onSurfaceCreated(includesVBuffer);
	}

	@Override
	public void draw(float[] mvpMtx) {
		xrayComposite.draw(mvpMtx);

	}

}
