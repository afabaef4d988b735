/*
 * Sets up an OpenGL ES 2.0 surface that draws the crease pattern preview through
 * GLRendererPreviewCP, redrawing only on request instead of continuously.
 */
package com.zentevio.oripa.preview;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Surface view that uses GLRendererPreviewCP
 */
public class GLSurfaceViewPreviewCP extends GLSurfaceView {

    public GLSurfaceViewPreviewCP(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        // The renderer reads its bounds and buffers from PreviewDataFragment when constructed, so
        // render data must already be set there.
        GLRendererPreviewCP mRenderer = new GLRendererPreviewCP(context);
        setRenderer(mRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
