/*
 * Draws lines as thick quads made of indexed triangles, with a dash pattern for each line type
 * worked out in the fragment shader. Each vertex carries a position, an offset angle in tenths of
 * a degree, a distance along its line and a type byte. The vertex shader pushes the position
 * sideways by the half width along that angle, and the fragment shader uses the distance to pick
 * dash or gap. enableDrawHandles derives the half width from the two width setters, scales the
 * dash lengths by the full width and binds all four attributes; callDraw then draws the triangles
 * and disableDrawHandles turns those attributes off.
 */
package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.model.renderdata.GLDataCpLinesTypedWidth;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;

public class GLLineCpMVFBDashed extends BasicGLShape {

    private FloatBuffer vertexPositionBuffer;
    private ShortBuffer angleDegBuffer;
    private FloatBuffer lineDistBuffer;
    private ByteBuffer lineTypeBuffer;
    private ShortBuffer drawOrderBuffer;

    /**
     * Index count, which must be a multiple of 3 since every three indices form one triangle.
     */
    private int elementCount;

    // Attribute handles to be enabled when drawing
    private int positionHandle;
    private int angleDegHandle;
    private int lineDistHandle;
    private int typeHandle;

    /**
     * getLineHalfWidth multiplies this by lineWidthScaleFactor, so values of 1.5 and 2 give a half
     * width of 3 and a full width of 6.
     */
    private float baseLineHalfWidthPx = 1;
    private float lineWidthScaleFactor = 1;

    public GLLineCpMVFBDashed() {
        this(new float[0], new short[0], new float[0], new byte[0], new short[0]);
    }

    public GLLineCpMVFBDashed(float[] vertexPosition, short[] vertexAngleDeg, float[] lineDist,
                              byte[] lineTypeIds, short[] drawOrder) {
        replaceRenderData(vertexPosition, vertexAngleDeg, lineDist, lineTypeIds, drawOrder);
    }

    public GLLineCpMVFBDashed(GLDataCpLinesTypedWidth renderData) {
        this(renderData.vertexPosition, renderData.vertexAngleDeg, renderData.lineDistance,
                 renderData.vertexType, renderData.drawOrder);
    }

    /**
     * Positions, angles, distances and types are per vertex and must cover the same vertices,
     * while drawOrder indexes into them.
     */
    private void initBuffers(float[] vertexPosition, short[] angleDeg, float[] lineDist,
                             byte[] lineTypeBuffer, short[] drawOrder) {
        elementCount = drawOrder.length;

        this.vertexPositionBuffer = GLUtil.getFloatBuffer(vertexPosition);
        this.angleDegBuffer = GLUtil.getShortBuffer(angleDeg);
        this.lineDistBuffer = GLUtil.getFloatBuffer(lineDist);
        this.lineTypeBuffer = GLUtil.getByteBuffer(lineTypeBuffer);
        this.drawOrderBuffer = GLUtil.getShortBuffer(drawOrder);
    }

