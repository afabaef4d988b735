/*
 * Sets up the crease-pattern check view: it creates its renderer, moves the center of the
 * pattern's min/max bounds to the origin and scales by the pattern half size over the bounds'
 * largest half size. For example, half size 200 with a largest half size of 100 gives scale 2.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.model.creasepattern.CreasePattern;

public class GLSurfaceViewCheckCp extends AbstractGLSurfaceView {

    public GLSurfaceViewCheckCp(Context context) {
        super(context);

        GLRendererCheckCp mRenderer = new GLRendererCheckCp(context);
        initializeRenderer(mRenderer);

        ProjectDataFragment dataFragment =
                ProjectDataFragment.findOrCreateRetainFragment(((AppCompatActivity) getContext()).getSupportFragmentManager());
        CreasePattern mCP = dataFragment.getCP();

        float scale = (float) (mCP.creasePatternHalfSize / mCP.minMaxCheck.getMaxHalfSize());
        // The center is multiplied by mScaleFactor before the scale is applied.
        mRenderer.translateTransformM((float) (-mCP.minMaxCheck.getCenterX() * mScaleFactor),
                (float) (-mCP.minMaxCheck.getCenterY() * mScaleFactor));
        mRenderer.scaleTransformM(scale, 0, 0);
        requestRender();
    }
}
