/*
 * Shows the folded model's overlap view with touch rotation enabled. It passes zoom changes and
 * colour updates to its renderer, and turns fast horizontal flings into left or right swipes.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.view.MotionEvent;

import com.zentevio.oripa.util.DisplayUtil;

public class GLSurfaceViewFoldCpOverlap extends AbstractGLSurfaceView {

    private final GLRendererFoldCpOverlap mRenderer;
    private final float mMinSwipeDistance;
    private final float mMinSwipeVelocity;

    public GLSurfaceViewFoldCpOverlap(Context context) {
        super(context);

        mRenderer = new GLRendererFoldCpOverlap(context);
        initializeRenderer(mRenderer);
        enableTouchRotate();
        // The renderer gets the starting zoom here; later changes arrive through
        // onScaleFactorChange.
        mRenderer.setCurrentScaleFactor(mScaleFactor);

        // The thresholds are 50 dp of travel and 200 dp per second, converted to pixels. velocityX
        // from the gesture detector is in pixels per second.
        mMinSwipeDistance = DisplayUtil.getPixelFromDp(context.getApplicationContext(), 50);
        mMinSwipeVelocity = DisplayUtil.getPixelFromDp(context.getApplicationContext(), 200);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float xd = e2.getX() - e1.getX();
        float yd = e2.getY() - e1.getY();
        // A fling counts only if it is mostly horizontal, longer than the minimum distance and
        // faster than the minimum speed. Otherwise false is returned, so the event is not
        // consumed.
        if (Math.abs(xd) > Math.abs(yd) &&
                Math.abs(xd) > mMinSwipeDistance &&
                Math.abs(velocityX) > mMinSwipeVelocity) {
            if (xd > 0) {
                onSwipeRight();
            } else {
                onSwipeLeft();
            }
            return true;
        }

        return false;
    }

    private void onSwipeLeft() {
        //do nothing
    }

    private void onSwipeRight() {
        //do nothing
    }

    @Override
    void onScaleFactorChange(double scaleFactor) {
        mRenderer.setCurrentScaleFactor(scaleFactor);
        // The width scale is the object length of one touch pixel at the new zoom, so lines keep a
        // steady on-screen width.
        mRenderer.setLineWidthScaleFactor((float) getObjectValFromTouchPx(1));
    }

    public void updateColors(int colorFront, int colorBack, int colorOverlapped) {
        mRenderer.updateColors(colorFront, colorBack, colorOverlapped);
    }
}
