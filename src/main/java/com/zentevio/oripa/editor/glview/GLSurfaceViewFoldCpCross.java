/*
 * Drives the cross line of the folded model from one-finger drags in the left-bottom viewport. The
 * first scroll event saves the touch point, angle and position; later events derive the new
 * position or angle from that snapshot rather than step by step, so int truncation does not build
 * up. A preference chooses between sliding and rotating. Lifting the finger, or any other touch,
 * ends the drag.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.zentevio.oripa.editor.FoldCpFragment;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.renderdata.GLDataFmCrossLine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.MinMaxDouble;
import com.zentevio.oripa.util.PointDouble;

/**
 * This is a two-viewport view. A one-finger drag on the left-bottom viewport slides or rotates the
 * folded model's cross line.
 */
public class GLSurfaceViewFoldCpCross extends AbstractDoubleGLSurfaceView {
    private final FoldedModel mFM;
    private final CrossLineManager crossLineManager;

    private final GLRendererFoldCpCross mRenderer;


    /**
     * Set by the first qualifying scroll event. The three fields below hold valid data only while
     * it is true.
     */
    private boolean oneFingerMoveActive = false;
    private int initialScrollAngleDeg;
    private int initialScrollPosition;
    private PointDouble initialScrollObjectPoint;

    public GLSurfaceViewFoldCpCross(Context context) {
        super(context);

        mRenderer = new GLRendererFoldCpCross(context);
        initializeRenderer(mRenderer);

        ProjectDataFragment dataFragment =
                ProjectDataFragment.findOrCreateRetainFragment(((AppCompatActivity) getContext()).getSupportFragmentManager());
        mFM = dataFragment.getFM();
        crossLineManager = dataFragment.getCrossLineManager();

        MinMaxDouble minMax = dataFragment.getCP().minMaxCheck;

        // The right-top viewport is centred on the pattern bounds and scaled to the folded model's
        // half size.
        float scale = (float) (mFM.foldedModelHalfSize / minMax.getMaxHalfSize());
        mRenderer.translateTransformM((float) (-minMax.getCenterX() * mScaleFactorRightTop),
                (float) (-minMax.getCenterY() * mScaleFactorRightTop), AbstractDoubleGLRenderer.RIGHT_TOP_VIEWPORT);
        mRenderer.scaleTransformM(scale, 0, 0, AbstractDoubleGLRenderer.RIGHT_TOP_VIEWPORT);
        // The inherited right-top scale factor is kept in step with the scale just applied, so
        // later conversions from touch to object use the new zoom.
        mScaleFactorRightTop *= scale;
        requestRender();
    }

    public void setCrossLinePosition(GLDataFmCrossLine renderData) {
        mRenderer.setCrossLineFM(renderData.fmPosition);
        mRenderer.setCrossLineCP(renderData.cpPosition);
    }

    public void setWireframeMode(boolean wireframeMode) {
        mRenderer.setWireframeMode(wireframeMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super must run so the gesture detector still gets every event.
        super.onTouchEvent(e);

        // Lifting the finger ends the drag; true is always returned so later events keep arriving.
        if ((e.getAction() == MotionEvent.ACTION_UP) && oneFingerMoveActive) {
            cancelOneFingerMove();
            requestRender();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);

        float touchX = e2.getX();
        float touchY = e2.getY();
        int viewport = getViewport(touchX, touchY);

        if (e2.getPointerCount() == 1 && viewport == AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT) {
            PointF po = mRenderer.getObjectPointFromWorldPointFloat(getWorldXFromTouchX(touchX),
                    getWorldYFromTouchY(touchY), AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT);

            // Object-space origin, used only as the pivot for rotation.
            if (oneFingerMoveActive) {
                PointDouble firstTouchedPos = new PointDouble(0d, 0d);
                PointDouble currentPointPos = new PointDouble(po.x, po.y);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The setting is read on each event and defaults to sliding.
                if (settings.getBoolean(FoldCpFragment.PREF_KEY_CROSS_ONE_FINGER_MOVE, true)) {
                    // The distance is the drag offset length times the cosine of the offset's
                    // angle minus the line's normal angle (angle + 90°). For example, an offset of
                    // 10 along the normal gives +10.
                    double dist = new PointDouble(
                            currentPointPos.x - initialScrollObjectPoint.x,
                            currentPointPos.y - initialScrollObjectPoint.y
                    ).length() * Math.cos(GeomUtil.getAngleRadians(initialScrollObjectPoint, currentPointPos) - Math.toRadians(initialScrollAngleDeg + 90));

                    final int minPos = mFM.crossLine.getPositionMinMagnitude();
                    final int maxPos = mFM.crossLine.getPositionMaxMagnitude();
                    // The cast truncates toward zero: 7.9 becomes 7 and −7.9 becomes −7. The
                    // result then goes through constrain with the line's min and max position
                    // magnitudes.
                    int newPos = initialScrollPosition + (int) dist;
                    newPos = GeomUtil.constrain(newPos, minPos, maxPos);

                    crossLineManager.updateCrossLineRenderData(mFM, initialScrollAngleDeg, newPos);
                    setCrossLinePosition(crossLineManager.getCrossLineRenderData());
                } else {
                    // The rotation is the change in angle of the touch around the object origin.
                    // For example, if the start point lies at 30° and the current point at 75°,
                    // 45° is added to the saved angle.
                    double angleDiff = GeomUtil.getAngleRadians(firstTouchedPos, currentPointPos)
                            - GeomUtil.getAngleRadians(firstTouchedPos, initialScrollObjectPoint);
                    int newAngleDeg = GeomUtil.clamp(initialScrollAngleDeg + (int) Math.toDegrees(angleDiff), mFM.crossLine.getAngleDegMaxMagnitude());
                    crossLineManager.updateCrossLineRenderData(mFM, newAngleDeg, initialScrollPosition);
                    setCrossLinePosition(crossLineManager.getCrossLineRenderData());
                }

                showTouchCircle(po.x, po.y, viewport);
            }
            // first one finger touch, save initial data
            else {
                // The first event only takes the snapshot and highlights the line; movement starts
                // with the next event.
                oneFingerMoveActive = true;
                initialScrollObjectPoint = new PointDouble(po.x, po.y);
                initialScrollAngleDeg = crossLineManager.getCurrentCrossLineAngleDeg();
                initialScrollPosition = crossLineManager.getCurrentCrossLinePosition();
                mRenderer.showCrossLineActive(true);
            }

            requestRender();
        }
        // Any touch other than one finger on the left viewport cancels the move
        else if (oneFingerMoveActive) {
            cancelOneFingerMove();
            requestRender();
        }
        return true;
    }

    private void showTouchCircle(float objectX, float objectY, int viewport) {
        // The touch radius in pixels is converted to object units for the given viewport.
        float radius = (float) getObjectRadiusFromTouchPxRadius(viewport);
        if (viewport == AbstractDoubleGLRenderer.LEFT_BOTTOM_VIEWPORT) {
            mRenderer.showTouchCircleFm(objectX, objectY, radius);
        } else {
            mRenderer.showTouchCircleCp(objectX, objectY, radius);
        }
    }

    private void cancelOneFingerMove() {
        // The start point is dropped, so the next drag must take a fresh snapshot.
        initialScrollObjectPoint = null;
        oneFingerMoveActive = false;
        mRenderer.showCrossLineActive(false);
        mRenderer.hideTouchCircle();
    }
}
