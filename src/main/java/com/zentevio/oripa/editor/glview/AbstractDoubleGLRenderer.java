/*
 * Draws two independently transformable scenes, side by side in landscape or stacked otherwise,
 * with a divider line between them. onSurfaceChanged records the surface size and builds one
 * shared projection-view matrix. On each frame, onDrawFrame multiplies that matrix by a per-panel
 * transform, and draw switches the GL viewport to each half before calling the subclass's panel
 * drawing. The surface view edits the per-panel transforms through the scale, rotate and translate
 * methods and maps touches back through the object-point methods, using viewportWidth,
 * viewportHeight and objectHalfSize.
 */
package com.zentevio.oripa.editor.glview;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zentevio.oripa.glshape.GLLineOneColor;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.PointDouble;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView renderer to show a pair of objects on the left-lower panel and the right-upper panel.
 */
abstract class AbstractDoubleGLRenderer implements GLSurfaceView.Renderer {
    /**
     * These are the panel ids passed in by the surface view; the transform methods ignore any
     * other value, and the object-point methods return null for it.
     */
    static final int LEFT_BOTTOM_VIEWPORT = 0;
    static final int RIGHT_TOP_VIEWPORT = 1;

    // mMVPMatrix is an abbreviation for "Model View Projection Matrix"
    private final float[] mMVPMatrix = new float[16];
    private final float[] mProjectionMatrix = new float[16];
    private final float[] mViewMatrix = new float[16];

