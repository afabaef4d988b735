/*
 * Draws line segments as GL_LINES straight from consecutive vertex pairs, with no index list,
 * colouring each vertex by a line type byte. Data comes either as float and byte arrays or as
 * buffers plus a count of valid floats, and both paths set the vertex count and the two buffers
 * read at draw time. enableDrawHandles loads the LineType ids and colours as uniforms and binds
 * both attributes, callDraw draws, and disableDrawHandles turns off the handles that
 * enableDrawHandles stored.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class GLLineCpMVFB extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;
    private ByteBuffer lineTypeBuffer;

    private int elementCount;

    // Attribute handles to be enabled when drawing
    private int positionHandle;
    private int typeHandle;

    private float lineWidth = 3;

    public GLLineCpMVFB(int positionFloatCount, FloatBuffer vertexPositionBuffer, ByteBuffer lineTypeBuffer) {
        replaceRenderData(positionFloatCount, vertexPositionBuffer, lineTypeBuffer);
    }

    public GLLineCpMVFB(float[] vertexPosition, byte[] lineTypeIds) {
        replaceRenderData(vertexPosition, lineTypeIds);
    }

    public GLLineCpMVFB() {
        this(new float[0], new byte[0]);
    }

    /**
     * Both buffers are rewound to position 0 so the attribute bindings start at their first
     * element, and both are kept as the objects given, so the caller's later writes are drawn.
     * positionFloatCount may be smaller than the buffer holds: if getVertexPositionSizeElements
     * returns 3, a count of 12 gives 4 vertices, that is 2 segments, whatever the capacity.
     */
    private void initBuffers(int positionFloatCount, FloatBuffer vertexPosition, ByteBuffer lineTypeBuffer) {
        ((Buffer) vertexPosition).position(0);
        ((Buffer) lineTypeBuffer).position(0);

        // Integer division drops any trailing floats that do not make up a whole vertex.
        elementCount = positionFloatCount / getVertexPositionSizeElements();

        this.vertexPositionBuffer = vertexPosition;
        this.lineTypeBuffer = lineTypeBuffer;
    }

    private void initBuffers(float[] vertexPosition, byte[] lineTypeIds) {
        // The whole array is used, and the type array needs one byte per vertex in the same order.
        elementCount = vertexPosition.length / getVertexPositionSizeElements();

        this.vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
        this.lineTypeBuffer = GLUtil.getByteBuffer(lineTypeIds);
    }

    public void replaceRenderData(int positionFloatCount, FloatBuffer vertexPosition, ByteBuffer lineTypeBuffer) {
        initBuffers(positionFloatCount, vertexPosition, lineTypeBuffer);
    }

    public void replaceRenderData(float[] vertexPositionBuffer, byte[] lineTypeBuffer) {
        initBuffers(vertexPositionBuffer, lineTypeBuffer);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new byte[0]);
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
        // Each vertex's byte is compared in the fragment shader with the LineType ids set above,
        // so stored bytes must equal those ids.
        typeHandle = bindUnsignedByteAttribute("aType", 1, lineTypeBuffer);

        // Enable line width
        GLES20.glLineWidth(lineWidth);

    }

    @Override
    void callDraw() {
        // Vertices 0 and 1 form the first segment, 2 and 3 the second, and so on; with an odd
        // vertex count the last vertex is left unused.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, elementCount);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(typeHandle);
    }

    @Override
    String getFragmentShaderCode() {
        // Each fragment's type is matched to a line kind within 0.1, trying mountain, then valley,
        // flat and boundary, and the fragment is painted in that kind's colour at full opacity.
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
        // The type is passed through unchanged and stays constant along a segment only when both
        // of its vertices share it.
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
