/*
 * Keeps a fixed camera and projection plus a transform matrix that gestures edit, and passes their
 * product to the subclass's draw on every frame. onSurfaceChanged builds the projection-times-view
 * matrix from the viewport aspect ratio and objectHalfSize, so setObjectHalfSize has to run before
 * the surface changes for the new size to shape the frustum. Pan, zoom and rotation reach
 * mTransformMatrix only through the GLUtil helpers. The stored viewport size is read by the
 * surface view to turn touch pixels into world units.
 */
package com.zentevio.oripa.editor.glview;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.PointDouble;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractGLRenderer implements GLSurfaceView.Renderer
{
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	/**
	 * Starts as identity and accumulates every pan, zoom and rotation the user applies.
	 */
	private final float[] mTransformMatrix = new float[]{
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1};
	private final float[] mMVPTransformMatrix = new float[16];
	/**
	 * Scales the camera distance and far plane, and so sets how many world units fill the viewport
	 * height.
	 */
	private float objectHalfSize = 0.5f;
	int viewportWidth;
	int viewportHeight;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GLES20.glClearColor(1.f, 1.f, 1.f, 1.f);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// The transform is the right-hand factor, so it acts on object coordinates before the
		// camera and projection do.
		Matrix.multiplyMM(mMVPTransformMatrix, 0, mMVPMatrix, 0, mTransformMatrix, 0);
		draw(mMVPTransformMatrix);
	}

	protected void identityTransformM()
	{
		Matrix.setIdentityM(mTransformMatrix, 0);
	}

	/**
	 * Zooms about the given world point rather than the origin, so the point under the pinch stays
	 * in place.
	 */
	protected void scaleTransformM(float scaleFactor, float worldX, float worldY)
	{
		GLUtil.scaleTransformM(mTransformMatrix, scaleFactor, worldX, worldY);
	}

	/**
	 * Rotates by deltaAngle degrees about the given centre and also shifts by the deltas, all in
	 * one update.
	 */
	void rotateTranslateTransformM(float deltaAngle, float centralX, float centralY, float deltaX, float deltaY)
	{
		GLUtil.rotateTranslateTransformM(mTransformMatrix, deltaAngle, centralX, centralY, deltaX, deltaY);
	}

	protected void translateTransformM(float deltaX, float deltaY)
	{
		GLUtil.translateTransformM(mTransformMatrix, deltaX, deltaY);
	}

	/**
	 * Maps a world point to object coordinates through the current transform, so touches can be
	 * matched against model data.
	 */
	PointF getObjectPointFromWorldPointFloat(float worldX, float worldY)
	{
		return GLUtil.getObjectPointFromWorldPointFloat(mTransformMatrix, worldX, worldY);
	}

	PointDouble getObjectPointFromWorldPointDouble(float worldX, float worldY)
	{
		return GLUtil.getObjectPointFromWorldPointDouble(mTransformMatrix, worldX, worldY);
	}

	float getObjectHalfSize(){
		return objectHalfSize;
	}

	protected void setObjectHalfSize(float objectHalfSize){
		this.objectHalfSize = objectHalfSize;
	}

	protected abstract void draw(float[] mvpMatrix);

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Kept so AbstractGLSurfaceView can convert touch pixels into world units.
		viewportWidth = width;
		viewportHeight = height;
		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

		// Example: a 1080 by 1920 viewport gives 0.5625, so the horizontal extent is narrower than
		// the vertical one.
		float ratio = (float) width / height;

//         this projection matrix is applied to object coordinates
//         in the onDrawFrame() method
		Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, 1, -1, 3, 7 * objectHalfSize);
		// Set the camera position (View matrix)
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 3 * objectHalfSize, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
	}
}
