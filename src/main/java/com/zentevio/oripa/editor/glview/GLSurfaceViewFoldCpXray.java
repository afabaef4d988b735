/*
 * Shows the folded model in X-ray style with touch rotation enabled, and passes the wireframe
 * switch straight to its renderer.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;

public class GLSurfaceViewFoldCpXray extends AbstractGLSurfaceView {

    private final GLRendererFoldCpXray mRenderer;

    public GLSurfaceViewFoldCpXray(Context context) {
        super(context);

        mRenderer = new GLRendererFoldCpXray(context);
        initializeRenderer(mRenderer);
        enableTouchRotate();
    }

    public void setWireframeMode(boolean wireframeMode) {
        mRenderer.setWireframeMode(wireframeMode);
    }

}
