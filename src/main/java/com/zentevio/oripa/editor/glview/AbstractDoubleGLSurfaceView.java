/*
 * Turns touch gestures on a two-panel GL surface into edits of the renderer's per-panel
 * transforms. onTouchEvent feeds every event to both a gesture detector and a scale detector.
 * Two-finger scrolls pan (or pan and rotate when rotation is on), and pinches zoom the panel where
 * the gesture started, each followed by a render request. The view tracks each panel's cumulative
 * zoom so that subclasses can turn pixel distances and touch positions into world and object
 * units. initializeRenderer must run before any touch arrives, because every handler reads
 * mRenderer.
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

/**
 * A GLSurfaceView to show objects in left-bottom view and right-top view respectively.
 * This class handles simple scrolling and scaling using two fingers. Rotation by two
 * fingers are also implemented
 */
public abstract class AbstractDoubleGLSurfaceView extends GLSurfaceView implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener{

    private AbstractDoubleGLRenderer mRenderer;
    private final GestureDetectorCompat mDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * This is the cumulative zoom of each panel, starting at 0.5. initializeRenderer applies these
     * starting values so the renderer's matrices match them, and getObjectValFromTouchPx divides
     * by them.
     */
    private double mScaleFactorLeftBottom = 0.5;
    double mScaleFactorRightTop = 0.5;
    private boolean isTouchRotateEnabled = false;
    /**
     * Holds the finger-to-finger angle from the previous rotate step, in degrees; each scroll step
     * rotates only by the change since then.
     */
    private double prevRotateAngleDeg;
    private final double touchPixelRadius;

    /**
     * The renderer is not created here; it must be assigned afterwards
     * through {@link #initializeRenderer(AbstractDoubleGLRenderer)}.
     *
     * @param context
     */
    public AbstractDoubleGLSurfaceView(Context context) {
        super(context);
        // Requests an OpenGL ES 2.0 context, which must be set before setRenderer is called.
        setEGLContextClientVersion(2);
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        touchPixelRadius = DisplayUtil.getPixelFromDp(context.getApplicationContext(), Constant.SCREEN_TOUCH_RADIUS_DP);
    }

    void initializeRenderer(AbstractDoubleGLRenderer renderer) {
        mRenderer = renderer;
        setRenderer(mRenderer);

        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Scaling each identity matrix by its starting factor about the origin brings the renderer
        // in line with mScaleFactorLeftBottom and mScaleFactorRightTop.
        mRenderer.scaleTransformM((float) mScaleFactorLeftBottom, 0, 0,
                AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT);
        mRenderer.scaleTransformM((float) mScaleFactorRightTop, 0, 0,
                AbstractDoubleGLRenderer.RIGHT_TOP_VIEWPORT);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When a second finger lands, the current angle is recorded so the first rotate step
        // measures from here and does not jump by the full angle.
        if(isTouchRotateEnabled && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && ev.getPointerCount() == 2) {

            prevRotateAngleDeg = Math.toDegrees(GeomUtil.getAngleRadians(
                    ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1)));
        }

