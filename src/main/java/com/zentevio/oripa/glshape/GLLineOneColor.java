/*
 * Draws plain line segments in one colour as GL_LINES from consecutive vertex pairs.
 * replaceRenderData turns a float array into the position buffer and vertex count, and the setters
 * hold colour, alpha and width. enableDrawHandles passes these to the shader and to GL before
 * callDraw draws, and disableDrawHandles turns off the position attribute that enableDrawHandles
 * bound.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;

public class GLLineOneColor extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;

    private int elementCount;

    // Attribute handles to be enabled when drawing
    private int positionHandle;

    /**
     * RGB components from 0 to 1; setColor replaces this with the caller's own array, so later
     * edits to that array change the drawn colour.
     */
    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float uColorAlpha = 1.0f;
    private float lineWidth = 3;

    public GLLineOneColor(float[] vertexPosition) {
        replaceRenderData(vertexPosition);
    }

    public GLLineOneColor() {
        this(new float[0]);
    }

    private void initBuffers(float[] vertexPosition) {
        // Vertex count by integer division: if getVertexPositionSizeElements returns 3, 9 floats
        // give 3 vertices, so only one segment is drawn and the last vertex is left unused.
        elementCount = vertexPosition.length / getVertexPositionSizeElements();

        this.vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
    }

    public void replaceRenderData(float[] vertexPositionBuffer) {
        initBuffers(vertexPositionBuffer);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0]);
    }

    public void setColor(float[] color) {
        uColor = color;
    }

    public void setColorAlpha(float alpha) {
        checkColorAlphaValid(alpha);
        uColorAlpha = alpha;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);

        // Set uniform
        setShaderUniformFloatVec3("uColor", uColor);
        setShaderUniformFloat("uColorAlpha", uColorAlpha);

        // Bind attributes, get handles to enable them when drawing
        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);

        // Enable line width
        GLES20.glLineWidth(lineWidth);
    }

    @Override
    void callDraw() {
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, elementCount);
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
        return  "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +

                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "}";
    }
}
