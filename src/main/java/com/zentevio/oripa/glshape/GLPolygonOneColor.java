/*
 * Fills indexed triangles with one color and one alpha. Geometry arrives either as a float array,
 * which is turned into a buffer, or as a ready FloatBuffer that is kept as given; the index array
 * always becomes a new ShortBuffer. enableDrawHandles sets the color uniforms and binds the
 * positions, and callDraw draws elementCount indices as triangles. disableDrawHandles then turns
 * off the position array through the handle kept from the bind.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLPolygonOneColor extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    private ShortBuffer drawOrderBuffer;
    private int elementCount;

    private float[] uColor = {1.0f, 0.713f, 0.234f};
    private float uColorAlpha = 1.0f;

    private int positionHandle;

    public GLPolygonOneColor(FloatBuffer vertexPosition, short[] drawOrder) {
        replaceRenderData(vertexPosition, drawOrder);
    }

    public GLPolygonOneColor(float[] vertexPosition, short[] drawOrder) {
        replaceRenderData(vertexPosition, drawOrder);
    }

    public GLPolygonOneColor() {
        this(new float[0], new short[0]);
    }

    /**
     * Stores the caller's buffer object itself, so later writes to it by the caller show up in the
     * next draw.
     */
    private void initBuffers(FloatBuffer vertexPositionBuffer, short[] drawOrder) {
        // Every three indices form one triangle; a drawOrder of length 6 draws two triangles.
        elementCount = drawOrder.length;
        this.vertexPositionBuffer = vertexPositionBuffer;
        drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    private void initBuffers(float[] vertexPosition, short[] drawOrder) {
        initBuffers(GLUtil.getFloatBuffer(vertexPosition), drawOrder);
    }

    public void replaceRenderData(FloatBuffer vertexPosition, short[] drawOrder) {
        initBuffers(vertexPosition, drawOrder);
    }

    public void replaceRenderData(float[] vertexPosition, short[] drawOrder) {
        initBuffers(vertexPosition, drawOrder);
    }

    @Override
    public void clearRenderData() {
        // Empty arrays give elementCount 0, so later draws issue a zero-count glDrawElements.
        replaceRenderData(new float[0], new short[0]);
    }

    public void setColor(float[] uColor) {
        this.uColor = uColor;
    }

    public void setColorAlpha(float uColorAlpha) {
        checkColorAlphaValid(uColorAlpha);
        this.uColorAlpha = uColorAlpha;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);
        setShaderUniformFloatVec3("uColor", uColor);
        // Alpha travels as its own uniform, so the three-component color array stays independent
        // of transparency.
        setShaderUniformFloat("uColorAlpha", uColorAlpha);
        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
    }

    @Override
    void callDraw() {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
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
                "attribute vec4 aPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "}";
    }
}