        // Both detectors see every event, so one two-finger gesture can pan and zoom at once;
        // returning true keeps the stream of moves coming.
        this.mDetector.onTouchEvent(ev);
        this.mScaleDetector.onTouchEvent(ev);

        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true here is what lets GestureDetector go on to report scrolls for this
        // gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent firstEvent,
                            MotionEvent currentEvent, float dX, float dY) {

        // The panel is chosen from where the gesture began, so dragging across the divider keeps
        // acting on the starting panel; one-finger scrolls do nothing.
        int startViewport = getViewport(firstEvent.getX(), firstEvent.getY());
        if (currentEvent.getPointerCount() == 2) {

            // GestureDetector reports the distance as previous minus current position, so the sign
            // is flipped to follow the fingers.
            float deltaX = (float) (-getWorldValFromTouchPx(dX));
            float deltaY = (float) (-getWorldValFromTouchPx(dY));

            if(!isTouchRotateEnabled)
            {
                mRenderer.translateTransformM(deltaX, deltaY, startViewport);
                requestRender();
                return true;
            }

            float x1 = currentEvent.getX(0);
            float y1 = currentEvent.getY(0);

            float x2 = currentEvent.getX(1);
            float y2 = currentEvent.getY(1);

            double rotateAngleRadians = GeomUtil.getAngleRadians(x1, y1, x2, y2);
            double rotateAngleDeg   = Math.toDegrees(rotateAngleRadians);
            // always calculate delta
            float deltaAngleDeg = (float)(rotateAngleDeg - prevRotateAngleDeg);

            // The center of rotation is the center of segment x1,x2
            float pivotX = ((x1 + x2) / 2f);
            float pivotY = ((y1 + y2) / 2f);

            float translateX = deltaX;
            float translateY = deltaY;

            // The pivot is the midpoint of the two fingers, converted to panel-centred world
            // coordinates before rotating.
            float pivotXWorld = getWorldXFromTouchX(pivotX);
            float pivotYWorld= getWorldYFromTouchY(pivotY);
            mRenderer.rotateTranslateTransformM(deltaAngleDeg, pivotXWorld, pivotYWorld,
                    translateX,  translateY, startViewport);

            prevRotateAngleDeg = rotateAngleDeg;
            requestRender();
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Check which viewport the touch position is on.
     *
     * @param x
     * @param y
     * @return The viewport id.
     */
    int getViewport(double x, double y) {
        // Landscape splits left from right at half the width. Otherwise touch y grows downward, so
        // a point above half the height is the top panel; for 900x1600, y = 400 gives
        // RIGHT_TOP_VIEWPORT.
        if (mRenderer.viewportWidth > mRenderer.viewportHeight) {
            if (x < mRenderer.viewportWidth / 2) {
                return AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT;
            } else {
                return AbstractDoubleGLRenderer.RIGHT_TOP_VIEWPORT;
            }
        } else {
            if (y < mRenderer.viewportHeight / 2) {
                return AbstractDoubleGLRenderer.RIGHT_TOP_VIEWPORT;
            } else {
                return AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT;
            }
        }
    }

    /**
     * Convert a length on the touch screen to a length in actual object. The result depends on
     * the viewport object is in and the current zoom ratio.
     *
     * @param vpId         The viewport id.
     * @param pixelVal
     * @return length in the actual object
     */
    double getObjectValFromTouchPx(int vpId, double pixelVal) {
        if (vpId == AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT) {
            // Dividing the world length by the panel's zoom gives the object length: at zoom 0.5,
            // 0.1 world units is 0.2 in the object.
            return getWorldValFromTouchPx(pixelVal) / mScaleFactorLeftBottom;
        } else {
            return getWorldValFromTouchPx(pixelVal) / mScaleFactorRightTop;
        }
    }

    /**
     * Convert a length on the touch screen to a length in world object.
     * The result depends on the viewport, dimension
     *
     * @param px       a value in pixel
     * @return a value in world object
     */
    private double getWorldValFromTouchPx(double px) {
        // This assumes 2 * objectHalfSize world units per panel height. In landscape a panel is
        // full height, so with half size 0.5 and height 900, 90 px gives 0.1. In portrait a panel
        // is half as tall, hence the doubling: 80 px on a height of 1600 also gives 0.1.
        double pxVal = 2 * px * mRenderer.getObjectHalfSize()
                / mRenderer.viewportHeight;
        if (mRenderer.viewportWidth > mRenderer.viewportHeight) {
            return pxVal;
        } else {
            return 2 * pxVal;
        }
    }

    double getObjectRadiusFromTouchPxRadius(int vpId) {
        return getObjectValFromTouchPx(vpId, touchPixelRadius);
    }

    float getWorldXFromTouchX(float touchX) {
        if (mRenderer.viewportWidth > mRenderer.viewportHeight) {
            if (touchX < mRenderer.viewportWidth / 2) {
                // Measures from each panel's centre: for 1600x900 and half size 0.5, touchX 400
                // gives 0 and touchX 1300 gives (1300 - 1200) / 900 ≈ 0.111. viewportWidth / 4 and
                // viewportWidth * 3 / 4 use integer arithmetic.
                return 2 * mRenderer.getObjectHalfSize() * (touchX - mRenderer.viewportWidth / 4)
                        / mRenderer.viewportHeight;
            } else {
                return 2 * mRenderer.getObjectHalfSize()
                        * (touchX - mRenderer.viewportWidth * 3 / 4)
                        / mRenderer.viewportHeight;
            }
        } else {
            return 2 * mRenderer.getObjectHalfSize()
                    * (touchX - mRenderer.viewportWidth / 2)
                    / (mRenderer.viewportHeight / 2);
        }
    }

    float getWorldYFromTouchY(float touchY) {
        if (mRenderer.viewportWidth > mRenderer.viewportHeight) {
            // Measures from the vertical centre; touchY / viewportHeight is float division because
            // touchY is a float.
            return 2 * mRenderer.getObjectHalfSize() * ((touchY / mRenderer.viewportHeight) - .5f);
        } else {
            if (touchY < mRenderer.viewportHeight / 2) {
                // Each portrait panel is half the height, so for a height of 1600, touchY 400 (top
                // centre) and touchY 1200 (bottom centre) both give 0.
                return 2 * mRenderer.getObjectHalfSize() * (2 * touchY / mRenderer.viewportHeight - .5f);
            } else {
                return 2 * mRenderer.getObjectHalfSize() * (2 * touchY / mRenderer.viewportHeight - 1.5f);
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int startViewport = getViewport(detector.getFocusX(), detector.getFocusY());
            double currentScaleFactor;
            if (startViewport == AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT) {
                // The tentative zoom is the panel's total so far times this step's span ratio.
                currentScaleFactor = mScaleFactorLeftBottom * detector.getScaleFactor();
            } else {
                currentScaleFactor = mScaleFactorRightTop * detector.getScaleFactor();
            }
            // A step that would leave the allowed range is dropped whole, neither stored nor
            // applied; returning true makes the detector measure the next step from the current
            // span.
            if (currentScaleFactor > Constant.MAX_SCALE_FACTOR || currentScaleFactor < Constant.MIN_SCALE_FACTOR) {
                return true;
            }

            if (startViewport == AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT){
                mScaleFactorLeftBottom = currentScaleFactor;
            } else {
                mScaleFactorRightTop = currentScaleFactor;
            }
            float focusXWorld = getWorldXFromTouchX(detector.getFocusX());
            float focusYWorld = getWorldYFromTouchY(detector.getFocusY());
            // The matrix gets only this step's factor, applied around the focus point in world
            // coordinates, so the applied steps multiply up to the stored total.
            mRenderer.scaleTransformM(detector.getScaleFactor(), focusXWorld, focusYWorld,
                    startViewport);
            requestRender();

            return true;
        }
    }

}
