/*
 * Fills indexed triangles with one color on their front side and another on their back, chosen per
 * fragment by gl_FrontFacing in the fragment shader. Positions come from an array or a kept
 * FloatBuffer, indices are turned into a ShortBuffer, and elementCount is set from the index
 * count. enableDrawHandles decides which of the two stored colors goes to uColor1 and which to
 * uColor2, then sets a shared alpha before binding the positions.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLPolygonTwoColor extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    private ShortBuffer drawOrderBuffer;
    private int elementCount;

    private float uColorAlpha = 1.0f;
    /**
     * Front and back colors as RGB in 0..1; the back color is written as byte values divided by
     * 255.
     */
    private float[] uColorFaceFront = {1.0f, 0.95686275f, 0.96862745f};
    private float[] uColorFaceBack  = {230.0f/255.0f, 248.0f/255.0f, 251.0f/255.0f};
    /**
     * Once useFlipFaceColor sets it, it stays true, since nothing in this class sets it back.
     */
    private boolean useFlipFaceColor = false;

    private int positionHandle;

    public GLPolygonTwoColor(FloatBuffer vertexPosition, short[] drawOrder) {
        replaceRenderData(vertexPosition, drawOrder);
    }

    public GLPolygonTwoColor(float[] vertexPosition, short[] drawOrder) {
        replaceRenderData(vertexPosition, drawOrder);
    }

    public GLPolygonTwoColor() {
        this(new float[0], new short[0]);
    }

    private void initBuffers(FloatBuffer vertexPositionBuffer, short[] drawOrder) {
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
        replaceRenderData(new float[0], new short[0]);
    }

    public void setColorAlpha(float uColorAlpha) {
        checkColorAlphaValid(uColorAlpha);
        this.uColorAlpha = uColorAlpha;
    }

    public void useFlipFaceColor() {
        useFlipFaceColor = true;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);

        // Swapping which uniform gets which color flips the sides without touching the geometry or
        // the shaders: with the flag set, front-facing fragments get uColorFaceBack.
        if (useFlipFaceColor) {
            setShaderUniformFloatVec3("uColor1", uColorFaceBack);
            setShaderUniformFloatVec3("uColor2", uColorFaceFront);
        } else {
            setShaderUniformFloatVec3("uColor1", uColorFaceFront);
            setShaderUniformFloatVec3("uColor2", uColorFaceBack);
        }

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

    /**
     * Which side counts as front follows the triangle's winding after projection and the GL
     * front-face setting, counter-clockwise by default, so reversing the index order of a triangle
     * swaps its two colors.
     */
    @Override
    String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform lowp float uColorAlpha;" +
                "uniform lowp vec3 uColor1;" +
                "uniform lowp vec3 uColor2;" +
                "void main() {" +
                "  if (gl_FrontFacing) {" +
                "    gl_FragColor = vec4(uColor1, uColorAlpha);" +
                "  } else {" +
                "    gl_FragColor = vec4(uColor2, uColorAlpha);" +
                "  }" +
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
