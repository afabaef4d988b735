/*
 * Draws folded faces, their edge lines and a soft shadow band in one indexed triangle pass,
 * telling the parts apart by a per-vertex type code. The vertex shader moves line vertices by the
 * line half width and outer shadow vertices by the shadow width along each vertex's angle. It
 * leaves other types in place and passes the type on as a varying. The fragment shader then picks
 * the front color, back color, line color or a fading shadow from that interpolated type. Both
 * widths derive from the same base and scale, so the shadow band widens with the lines.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.model.foldedmodel.FoldOverlapParams;
import com.zentevio.oripa.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

public class GLPolygonTwoColorLineShadow extends BasicGLShape {
    private FloatBuffer vertexPositionBuffer;
    /**
     * One byte per vertex holding a FoldOverlapParams type code, which the shaders compare as a
     * float.
     */
    private ByteBuffer vertexTypeBuffer;
    /**
     * Per-vertex direction in tenths of a degree, used only by the vertex types that get moved.
     */
    private ShortBuffer angleDegBuffer;
    private ShortBuffer drawOrderBuffer;
    private int elementCount;

    private float baseLineHalfWidthPx = 1.0F;
    private float lineWidthScaleFactor = 1.0F;
    private float[] uColorFaceFront = {1.0f, 0.5686275f, 0.68235296f};
    private float[] uColorFaceBack  = {0.0f, 0.7176471f, 0.8509804f};
    private float[] uColorLine = {0.3137255f, 0.3137255f, 0.3137255f};
    /**
     * In the shadow branch the interpolated type t is tested to lie below TYPE_SHADOW_OUTER + 0.1
     * and above TYPE_SHADOW_INNER - 0.1. There rgb is this color times clamp(t - inner, 0, 1) and
     * alpha is 0.38 times clamp(outer - t, 0, 1), so at an outer vertex alpha is 0 and the band
     * fades out. If the codes differ by 1, the inner edge is black at alpha 0.38 and the midpoint
     * is half this color at alpha 0.19.
     */
    private float[] uColorShadowOuter = {0.8f, 0.8f, 0.8f};

    private int positionHandle;
    private int typeHandle;
    private int angleDegHandle;

    public GLPolygonTwoColorLineShadow(float[] vertexPosition, byte[] vertexType, short[] vertexAngleDeg, short[] drawOrder) {
        replaceRenderData(vertexPosition, vertexType, vertexAngleDeg, drawOrder);
    }

    public GLPolygonTwoColorLineShadow() {
        this(new float[0], new byte[0], new short[0], new short[0]);
    }

    /**
     * The three vertex arrays must describe the same vertices in the same order, since each index
     * in drawOrder selects a position, a type and an angle together.
     */
    private void initBuffers(float[] vertexPosition, byte[] vertexType, short[] vertexAngleDeg, short[] drawOrder) {
        elementCount = drawOrder.length;
        vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
        vertexTypeBuffer = GLUtil.getByteBuffer(vertexType);
        angleDegBuffer = GLUtil.getShortBuffer(vertexAngleDeg);
        drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    /**
     * %d writes each type constant into the shader text, so the codes must be integral, and
     * Locale.US keeps the digits plain ASCII that GLSL can parse. Each test accepts a band of 0.1
     * either side of a code, which absorbs float rounding of the byte attribute. Earlier branches
     * win, so a face or line code lying inside the shadow range is never shaded as shadow.
     */
    @Override
    String getFragmentShaderCode() {
        return String.format(Locale.US,
                "precision mediump float;" +
                        "uniform lowp vec3 uColorFaceFront;" +
                        "uniform lowp vec3 uColorFaceBack;" +
                        "uniform lowp vec3 uColorLine;" +
                        "uniform lowp vec3 uColorShadowOuter;" +
                        "varying float vType;" +
                        "lowp float epsilon = 0.1;" +
                        "lowp float maxShadowAlpha = 0.38;" +
                        "void main() {" +
                        "  if (vType < %d.0 + epsilon && vType > %d.0 - epsilon) {" +
                        "    gl_FragColor = vec4(uColorFaceFront, 1.0);" +
                        "  } else if (vType < %d.0 + epsilon && vType > %d.0 - epsilon) {" +
                        "    gl_FragColor = vec4(uColorFaceBack, 1.0);" +
                        "  } else if (vType < %d.0 + epsilon && vType > %d.0 - epsilon) {" +
                        "    gl_FragColor = vec4(uColorLine, 1.0);" +
                        "  } else if (vType < %d.0 + epsilon && vType > %d.0 - epsilon) {" +
                        "    gl_FragColor = vec4(clamp(vType - %d.0, 0.0, 1.0) * uColorShadowOuter, maxShadowAlpha * clamp(%d.0 - vType, 0.0, 1.0));" +
                        "  }" +
                        "}",
                FoldOverlapParams.TYPE_FACE_FRONT, FoldOverlapParams.TYPE_FACE_FRONT,
                FoldOverlapParams.TYPE_FACE_BACK, FoldOverlapParams.TYPE_FACE_BACK,
                FoldOverlapParams.TYPE_LINE, FoldOverlapParams.TYPE_LINE,
                FoldOverlapParams.TYPE_SHADOW_OUTER, FoldOverlapParams.TYPE_SHADOW_INNER,
                FoldOverlapParams.TYPE_SHADOW_INNER, FoldOverlapParams.TYPE_SHADOW_OUTER);
    }

    public void replaceRenderData(float[] vertexPosition, byte[] vertexType, short[] vertexAngleDeg, short[] drawOrder) {
        initBuffers(vertexPosition, vertexType, vertexAngleDeg, drawOrder);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new byte[0], new short[0], new short[0]);
    }

    public void setBaseLineHalfWidthPx(float baseLineHalfWidthPx) {
        this.baseLineHalfWidthPx = baseLineHalfWidthPx;
    }

    public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
        this.lineWidthScaleFactor = lineWidthScaleFactor;
    }

    public void setColorFront(float[] uColorFaceFront) {
        this.uColorFaceFront = uColorFaceFront;
    }

    public void setColorBack(float[] uColorFaceBack) {
        this.uColorFaceBack = uColorFaceBack;
    }

    public void setColorLine(float[] uColorLine) {
        this.uColorLine = uColorLine;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);
        setShaderUniformFloat("uLineHalfWidth", baseLineHalfWidthPx * lineWidthScaleFactor);
        // The shadow band is twelve half line widths wide: with base 1.0 and scale 2.0, line
        // vertices move 2.0 and outer shadow vertices 24.0, both before the MVP transform.
        setShaderUniformFloat("uShadowWidth", baseLineHalfWidthPx * lineWidthScaleFactor * 12.0F);
        // Outer shadow vertices are pushed out by the shadow width, while inner ones stay where
        // they are.
        setShaderUniformFloat("uTypeLine", FoldOverlapParams.TYPE_LINE);
        // The vertex shader gets the type codes as uniforms, while the fragment shader has them
        // baked into its text by String.format; both read the same constants, which keeps the two
        // shaders in agreement.
        setShaderUniformFloat("uTypeShadowOuter", FoldOverlapParams.TYPE_SHADOW_OUTER);

        setShaderUniformFloatVec3("uColorFaceFront", uColorFaceFront);
        setShaderUniformFloatVec3("uColorFaceBack", uColorFaceBack);
        setShaderUniformFloatVec3("uColorLine", uColorLine);
        setShaderUniformFloatVec3("uColorShadowOuter", uColorShadowOuter);

        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
        typeHandle = bindUnsignedByteAttribute("aType", 1, vertexTypeBuffer);
        angleDegHandle = bindSignedShortAttribute("aAngleDeg", 1, angleDegBuffer);
    }

    @Override
    void callDraw() {
        // elementCount is the index count, three per triangle, and covers faces, lines and shadows
        // together.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(typeHandle);
        GLES20.glDisableVertexAttribArray(angleDegHandle);
    }

    /**
     * Faces and inner shadow vertices keep their position, so the shadow's inner edge stays on the
     * geometry. An outer shadow vertex with angle 1800 lands at (x - uShadowWidth, y).
     */
    @Override
    String getVertexShaderCode() {
        return "uniform mat4 uMVPMatrix;" +
                "attribute vec4 aPosition;" +
                "attribute float aAngleDeg;" +
                "attribute float aType;" +
                "varying float vType;" +
                "uniform float uLineHalfWidth;" +
                "uniform float uShadowWidth;" +
                "uniform float uTypeLine;" +
                "uniform float uTypeShadowOuter;" +
                "lowp float epsilon = 0.1;" +
                "void main() {" +
                "  if (aType < uTypeLine + epsilon && aType > uTypeLine - epsilon) {" +
                "    gl_Position = uMVPMatrix * vec4(" +
                "      aPosition.x + uLineHalfWidth * cos(radians(aAngleDeg/10.0))," +
                "      aPosition.y + uLineHalfWidth * sin(radians(aAngleDeg/10.0))," +
                "      aPosition.zw);" +
                "  } else if (aType < uTypeShadowOuter + epsilon && aType > uTypeShadowOuter - epsilon) {" +
                "    gl_Position = uMVPMatrix * vec4(" +
                "      aPosition.x + uShadowWidth * cos(radians(aAngleDeg/10.0))," +
                "      aPosition.y + uShadowWidth * sin(radians(aAngleDeg/10.0))," +
                "      aPosition.zw);" +
                "  } else {" +
                "    gl_Position = uMVPMatrix * aPosition;" +
                "  }" +
                "  vType = aType;" +
                "}";
    }
}
