/*
 * Draws line segments in one colour as GL_LINES picked by an index list, so a vertex shared by
 * several segments is stored once. Positions come either as a caller's FloatBuffer, kept as given,
 * or as a float array wrapped through GLUtil, and the length of the short index array sets how
 * many indices are drawn. enableDrawHandles loads the colour and alpha uniforms, binds positions
 * and sets the line width; callDraw then draws the indices and disableDrawHandles turns off the
 * position attribute.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLLineOneColorDrawOrder extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;
    private ShortBuffer drawOrderBuffer;

    /**
     * Count of indices, not vertices: indices {0,1,1,2} draw two segments joined at vertex 1 from
     * just three vertices.
     */
    private int elementCount;

    // Attribute handles to be enabled when drawing
    private int positionHandle;

    /**
     * setColor stores the caller's array itself in place of this default.
     */
    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float uColorAlpha = 1.0f;
    private float lineWidth = 3;

    public GLLineOneColorDrawOrder(FloatBuffer vertexPositionBuffer, short[] drawOrder) {
        replaceRenderData(vertexPositionBuffer, drawOrder);
    }

    public GLLineOneColorDrawOrder(float[] vertexPosition, short[] drawOrder) {
        replaceRenderData(vertexPosition, drawOrder);
    }

    public GLLineOneColorDrawOrder() {
        this(new float[0], new short[0]);
    }

    private void initBuffers(FloatBuffer vertexPosition, short[] drawOrder) {
        elementCount = drawOrder.length;

        // Kept as the caller's object, so writes to it after this call appear on the next draw.
        this.vertexPositionBuffer = vertexPosition;
        this.drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    private void initBuffers(float[] vertexPosition, short[] drawOrder) {
        initBuffers(GLUtil.getFloatBuffer(vertexPosition), drawOrder);
    }

    public void replaceRenderData(FloatBuffer vertexPositionBuffer, short[] drawOrder) {
        initBuffers(vertexPositionBuffer, drawOrder);
    }

    public void replaceRenderData(float[] vertexPositionBuffer, short[] drawOrder) {
        initBuffers(vertexPositionBuffer, drawOrder);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new short[0]);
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
        // Index values are read as unsigned, so a Java short array can address vertices up to
        // 65535; an empty index array, as after clearRenderData, draws nothing.
        GLES20.glDrawElements(GLES20.GL_LINES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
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