    /**
     * The LineType ids are written into the shader text with %d, so they must be integers, and
     * Locale.US keeps the digits ASCII on every device locale. Mountain lines repeat every 14
     * widths: solid from 0 to 6, gap to 8, solid to 9, gap to 11, solid to 12, gap to 14. Valley
     * lines are solid for 3 of every 5 widths, flat lines for 1 of every 2, and boundary lines are
     * fully solid. Gaps take uDashAlpha as their alpha.
     */
    @Override
    String getFragmentShaderCode() {
        // Type ids: 2 mountain, 3 valley, 0 flat, 1 boundary
        return  String.format(Locale.US,
                "precision mediump float;" +
                "uniform lowp vec3 uColorMountain;" +
                "uniform lowp vec3 uColorValley;" +
                "uniform lowp vec3 uColorFlat;" +
                "uniform lowp vec3 uColorBoundary;" +
                "uniform vec3 uDashMountain1;" +
                "uniform vec3 uDashMountain2;" +
                "uniform vec2 uDashValley;" +
                "uniform vec2 uDashFlat;" +
                "uniform lowp float uDashAlpha;" +
                "varying float vLineDist;" +
                "varying float vType;" +
                "lowp float eps = 0.1;" +

                "void main() {" +
                "  if (vType < %d.0 + eps && vType > %d.0 - eps) {" +
                "    if ((mod(vLineDist, uDashMountain2.z) > uDashMountain1.x &&" +
                "           mod(vLineDist, uDashMountain2.z) < uDashMountain1.y) ||" +
                "         (mod(vLineDist, uDashMountain2.z) > uDashMountain1.z &&" +
                "           mod(vLineDist, uDashMountain2.z) < uDashMountain2.x) ||" +
                "        mod(vLineDist, uDashMountain2.z) > uDashMountain2.y) {" +
                "      gl_FragColor = vec4(uColorMountain, uDashAlpha);" +
                "    } else {" +
                "      gl_FragColor = vec4(uColorMountain, 1.0);" +
                "    }" +
                "  } else if (vType < %d.0 + eps && vType > %d.0 - eps) {" +
                "    if (mod(vLineDist, uDashValley.y) < uDashValley.x) {" +
                "      gl_FragColor =  vec4(uColorValley, 1.0);" +
                "    } else {" +
                "      gl_FragColor =  vec4(uColorValley, uDashAlpha);" +
                "    }" +
                "  } else if (vType < %d.0 + eps && vType > %d.0 - eps) {" +
                "    if (mod(vLineDist, uDashFlat.y) < uDashFlat.x) {" +
                "      gl_FragColor =  vec4(uColorFlat, 1.0);" +
                "    } else {" +
                "      gl_FragColor =  vec4(uColorFlat, uDashAlpha);" +
                "    }" +
                "  } else if (vType < %d.0 + eps && vType > %d.0 - eps) {" +
                "    gl_FragColor = vec4(uColorBoundary, 1.0);" +
                "  }" +
                "}",
                LineType.MOUNTAIN, LineType.MOUNTAIN,
                LineType.VALLEY, LineType.VALLEY,
                LineType.FLAT, LineType.FLAT,
                LineType.BOUNDARY, LineType.BOUNDARY);
    }

    @Override
    String getVertexShaderCode() {
        // aAngleDeg holds tenths of a degree, so 900 becomes 90° and moves the vertex by (0,
        // uLineHalfWidth). The offset is added before the MVP transform, so the half width is in
        // the same units as the positions. vLineDist is interpolated across the quad so each
        // fragment knows how far along its line it lies.
        return  "uniform mat4 uMVPMatrix;" +
                "uniform float uLineHalfWidth;" +  // to inflate line to be a quad
                "attribute vec4 aPosition;" +
                "attribute float aAngleDeg;" +
                "attribute float aLineDist;" +
                "attribute float aType;" +
                "varying float vLineDist;" +
                "varying float vType;" +

                "void main() {" +
                "  gl_Position = uMVPMatrix * vec4(" +
                "    aPosition.x + uLineHalfWidth * cos(radians(aAngleDeg/10.0)), " +
                "    aPosition.y + uLineHalfWidth * sin(radians(aAngleDeg/10.0)), " +
                "    aPosition.zw);" +
                "  vLineDist = aLineDist;" +
                "  vType = aType;" +
                "}";
    }

    /**
     * All five buffers are replaced from the render data object, and the previous ones are no
     * longer referenced.
     */
    public void replaceRenderData(GLDataCpLinesTypedWidth renderData) {
        initBuffers(renderData.vertexPosition, renderData.vertexAngleDeg,
                renderData.lineDistance, renderData.vertexType, renderData.drawOrder);
    }

    private void replaceRenderData(float[] vertexPosition, short[] angleDeg, float[] lineDist,
                               byte[] lineTypeBuffer, short[] drawOrder) {
        initBuffers(vertexPosition, angleDeg, lineDist, lineTypeBuffer, drawOrder);
    }

