/*
 * Draws a filled translucent disc as a two-triangle strip quad that bounds the circle, with the
 * fragment shader setting alpha to zero outside the radius. The vertex shader gives each vertex
 * its offset from uCenter divided by uRadius, so the interpolated length is 1 exactly on the edge.
 * Center and radius are held both in the vertex buffer and in uniforms, and replaceRenderData
 * rewrites both together. The fixed alpha only takes effect when blending is enabled on the base
 * shape.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Draw a circle in GLES environment using triangle strip.
 *
 */
public class GLCircle extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;
    private float[] uCenter;
    private float uRadius;

    /**
     * Default fill color; setColor replaces only the color, and the 0.38 alpha below never
     * changes.
     */
    private float[] uColor = {1, 0.713f, 0.234f};
    private float uColorAlpha = 0.38f;

    /**
     * Vertex count: 8 floats / 2 per vertex = 4.
     */
    private int elementCount;
    private int positionHandle;

    /**
     * The buffer is sized here to 8 floats; replaceRenderData later overwrites it in place, so its
     * size never changes.
     */
    public GLCircle(float centerX, float centerY, float radius) {
        uCenter = new float[]{centerX, centerY};
        uRadius = radius;
        float[] position = generateSquareVertexPosition(centerX, centerY, radius);
        initBuffers(position);
    }
    /**
     * Starts as a zero-size quad at the origin, the same state clearRenderData restores.
     */
    public GLCircle() {
        this(0.0f, 0.0f, 0.0f);
    }

    // Initialize all of vertex related buffers
    private void initBuffers(float[] vertexPositionArray) {
        // set the number of the vertex.
        elementCount = vertexPositionArray.length / getVertexPositionSizeElements();

        // Position buffer
        vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPositionArray);
    }

    /**
     * Order is top-left, bottom-left, top-right, bottom-right, which a triangle strip turns into
     * two triangles covering the square; center (1, 2) with radius 0.5 gives (0.5, 2.5), (0.5,
     * 1.5), (1.5, 2.5), (1.5, 1.5).
     */
    private float[] generateSquareVertexPosition(float centerX, float centerY, float radius) {
        float[] position = new float[8];

        position[0] = centerX - radius;
        position[1] = centerY + radius;

        position[2] = centerX - radius;
        position[3] = centerY - radius;

        position[4] = centerX + radius;
        position[5] = centerY + radius;

        position[6] = centerX + radius;
        position[7] = centerY - radius;

        return position;
    }

    public void replaceRenderData(float centerX, float centerY, float radius) {
        uCenter = new float[]{centerX, centerY};
        uRadius = radius;
        float[] position = generateSquareVertexPosition(centerX, centerY, radius);

        // put writes from the current position; rewinding to 0 lets the next draw read from the
        // start and the next put overwrite it.
        vertexPositionBuffer.put(position);
        ((Buffer) vertexPositionBuffer).position(0);
    }

    public void clearRenderData() {
        // Clearing collapses the quad to zero size instead of releasing the buffer.
        replaceRenderData(0, 0, 0);
    }

    public void setColor(float[] color) {
        uColor = color;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);
        
        // The handle is kept so disableDrawHandles disables the same attribute after drawing.
        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);

        setShaderUniformFloatVec2("uCenter", uCenter);
        setShaderUniformFloat("uRadius", uRadius);

        setShaderUniformFloatVec3("uColor", uColor);
        setShaderUniformFloat("uColorAlpha", uColorAlpha);
    }

    void callDraw() {
        final int offset = 0; // Offset in buffer(vertexPositionBuffer) to copy from
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, offset, elementCount);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();

        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    @Override
    String getFragmentShaderCode() {
        // A fragment at the quad's corner interpolates to length √2 ≈ 1.41 > 1, so it gets alpha 0
        // and the square's corners vanish.
        return
                "precision mediump float;" +
                "uniform lowp vec3 uColor;" +
                "uniform lowp float uColorAlpha;" +
                "varying lowp vec2 vDistance;" +
                "void main() {" +
                "  gl_FragColor = vec4(uColor, length(vDistance) > 1.0 ? 0.0 : uColorAlpha);" +
                "}";
    }

    @Override
    String getVertexShaderCode() {
        // The corner (cx − r, cy + r) yields vDistance (−1, 1), and the center yields (0, 0).
        return
                "uniform mat4 uMVPMatrix;" +
                "uniform vec2 uCenter;" +
                "uniform float uRadius;" +
                "attribute vec4 aPosition;" +
                "varying lowp vec2 vDistance;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * aPosition;" +
                "  vDistance = (aPosition.xy - uCenter) / uRadius;" +
                "}";
    }
}
