/*
 * Draws the outline of an axis-aligned rectangle as a dashed line strip in one color. Along with
 * each corner it passes the distance travelled around the perimeter, which the fragment shader
 * receives interpolated and turns into alternating opaque and zero-alpha runs of uDashLen. The
 * buffers are built once in the constructor and later overwritten in place by replaceRenderData,
 * which fits because every rectangle has the same five-vertex layout.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class GLRectangleDashed extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    private FloatBuffer lineDistBuffer;
    private int elementCount;

    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float uDashLen = 20.0F;
    private float uLineWidth = 3.0F;

    private int positionHandle;
    private int lineDistHandle;

    /**
     * The first corner is repeated at the end so that a GL_LINE_STRIP of five vertices closes the
     * loop.
     */
    private float[] generateSquareVertexPosition(float x1, float y1, float x2, float y2) {
        return new float[]{
                x1, y1,
                x2, y1,
                x2, y2,
                x1, y2,
                x1, y1
        };
    }

    /**
     * Cumulative perimeter length at each of the five vertices, in the corner order above: for a
     * width of 30 and a height of 10 the values are 0, 30, 40, 70, 80.
     */
    private float[] generateLineDist(float dist1, float dist2) {
        float[] lineDist = new float[5];
        lineDist[0] = 0.0F;
        lineDist[1] = lineDist[0] + dist1;
        lineDist[2] = lineDist[1] + dist2;
        lineDist[3] = lineDist[2] + dist1;
        lineDist[4] = lineDist[3] + dist2;
        return lineDist;
    }

    private void initBuffers(float[] vertexPosition, float[] lineDist) {
        elementCount = vertexPosition.length / getVertexPositionSizeElements();
        vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
        lineDistBuffer = GLUtil.getFloatBuffer(lineDist);
    }

    public GLRectangleDashed(float x1, float y1, float x2, float y2) {
        // Absolute differences keep the distances rising however the two corners are ordered.
        initBuffers(generateSquareVertexPosition(x1, y1, x2, y2), generateLineDist(Math.abs(x1 - x2), Math.abs(y1 - y2)));
    }

    public GLRectangleDashed() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void replaceRenderData(float x1, float y1, float x2, float y2) {
        // put fills the buffer from its current position, so resetting the position to 0 afterward
        // is needed both for the next put to fit and for GL to read the data from the first
        // vertex.
        vertexPositionBuffer.put(generateSquareVertexPosition(x1, y1, x2, y2));
        ((Buffer) vertexPositionBuffer).position(0);
        lineDistBuffer.put(generateLineDist(Math.abs(x1 - x2), Math.abs(y1 - y2)));
        ((Buffer) lineDistBuffer).position(0);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void setDashLength(float uDashLen) {
        this.uDashLen = uDashLen;
    }

    public void setLineWidth(float uLineWidth) {
        this.uLineWidth = uLineWidth;
    }

    public void setColor(float[] uColor) {
        this.uColor = uColor;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);

        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
        lineDistHandle = bindFloatAttribute("aLineDist", 1, lineDistBuffer);
        setShaderUniformFloatVec3("uColor", uColor);
        setShaderUniformFloat("uDashLen", uDashLen);
        // glLineWidth changes GL state that disableDrawHandles does not restore, so the width
        // stays in effect for later line draws; implementations may clamp it to their supported
        // range.
        GLES20.glLineWidth(uLineWidth);
    }

    @Override
    void callDraw() {
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, elementCount);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(lineDistHandle);
    }

    /**
     * With uDashLen 20, a fragment at distance 25 gives mod 25 > 20 and alpha 0, while one at 45
     * gives 5 and alpha 1. Dashes start at the first corner and are measured in coordinate units
     * before the MVP transform.
     */
    @Override
    String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform lowp vec3 uColor;" +
                "uniform float uDashLen;" +
                "varying float vLineDist;" +
                "void main() {" +
                "  gl_FragColor = vec4(uColor, mod(vLineDist, 2.0 * uDashLen) > uDashLen ? 0.0 : 1.0);" +
                "}";
    }

    @Override
    String getVertexShaderCode() {
        return "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute float aLineDist;" +
                "varying float vLineDist;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "  vLineDist = aLineDist;" +
                "}";
    }
}