    @Override
    public void clearRenderData() {
        replaceRenderData(new float[0], new short[0], new float[0], new byte[0], new short[0]);
    }

    public void setBaseLineHalfWidthPx(float baseLineHalfWidthPx) {
        this.baseLineHalfWidthPx = baseLineHalfWidthPx;
    }

    public void setLineWidthScaleFactor(float lineWidthScaleFactor) {
        this.lineWidthScaleFactor = lineWidthScaleFactor;
    }

    private float getLineHalfWidth() {
        return baseLineHalfWidthPx * lineWidthScaleFactor;
    }

    @Override
    void enableDrawHandles(float[] mvpMatrix) {
        super.enableDrawHandles(mvpMatrix);

        float halfWidth = getLineHalfWidth();
        setShaderUniformFloat("uLineHalfWidth", halfWidth);

        // Scale dash pattern lengths (multiples of the line width) to pixels
        float[] mountainVec1 = {6, 8, 9};
        float[] mountainVec2 = {11, 12, 14};
        // A single loop serves both mountain vectors because each holds three entries; at a half
        // width of 1 every entry doubles, so the mountain period of 14 becomes 28.
        for (int i = 0; i < mountainVec1.length; i++) {
            mountainVec1[i] *= halfWidth*2;
            mountainVec2[i] *= halfWidth*2;
        }

        float[] valleyVec = {3, 5};
        float[] flatVec = {1, 2};
        // The valley and flat vectors both have two entries, so they share a loop; at half width 1
        // valley lines are solid for 6 of every 10 units and flat lines for 2 of every 4.
        for (int i = 0; i < valleyVec.length; i++) {
            valleyVec[i] *= halfWidth*2;
            flatVec[i] *= halfWidth*2;
        }

        // Set uniforms
        setShaderUniformFloatVec3("uDashMountain1", mountainVec1);
        setShaderUniformFloatVec3("uDashMountain2", mountainVec2);
        setShaderUniformFloatVec2("uDashValley", valleyVec);
        setShaderUniformFloatVec2("uDashFlat", flatVec);

        setShaderUniformFloatVec3("uColorMountain", LineType.getColor(LineType.MOUNTAIN));
        setShaderUniformFloatVec3("uColorValley", LineType.getColor(LineType.VALLEY));
        setShaderUniformFloatVec3("uColorFlat", LineType.getColor(LineType.FLAT));
        setShaderUniformFloatVec3("uColorBoundary", LineType.getColor(LineType.BOUNDARY));
        
        // When isAlphaEnabled returns true, gap fragments get alpha 0 and vanish; otherwise they
        // are drawn at alpha 1 in the same colour, so dashed lines look solid.
        float dashAlpha = isAlphaEnabled() ? 0f : 1f;
        setShaderUniformFloat("uDashAlpha", dashAlpha);


        // Bind attributes, get handles to enable them when drawing
        positionHandle = bindPositionAttribute("aPosition", vertexPositionBuffer);
        angleDegHandle = bindSignedShortAttribute("aAngleDeg", 1, angleDegBuffer);
        lineDistHandle = bindFloatAttribute("aLineDist", 1, lineDistBuffer);
        typeHandle = bindUnsignedByteAttribute("aType", 1, lineTypeBuffer);
    }

    @Override
    void callDraw() {
        // Indices are unsigned shorts, so up to 65536 vertices can be addressed, and each triple
        // of indices forms one triangle of a line quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, elementCount, GLES20.GL_UNSIGNED_SHORT, drawOrderBuffer);
    }

    @Override
    void disableDrawHandles() {
        super.disableDrawHandles();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(angleDegHandle);
        GLES20.glDisableVertexAttribArray(lineDistHandle);
        GLES20.glDisableVertexAttribArray(typeHandle);
    }
}
