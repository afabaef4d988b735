/*
 * Draws a set of points of one color and alpha as GL_POINTS, with their size set in the vertex
 * shader through gl_PointSize. replaceRenderData turns a flat array of positions into the buffer
 * and derives how many points to draw. enableDrawHandles passes size, color and alpha as uniforms
 * and binds the position attribute, and disableDrawHandles later turns that attribute off through
 * the stored handle.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;

public class GLPoint extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    private int elementCount;

    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float uColorAlpha = 1.0f;
    private float uPointSize = Constant.POINT_SIZE_DEFAULT;

    private int positionHandle;

    public GLPoint(float[] vertexPosition) {
        replaceRenderData(vertexPosition);
    }

    public GLPoint() {
        this(new float[0]);
    }

    private void initBuffers(float[] vertexPosition) {
        // Integer division drops a trailing incomplete vertex; an empty array gives zero points,
        // so glDrawArrays draws nothing.
        elementCount = vertexPosition.length / getVertexPositionSizeElements();
        vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
    }

    public void replaceRenderData(float[] vertexPosition) {
        initBuffers(vertexPosition);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0]);
    }

    public void setColor(float[] uColor) {
        this.uColor = uColor;
    }

    public void setColorAlpha(float uColorAlpha) {
        // Validation comes first, so the field changes only once the check has returned.
        checkColorAlphaValid(uColorAlpha);
        this.uColorAlpha = uColorAlpha;
    }

    public void setPointSize(float uPointSize) {
        // Passed straight to gl_PointSize at the next draw; the GL implementation may clamp it to
        // its supported point size range.
        this.uPointSize = uPointSize;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);
        setShaderUniformFloat("uPointSize", uPointSize);
        setShaderUniformFloatVec3("uColor", uColor);
        setShaderUniformFloat("uColorAlpha", uColorAlpha);

        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
    }

    @Override
    void callDraw() {
        // One point per vertex from the start of the buffer, with no index list.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, elementCount);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    @Override
    String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform lowp vec3 uColor;" +
                "uniform lowp float uColorAlpha;" +
                "void main() {" +
                "  gl_FragColor = vec4(uColor, uColorAlpha);" +
                "}";
    }

    @Override
    String getVertexShaderCode() {
        return "uniform mat4 uMVPMatrix;" +
                "uniform float uPointSize;" +
                "attribute vec4 aPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "  gl_PointSize = uPointSize;" +
                "}";
    }
}
