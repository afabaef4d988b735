/*
 * Draws line segments as GL_LINES picked by an index list, colouring each vertex by a line type
 * byte. Positions, type bytes and a short index array are held as buffers that replaceRenderData
 * replaces outright, and clearRenderData swaps in empty arrays so nothing is drawn.
 * enableDrawHandles sends the four LineType ids and colours as uniforms and binds the position and
 * type attributes, callDraw issues glDrawElements over the indices, and disableDrawHandles turns
 * off the two attribute handles that enableDrawHandles stored, so it must come after that call.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLLineCpDrawOrder extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;
    private ByteBuffer lineTypeBuffer;
    private ShortBuffer drawOrderBuffer;

    /**
     * Number of indices, not vertices: an index array of 6 entries draws 3 segments however many
     * vertices the position buffer holds.
     */
    private int elementCount;

    // Attribute handles to be enabled when drawing
    private int positionHandle;
    private int typeHandle;

    private float lineWidth = 3;

    public GLLineCpDrawOrder(FloatBuffer vertexPositionBuffer, byte[] lineTypeIds, short[] drawOrder) {
        replaceRenderData(vertexPositionBuffer, lineTypeIds, drawOrder);
    }

    public GLLineCpDrawOrder(float[] vertexPosition, byte[] lineTypeIds, short[] drawOrder) {
        replaceRenderData(vertexPosition, lineTypeIds, drawOrder);
    }

    public GLLineCpDrawOrder() {
        this(new float[0], new byte[0], new short[0]);
    }

    /**
     * The position buffer is kept as the very object the caller passed, so later writes to it show
     * up on the next draw; the type array needs one byte per vertex, not per index.
     */
    private void initBuffers(FloatBuffer vertexPositionBuffer, byte[] lineTypeBuffer, short[] drawOrder) {
        elementCount = drawOrder.length;

        this.vertexPositionBuffer = vertexPositionBuffer;
        this.lineTypeBuffer = GLUtil.getByteBuffer(lineTypeBuffer);
        this.drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    private void initBuffers(float[] vertexPosition, byte[] lineTypeBuffer, short[] drawOrder) {
        initBuffers(GLUtil.getFloatBuffer(vertexPosition), lineTypeBuffer, drawOrder);
    }

    public void replaceRenderData(FloatBuffer vertexPositionBuffer, byte[] lineTypeBuffer, short[] drawOrder) {
        initBuffers(vertexPositionBuffer, lineTypeBuffer, drawOrder);
    }

    public void replaceRenderData(float[] vertexPosition, byte[] lineTypeBuffer, short[] drawOrder) {
        initBuffers(vertexPosition, lineTypeBuffer, drawOrder);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new byte[0], new short[0]);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);

        // Set uniforms
        setShaderUniformFloat("uTypeMountain", LineType.MOUNTAIN);
        setShaderUniformFloat("uTypeValley", LineType.VALLEY);
        setShaderUniformFloat("uTypeFlat", LineType.FLAT);
        setShaderUniformFloat("uTypeBoundary", LineType.BOUNDARY);
        setShaderUniformFloatVec3("uColorMountain", LineType.getColor(LineType.MOUNTAIN));
        setShaderUniformFloatVec3("uColorValley", LineType.getColor(LineType.VALLEY));
        setShaderUniformFloatVec3("uColorFlat", LineType.getColor(LineType.FLAT));
        setShaderUniformFloatVec3("uColorBoundary", LineType.getColor(LineType.BOUNDARY));

        // Bind attributes, get handles to enable them when drawing
        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
        // One byte per vertex, read as a single component; the fragment shader compares it with
        // the LineType ids sent above as uniforms, so stored bytes must equal those ids.
        typeHandle = bindUnsignedByteAttribute("aType", 1, lineTypeBuffer);

        // Enable line width
        GLES20.glLineWidth(lineWidth);

    }

    @Override
    void callDraw() {
        // Indices are read in pairs, one pair per segment, as unsigned shorts, so up to 65536
        // vertices can be addressed; with 0 indices, as after clearRenderData, nothing is drawn.
        GLES20.glDrawElements(GLES20.GL_LINES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(typeHandle);
    }

    @Override
    String getFragmentShaderCode() {
        // A fragment whose type lies within 0.1 of a type uniform takes that type's colour at full
        // opacity; the tolerance allows for the byte arriving as a float. Types are tested in the
        // order mountain, valley, flat, boundary, so the first match wins.
        return "precision mediump float;" +
                "uniform float uTypeMountain;" +
                "uniform float uTypeValley;" +
                "uniform float uTypeFlat;" +
                "uniform float uTypeBoundary;" +
                "uniform lowp vec3 uColorMountain;" +
                "uniform lowp vec3 uColorValley;" +
                "uniform lowp vec3 uColorFlat;" +
                "uniform lowp vec3 uColorBoundary;" +
                "varying float vType;" +
                "lowp float epsilon = 0.1;" +

                "void main() {" +
                "  if (vType < uTypeMountain + epsilon && vType > uTypeMountain - epsilon) {" +
                "    gl_FragColor = vec4(uColorMountain, 1.0);" +
                "  } else if (vType < uTypeValley + epsilon && vType > uTypeValley - epsilon) {" +
                "    gl_FragColor = vec4(uColorValley, 1.0);" +
                "  } else if (vType < uTypeFlat + epsilon && vType > uTypeFlat - epsilon) {" +
                "    gl_FragColor = vec4(uColorFlat, 1.0);" +
                "  } else if (vType < uTypeBoundary + epsilon && vType > uTypeBoundary - epsilon) {" +
                "    gl_FragColor = vec4(uColorBoundary, 1.0);" +
                "  }" +
                "}";
    }

    @Override
    String getVertexShaderCode() {
        // Positions are transformed by the MVP matrix and the type is passed through unchanged; it
        // stays constant along a segment only when both of its vertices carry the same type.
        return  "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute float aType;" +
                "varying float vType;" +

                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "  vType = aType;" +
                "}";
    }
}