    /**
     * Per-panel transforms are column-major 4x4 matrices that start as identity; they hold each
     * panel's accumulated pan, zoom and rotation and are applied before the shared matrix.
     */
    private final float[] mTransformMatrixLeftBottom
            = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] mMVPTransformMatrixLeftBottom = new float[16];

    private final float[] mTransformMatrixRightTop
            = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] mMVPTransformMatrixRightTop = new float[16];

    private final GLLineOneColor viewportDivider;
    int viewportWidth;
    int viewportHeight;
    private float objectHalfSize = .5f;


    AbstractDoubleGLRenderer() {
        viewportDivider = new GLLineOneColor();
        viewportDivider.setLineWidth(Constant.LINE_WIDTH_SCREEN_DIVIDER);
        viewportDivider.setColor(Color.COLOR_GRID);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        // This runs on the GL thread once the surface and its context exist, which any GL setup
        // inside initialize depends on.
        viewportDivider.initialize();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Shared matrix times panel transform, so a vertex is first moved by the panel's own pan,
        // zoom and rotation and then projected.
        Matrix.multiplyMM(mMVPTransformMatrixLeftBottom, 0, mMVPMatrix, 0, mTransformMatrixLeftBottom, 0);
        Matrix.multiplyMM(mMVPTransformMatrixRightTop, 0, mMVPMatrix, 0, mTransformMatrixRightTop, 0);

        draw(mMVPTransformMatrixLeftBottom, mMVPTransformMatrixRightTop);
    }

    void scaleTransformM(float deltaScale, float pivotX, float pivotY, int viewport) {
        switch (viewport) {
            case LEFT_BOTTOM_VIEWPORT:
                GLUtil.scaleTransformM(mTransformMatrixLeftBottom, deltaScale, pivotX, pivotY);
                break;
            case RIGHT_TOP_VIEWPORT:
                GLUtil.scaleTransformM(mTransformMatrixRightTop, deltaScale, pivotX, pivotY);
                break;
        }
    }

    void rotateTranslateTransformM(float deltaAngle, float pivotX, float pivotY, float deltaTransX, float deltaTransY, int viewport) {
        switch (viewport) {
            case LEFT_BOTTOM_VIEWPORT:
                GLUtil.rotateTranslateTransformM(mTransformMatrixLeftBottom, deltaAngle, pivotX, pivotY, deltaTransX, deltaTransY);
                break;
            case RIGHT_TOP_VIEWPORT:
                GLUtil.rotateTranslateTransformM(mTransformMatrixRightTop, deltaAngle, pivotX, pivotY, deltaTransX, deltaTransY);
                break;
        }
    }

    void translateTransformM(float deltaTransX, float deltaTransY, int viewport) {
        switch (viewport) {
            case LEFT_BOTTOM_VIEWPORT:
                GLUtil.translateTransformM(mTransformMatrixLeftBottom, deltaTransX, deltaTransY);
                break;
            case RIGHT_TOP_VIEWPORT:
                GLUtil.translateTransformM(mTransformMatrixRightTop, deltaTransX, deltaTransY);
                break;
        }
    }

    PointF getObjectPointFromWorldPointFloat(float x, float y, int viewport) {
        switch (viewport) {
            case LEFT_BOTTOM_VIEWPORT:
                return GLUtil.getObjectPointFromWorldPointFloat(mTransformMatrixLeftBottom, x, y);
            case RIGHT_TOP_VIEWPORT:
                return GLUtil.getObjectPointFromWorldPointFloat(mTransformMatrixRightTop, x, y);
        }
        return null;
    }

    PointDouble getObjectPointFromWorldPointDouble(float x, float y, int viewport) {
        switch (viewport) {
            case LEFT_BOTTOM_VIEWPORT:
                return GLUtil.getObjectPointFromWorldPointDouble(mTransformMatrixLeftBottom, x, y);
            case RIGHT_TOP_VIEWPORT:
                return GLUtil.getObjectPointFromWorldPointDouble(mTransformMatrixRightTop, x, y);
        }
        return null;
    }

    abstract void drawLeftBottomPanel(float[] mvpMatrix);

    abstract void drawRightTopPanel(float[] mvpMatrix);

    private void draw(float[] matrixLeftBottom, float[] matrixRightTop) {
        // Landscape splits the width in two, while portrait and square surfaces split the height.
        // GL viewport y starts at the bottom, so in portrait the left-bottom panel takes the lower
        // half, matching getViewport in the surface view.
        if (viewportWidth > viewportHeight) {
            // draw the left lower panel
            GLES20.glViewport(0, 0, viewportWidth / 2, viewportHeight);
            drawLeftBottomPanel(matrixLeftBottom);

            // draw the right upper panel
            GLES20.glViewport(viewportWidth / 2, 0, viewportWidth / 2, viewportHeight);
            drawRightTopPanel(matrixRightTop);
        } else {
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight / 2);
            drawLeftBottomPanel(matrixLeftBottom);
            GLES20.glViewport(0, viewportHeight / 2, viewportWidth, viewportHeight / 2);
            drawRightTopPanel(matrixRightTop);
        }

        // Restoring the full viewport lets the divider, drawn with the untransformed shared
        // matrix, span the whole surface and stay fixed while the panels pan or zoom.
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        viewportDivider.draw(mMVPMatrix); // draw dividing line
    }

    float getObjectHalfSize() {
        return objectHalfSize;
    }

    /**
     * The projection and camera read this value only in onSurfaceChanged, so a new size reaches
     * them on the next surface change, while touch conversion in the surface view uses it at once.
     */
    void setObjectHalfSize(float objectHalfSize) {
        this.objectHalfSize = objectHalfSize;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewportWidth = width;
        viewportHeight = height;

        // ratio is used to avoid distortion
        float unscaledLength = 1.0f;
        if (width > height) {
            // This is the aspect of one panel: for a 1600x900 surface each half is 800x900, giving
            // about 0.889.
            float ratio = (float) ((double) width / 2.0 / height);
            // The endpoints lie far outside the visible range, so the line x = 0 crosses the whole
            // surface at its centre.
            viewportDivider.replaceRenderData(new float[]{0, -height, 0, height});
            // magic number set:{-ratio, ratio, 1, -1, 3, objectHalfSize*7.0f}
            Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, unscaledLength, -unscaledLength,
                    3.0f, objectHalfSize * 7.0f);
        } else {
            // Portrait panels are full width by half height: 900x1600 gives 900 / 800 = 1.125.
            float ratio = (float) ((double) width / ((double) height / 2.0));
            viewportDivider.replaceRenderData(new float[]{-width, 0, width, 0});
            // magic number set:{-ratio, ratio, 1, -1, 3, objectHalfSize*7.0f}
            Matrix.frustumM(mProjectionMatrix, 0, -ratio, ratio, unscaledLength, -unscaledLength,
                    3.0f, objectHalfSize * 7.0f);
        }

        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0,
                0, 0, objectHalfSize *3.0f,
                0, 0, 0,
                0, 1.0f, 0);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
    }
}
