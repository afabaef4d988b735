package com.zentevio.oripa.preview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.glview.AbstractGLRenderer;
import com.zentevio.oripa.glshape.GLLineCpMVFB;
import com.zentevio.oripa.util.MinMaxFloat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that renders the crease pattern preview.
 */
public class GLRendererPreviewCP extends AbstractGLRenderer {
    private final GLLineCpMVFB glLineMVFB;

    private final float centerX;
    private final float centerY;
    private final float halfSizeX;
    private final float halfSizeY;

    /**
     * Constructor, initializes objects
     * @param context context of the View
     */
    GLRendererPreviewCP(Context context) {
        super();

        // The context must be an AppCompatActivity. The activity stores render data in this
        // fragment before it builds the view, so minMax is already set here.
        PreviewDataFragment fragment = PreviewDataFragment.findOrCreateRetainFragment(
                ((AppCompatActivity) context).getSupportFragmentManager());
        MinMaxFloat minMax = fragment.getMinMax();

        centerX = minMax.getCenterX();
        centerY = minMax.getCenterY();
        halfSizeX = minMax.getHalfSizeX();
        // The half height is kept at 1 or more. This stops the aspect division in onSurfaceChanged
        // from dividing by zero for a flat pattern. For example, 0.0 or 0.2 becomes 1.0.
        halfSizeY = Math.max(minMax.getHalfSizeY(), 1.0f);

        setObjectHalfSize(halfSizeY);

        glLineMVFB = new GLLineCpMVFB(fragment.getVertexPositionCount(),
                fragment.getVertexPositionBuffer(), fragment.getLineTypeBuffer());
    }

    /**
     * Initializes this object, called at the start of drawing
     *
     * @param unused gl object
     * @param config config from the view
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);
        glLineMVFB.initialize();
    }


    @Override
    protected void draw(float[] mvpMatrix) {
        glLineMVFB.draw(mvpMatrix);
    }

    /**
     * Changes the surface size of the renderer
     *
     * @param unused gl object
     * @param width width of the surface
     * @param height height of the surface
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);

        float scaling;

        float screenAspect = ((float) width) / height;
        // Example: a 1080x1920 screen gives aspect 0.5625. An object with half sizes 2 and 1 gives
        // aspect 2, so scaling = 0.95 * 0.5625 / 2 ≈ 0.267.
        float objectAspect = halfSizeX / halfSizeY;
        if (objectAspect > screenAspect) {
            // width of the object is larger than width of the screen
            scaling = 0.95f * (screenAspect / objectAspect);
        } else {
            // height of the object is larger then height of the screen (or is equal to it)
            scaling = 0.95f;
        }

        // The transform is rebuilt from identity on every size change, so repeated calls never
        // stack. The pattern centre is moved to the origin, then scaled.
        identityTransformM();
        translateTransformM(-centerX, -centerY);
        scaleTransformM(scaling, 0, 0);
    }
}
