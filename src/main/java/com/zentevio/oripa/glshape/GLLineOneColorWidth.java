/*
 * Draws thick lines of one opaque color as indexed triangles whose vertices the vertex shader
 * pushes sideways. Callers hand over matching arrays of positions, per-vertex angles and triangle
 * indices. replaceRenderData checks their lengths and turns them into buffers, and
 * enableDrawHandles feeds those buffers plus the current width and color to the shaders. The half
 * width is a base value times a scale factor, so either one can change between draws without
 * rebuilding the geometry.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLLineOneColorWidth extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    /**
     * One signed short per vertex, holding its offset direction in tenths of a degree; the shader
     * reads it as aAngleDeg.
     */
    private ShortBuffer angleDegBuffer;
    private ShortBuffer drawOrderBuffer;
    /**
     * Number of indices, not triangles, passed to glDrawElements.
     */
    private int elementCount;

    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float baseLineHalfWidthPx = 1.0F;
    private float lineWidthScaleFactor = 1.0F;

    private int positionHandle;
    private int angleDegHandle;

    public GLLineOneColorWidth(float[] vertexPosition, short[] vertexAngleDeg, short[] drawOrder) {
        replaceRenderData(vertexPosition, vertexAngleDeg, drawOrder);
    }

    public GLLineOneColorWidth() {
        this(new float[0], new short[0], new short[0]);
    }

    private void initBuffers(float[] vertexPosition, short[] vertexAngleDeg, short[] drawOrder) {
        elementCount = drawOrder.length;
        vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
        angleDegBuffer = GLUtil.getShortBuffer(vertexAngleDeg);
        drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    public void replaceRenderData(GLDataLinesWidth renderData) {
        replaceRenderData(renderData.vertexPosition, renderData.vertexAngleDeg, renderData.drawOrder);
    }

    private void replaceRenderData(float[] vertexPosition, short[] vertexAngleDeg, short[] drawOrder) {
        // Two floats per vertex and three indices for every two vertices fits quads of four
        // vertices split into two triangles: 4 angles need 8 position floats and 6 indices. Empty
        // arrays pass and draw nothing.
        if (vertexPosition.length != vertexAngleDeg.length * 2
                || drawOrder.length != vertexAngleDeg.length * 3 / 2)
            throw new IllegalArgumentException("invalid render data length");
        initBuffers(vertexPosition, vertexAngleDeg, drawOrder);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new short[0], new short[0]);
    }

    public void setColor(float[] uColor) {
        this.uColor = uColor;
    }

    public void setBaseLineHalfWidthPx(float baseLineHalfWidthPx) {
        this.baseLineHalfWidthPx = baseLineHalfWidthPx;
    }

    public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
        this.lineWidthScaleFactor = lineWidthScaleFactor;
    }

    /**
     * With the defaults of 1.0 and 1.0 this is 1.0; a scale factor of 2.5 widens every vertex
     * offset to 2.5 without touching the buffers.
     */
    private float getLineHalfWidth() {
        return baseLineHalfWidthPx * lineWidthScaleFactor;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);
        // Width and color are read at each draw, so setter calls take effect on the next frame.
        setShaderUniformFloat("uLineHalfWidth", getLineHalfWidth());
        setShaderUniformFloatVec3("uColor", uColor);

        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
        angleDegHandle = bindSignedShortAttribute("aAngleDeg", 1, angleDegBuffer);
    }

    @Override
    void callDraw() {
        // Indices are read as unsigned 16-bit values, so one shape can address at most 65536
        // vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(angleDegHandle);
    }

    @Override
    String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform lowp vec3 uColor;" +
                "void main() {" +
                "  gl_FragColor = vec4(uColor, 1.0);" +
                "}";
    }

    /**
     * The offset is added before the MVP transform, so it is in the same units as aPosition; an
     * angle of 900 gives radians(90) and moves the vertex by (0, uLineHalfWidth).
     */
    @Override
    String getVertexShaderCode() {
        // each vertex is offset by the half line width in the direction of its angle (stored in tenths of a degree)
        return "uniform mat4 uMVPMatrix;" +
                "uniform float uLineHalfWidth;" +
                "attribute vec4 aPosition;" +
                "attribute float aAngleDeg;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vec4(" +
                "    aPosition.x + uLineHalfWidth * cos(radians(aAngleDeg/10.0)), " +
                "    aPosition.y + uLineHalfWidth * sin(radians(aAngleDeg/10.0)), " +
                "    aPosition.zw);" +
                "}";
    }
}
