/*
 * Renders a folded model as x-ray or wireframe from one Bundle: a face polygon and two line sets,
 * boundary and crease, index a shared float buffer of point positions. The isWireframe flag, set
 * at surface creation or by setWireframeMode, picks a style that sets colors, alpha values and
 * blending on all three shapes. In wireframe, draw skips the faces entirely. Lines are drawn after
 * faces, and creases before boundaries so boundaries end up on top.
 */
package com.zentevio.oripa.glshape.composite;

import android.os.Bundle;

import com.zentevio.oripa.glshape.GLLineOneColorDrawOrder;
import com.zentevio.oripa.glshape.GLPolygonOneColor;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;

public class GLCompositeFmXray implements GLComposite {

	private final GLPolygonOneColor mFace;
	private final GLLineOneColorDrawOrder mLineBoundary;
	private final GLLineOneColorDrawOrder mLineCrease;
	/**
	 * Read by draw; each write is paired with the matching style call, so the flag and the colors
	 * stay in step.
	 */
	private boolean isWireframe;

	public GLCompositeFmXray(Bundle bundleXRay) {
		isWireframe = false;
		FloatBuffer vertexBuffer = GLUtil.getFloatBuffer(
				bundleXRay.getFloatArray(RenderKey.key(RenderKey.XRAY_POINT_POSITION)));

		// The face color is fixed here; the two styles change only its alpha.
		mFace = new GLPolygonOneColor(
				vertexBuffer.asReadOnlyBuffer(),
				bundleXRay.getShortArray(RenderKey.key(RenderKey.XRAY_FACE_DRAW_ORDER)));
		mFace.setColor(Color.COLOR_XRAY_FACE);
		mFace.disableCulling();

		mLineBoundary = new GLLineOneColorDrawOrder(
				vertexBuffer.asReadOnlyBuffer(),
				bundleXRay.getShortArray(RenderKey.key(RenderKey.XRAY_LINE_BOUNDARY_DRAW_ORDER)));
		mLineBoundary.setLineWidth(Constant.LINE_WIDTH_FOLD_CP_BOUNDARY);

		mLineCrease = new GLLineOneColorDrawOrder(
				vertexBuffer.asReadOnlyBuffer(),
				bundleXRay.getShortArray(RenderKey.key(RenderKey.XRAY_LINE_CREASE_DRAW_ORDER)));
		mLineCrease.setLineWidth(Constant.LINE_WIDTH_FOLD_CP_CREASE);
	}

	public void onSurfaceCreated(boolean isWireframe) {
		mFace.initialize();
		mLineBoundary.initialize();
		mLineCrease.initialize();

		this.isWireframe = isWireframe;
		if (isWireframe) {
			setWireframeStyle();
		} else {
			setXrayStyle();
		}
	}

	@Override
	public void draw(float[] mvpMatrix) {
		if (!isWireframe) {
			mFace.draw(mvpMatrix);
		}
		mLineCrease.draw(mvpMatrix);
		mLineBoundary.draw(mvpMatrix);
	}

	public void setWireframeMode(boolean isWireframe) {
		this.isWireframe = isWireframe;
		if (isWireframe) {
			setWireframeStyle();
		} else {
			setXrayStyle();
		}
	}

	public void useOffscreenAlpha() {
		mFace.useOffscreenAlpha();
		mLineBoundary.useOffscreenAlpha();
		mLineCrease.useOffscreenAlpha();
	}

	/**
	 * Wireframe: every shape goes opaque with blending off; the face is still restyled even though
	 * draw skips it while the flag is set.
	 */
	private void setWireframeStyle() {
		mFace.setColorAlpha(1.0f);
		mFace.disableAlpha();
		mLineBoundary.setColor(Color.COLOR_WIRE_BOUNDARY);
		mLineBoundary.setColorAlpha(1.0f);
		mLineBoundary.disableAlpha();
		mLineCrease.setColor(Color.COLOR_WIRE_CREASE);
		mLineCrease.setColorAlpha(1.0f);
		mLineCrease.disableAlpha();
	}

	/**
	 * X-ray: each shape gets its own translucency constant with blending on, and both line sets
	 * switch to the x-ray colors.
	 */
	private void setXrayStyle() {
		mFace.setColorAlpha(Constant.ALPHA_FOLD_CP_XRAY_FACE);
		mFace.enableAlpha();
		mLineBoundary.setColor(Color.COLOR_XRAY_BOUNDARY);
		mLineBoundary.setColorAlpha(Constant.ALPHA_FOLD_CP_XRAY_LINE_BOUNDARY);
		mLineBoundary.enableAlpha();
		mLineCrease.setColor(Color.COLOR_XRAY_CREASE);
		mLineCrease.setColorAlpha(Constant.ALPHA_FOLD_CP_XRAY_LINE_CREASE);
		mLineCrease.enableAlpha();
	}
}
