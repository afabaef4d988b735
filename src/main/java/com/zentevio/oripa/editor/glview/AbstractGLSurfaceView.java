/*
 * Turns touch gestures into edits of the renderer's transform and redraws only after a change,
 * because the view renders only when dirty. A two-finger drag pans; once touch rotation is enabled
 * it also rotates about the fingers' midpoint. A pinch zooms about its focus point within fixed
 * bounds. initializeRenderer must be called before any gesture, because every handler uses
 * mRenderer. The pixel conversions assume the viewport height spans 2 * objectHalfSize world
 * units, and object units further divide out the tracked zoom.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.util.DisplayUtil;
import com.zentevio.oripa.util.GeomUtil;

public abstract class AbstractGLSurfaceView extends GLSurfaceView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	/**
	 * Mirrors the total zoom applied to the transform; initializeRenderer pushes this starting 0.5
	 * to the renderer.
	 */
	double mScaleFactor = 0.5;
	private final GestureDetectorCompat mDetector;
	private final ScaleGestureDetector mScaleDetector;
	private AbstractGLRenderer mRenderer;
	private final double touchPixelRadius;
	private final double touchPixelSelectDashLength;
	private boolean isTouchRotateEnabled = false;
	/**
	 * Angle between the two fingers at the last rotate step, in degrees.
	 */
	private double prevRotateAngleDeg;

	public AbstractGLSurfaceView(Context context)
	{
		super(context);

		// Create an OpenGL ES 2.0 context
		setEGLContextClientVersion(2);


		mDetector = new GestureDetectorCompat(context, this);
		mDetector.setOnDoubleTapListener(this);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		// Touch tolerances are converted from dp to pixels once, here.
		touchPixelRadius = DisplayUtil.getPixelFromDp(context.getApplicationContext(), Constant.SCREEN_TOUCH_RADIUS_DP);
		touchPixelSelectDashLength = DisplayUtil.getPixelFromDp(context.getApplicationContext(), Constant.SELECTION_RECT_DASH_LENGTH_DP);
	}

	/**
	 * Hook that runs after each accepted zoom step; it does nothing here, and subclasses can
	 * override it.
	 */
	void onScaleFactorChange(double scaleFactor)
	{
		// just placeholder
	}

	void initializeRenderer(AbstractGLRenderer renderer)
	{
		mRenderer = renderer;

		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(mRenderer);

		// Render the view only when there is a change in the drawing data
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Applies the starting 0.5 zoom about the origin so the transform matches mScaleFactor
		// from the first frame.
		mRenderer.scaleTransformM((float)mScaleFactor, 0, 0);
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Records the start angle when the second finger lands, so the first rotate delta is
		// measured from that moment and not from an earlier gesture.
		if(isTouchRotateEnabled && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2){
			prevRotateAngleDeg = Math.toDegrees(GeomUtil.getAngleRadians(event.getX(0),
					event.getY(0), event.getX(1), event.getY(1)));
		}

		// Both detectors see every event, and returning true consumes the whole touch stream.
		mDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Only two-finger drags move the view; one-finger scrolls are ignored here.
		if (e2.getPointerCount() == 2)
		{
			// GestureDetector reports the previous position minus the current one, so the sign is
			// flipped to move the content with the fingers: a 10 px move to the right arrives as
			// -10.
			float translateX = (float)-getWorldValFromTouchPx(distanceX);
			float translateY = (float)-getWorldValFromTouchPx(distanceY);

			if(!isTouchRotateEnabled){
				mRenderer.translateTransformM(translateX, translateY);
				requestRender();
			}else{
				float touchX1 = e2.getX(0);
				float touchY1 = e2.getY(0);
				float touchX2 = e2.getX(1);
				float touchY2 = e2.getY(1);

				double currRotateAngleDeg = Math.toDegrees(GeomUtil.getAngleRadians(touchX1, touchY1, touchX2, touchY2));
				float deltaAngle = (float)(currRotateAngleDeg - prevRotateAngleDeg);


				// The fingers' midpoint, converted to world coordinates, is the pivot for the
				// rotation.
				float central_x = (touchX1 + touchX2)/2;
				float central_y = (touchY1 + touchY2)/2;
				float central_x_new = getWorldXFromTouchX(central_x);
				float central_y_new = getWorldYFromTouchY(central_y);

				mRenderer.rotateTranslateTransformM(deltaAngle, central_x_new, central_y_new, translateX, translateY);

				// Stored so the next scroll step yields only the newest change in angle.
				prevRotateAngleDeg = currRotateAngleDeg;
				requestRender();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return true;
	}

	/**
	 * Touch rotation cannot be turned off again.
	 */
	void enableTouchRotate(){
		isTouchRotateEnabled = true;
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// A step that would leave the allowed range is dropped whole rather than clamped.
			double newScaleFactor = mScaleFactor * detector.getScaleFactor();
			if (newScaleFactor > Constant.MAX_SCALE_FACTOR || newScaleFactor < Constant.MIN_SCALE_FACTOR)
			{
				return true;
			}
			mScaleFactor = newScaleFactor;

			float centralWorldX = getWorldXFromTouchX(detector.getFocusX());
			float centralWorldY = getWorldYFromTouchY(detector.getFocusY());

			// The renderer receives this step's factor, not the running total, because its
			// transform already holds the earlier steps.
			mRenderer.scaleTransformM(detector.getScaleFactor(), centralWorldX, centralWorldY);
			onScaleFactorChange(mScaleFactor);

			requestRender();
			return true;
		}
	}

	double getObjectLengthFromTouchPixelSelectDashLength(){
		return getObjectValFromTouchPx(touchPixelSelectDashLength);
	}

	double getObjectRadiusFromTouchPxRadius(){
		return getObjectValFromTouchPx(touchPixelRadius);
	}

	double getObjectValFromTouchPx(double pixel){
		// Example: viewport height 1000, half size 100 and 50 px give 10 world units, which is 20
		// object units at zoom 0.5.
		return getWorldValFromTouchPx(pixel) / mScaleFactor; // (default scale = 0.5f)
	}

	private double getWorldValFromTouchPx(double pixel){
		return pixel *  mRenderer.getObjectHalfSize() * 2 / mRenderer.viewportHeight;
	}

	float getWorldXFromTouchX(float touchX){
		// Distances from the centre are divided by the height on both axes so world units stay
		// square, and viewportWidth / 2 is integer division. Example: width 600, height 1000, half
		// size 100 and touchX 400 give 200 * 100 / 1000 = 20.
		return mRenderer.getObjectHalfSize() * 2 * (touchX - mRenderer.viewportWidth / 2) / mRenderer.viewportHeight;
	}

	float getWorldYFromTouchY(float touchY){
		return mRenderer.getObjectHalfSize() * 2 * (touchY - mRenderer.viewportHeight / 2) / mRenderer.viewportHeight;
	}
}
