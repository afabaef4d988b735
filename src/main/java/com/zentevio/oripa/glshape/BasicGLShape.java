package com.zentevio.oripa.glshape;

import android.opengl.GLES20;

import com.zentevio.oripa.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base class for GLES 2.0 shapes. initialize() must run on the GL thread with a current context
 * before draw(); until then programHandle is 0.
 */
public abstract class BasicGLShape {

    /**
     * Vertices are 2D, two floats (x, y) each.
     */
    private static final int VERTEX_POSITION_SIZE_IN_ELEMENTS = 2;

    private int programHandle;

    private boolean isAlphaEnabled = false;
    /**
     * Culling is on by default and culls front faces unless cullReverseSide() is called.
     */
    private boolean isCullingEnabled = true;
    // Use alternate alpha blend: use if drawing to an offscreen buffer and rendering that buffer
    // on-screen with an alpha value other than 1.0
    private boolean useOffscreenAlpha = false;
    private boolean cullFront = true;

    public void initialize() {
        programHandle = initializeShader(getVertexShaderCode(), getFragmentShaderCode());
    }

    /**
     * Compile shader code for a GL shader of the given type.
     *
     * @param type the shader type
     * @param shaderCode the shader source
     * @return the shader handle
     */
    private int loadShader(int type, String shaderCode) {
        // A handle of 0 means the shader object could not be created.
        int shader = GLES20.glCreateShader(type);
        if ( shader == 0 )
            throw new RuntimeException("Error creating shader.");

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // check if compilation succeeded
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // read the log, then delete, if failed
            String infoLog = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Error loading shader: " + infoLog);
        }

        return shader;
    }

    private int initializeShader(String vertexShaderCode, String fragmentShaderCode) {
        // A compile failure in either shader throws before any program is created.
        final int vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        final int fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        int programHandle = GLES20.glCreateProgram();
        if ( programHandle == 0 )
            throw new RuntimeException("Error creating program.");

        // attach the shaders to the program.
        GLES20.glAttachShader(programHandle, vertexShaderHandle);
        GLES20.glAttachShader(programHandle, fragmentShaderHandle);

        // link the two shaders into the program. Deleted shaders stay until the program lets
        // them go.
        GLES20.glLinkProgram(programHandle);
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);

        // check if linking succeeded
        final int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // delete if failed
            GLES20.glDeleteProgram(programHandle);
            throw new RuntimeException("Error linking program.");
        }

        return programHandle;
    }

    /**
     * glUniform* writes to the program in use, so these setters belong between glUseProgram and
     * the draw, as in enableDrawHandles.
     */
    void setShaderUniformFloat(String name, float value) {
        int handle = GLES20.glGetUniformLocation(programHandle, name);
        GLES20.glUniform1f(handle, value);
    }

    void setShaderUniformFloatVec2(String name, float[] values){
        int handle = GLES20.glGetUniformLocation(programHandle, name);
        GLES20.glUniform2fv(handle, 1, values, 0);
    }

    void setShaderUniformFloatVec3(String name, float[] values){
        int handle = GLES20.glGetUniformLocation(programHandle, name);
        GLES20.glUniform3fv(handle, 1, values, 0);
    }

    int bindPositionAttribute(String name, FloatBuffer buffer) {
        return bindFloatAttribute(name, VERTEX_POSITION_SIZE_IN_ELEMENTS, buffer);
    }

    int bindFloatAttribute(String name, int size, FloatBuffer buffer) {
        int handle = GLES20.glGetAttribLocation(programHandle, name);
        GLES20.glEnableVertexAttribArray(handle);
        // The stride is the packed size of one vertex, e.g. 2 floats * 4 bytes = 8 bytes.
        GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, size*Float.SIZE/8, buffer);
        return handle;
    }

    int bindUnsignedByteAttribute(String name, int size, ByteBuffer buffer) {
        int handle = GLES20.glGetAttribLocation(programHandle, name);
        GLES20.glEnableVertexAttribArray(handle);
        // Not normalized, so the shader receives byte values as 0 to 255 rather than 0 to 1.
        GLES20.glVertexAttribPointer(handle, size, GLES20.GL_UNSIGNED_BYTE, false, size*Byte.SIZE/8, buffer);
        return handle;
    }

    int bindSignedShortAttribute(String name, int size, ShortBuffer buffer) {
        int handle = GLES20.glGetAttribLocation(programHandle, name);
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glVertexAttribPointer(handle, size, GLES20.GL_SHORT, false, size*Short.SIZE/8, buffer);
        return handle;
    }

    /**
     * Alpha must lie in [0, 1]. Out-of-range values throw instead of being clamped.
     */
    final void checkColorAlphaValid(float alpha) {
        if ( alpha < 0 )
            throw new IllegalArgumentException("alpha < 0");

        if ( alpha > 1 )
            throw new IllegalArgumentException("alpha > 1");
    }

    /**
     * Return whether shape should be drawn transparent or not
     * @return whether alpha is enabled
     */
    boolean isAlphaEnabled() {
        return isAlphaEnabled;
    }

    /**
     * Enable transparency for the shape
     */
    public void enableAlpha() {
        isAlphaEnabled = true;
    }

    /**
     * Disable transparency for the shape
     */
    public void disableAlpha() {
        isAlphaEnabled = false;
    }

    /**
     * Use offscreen blend mode: see comments at field definition
     */
    public void useOffscreenAlpha() {
        useOffscreenAlpha = true;
    }

    public void cullReverseSide() {
        cullFront = false;
    }

    public void disableCulling() {
        isCullingEnabled = false;
    }

    /**
     * The program must be in use before uniforms are set. disableDrawHandles restores blend and
     * cull state so the next shape starts from defaults.
     */
    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(programHandle);
        enableDrawHandles(mvpMatrix);
        callDraw();
        disableDrawHandles();
    }

    /**
     * Set all of the various opengl modes.
     * Extending classes should override, call the super class implementation
     * and then do additional setup of their own.
     * @param mvpMatrix The model view projection matrix.
     */
    void enableDrawHandles(float[] mvpMatrix) {
        int mvpMatrixHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GLUtil.checkGlError("glGetUniformLocation");

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLUtil.checkGlError("glUniformMatrix4fv");

        if (isAlphaEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);

            // Worked example: drawing src alpha 0.5 over dst alpha 0.5 stores 0.5 + 0.5*(1-0.5) =
            // 0.75.
            if (useOffscreenAlpha) {
                /* The RGB channels are blended with the source alpha, while the
                 * alpha channel is computed as
                 * result_alpha = src_alpha + dst_alpha*(1-src_alpha)
                 * so the offscreen buffer keeps an alpha value usable when it is
                 * later drawn on-screen.
                 */
                GLES20.glBlendFuncSeparate(
                        GLES20.GL_SRC_ALPHA,
                        GLES20.GL_ONE_MINUS_SRC_ALPHA,
                        GLES20.GL_ONE,
                        GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                // Standard alpha blending for all channels.
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        if (isCullingEnabled) {
            // With cullFront true, GL_FRONT faces (counter-clockwise winding by default) are
            // discarded.
            if (cullFront)
                GLES20.glCullFace(GLES20.GL_FRONT);
            else
                GLES20.glCullFace(GLES20.GL_BACK);

            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    /**
     * Disable all of the various opengl modes which were set by enableDrawHandles.
     * Extending classes should override, call the super class implementation
     * and then do additional cleanup of their own.
     */
    void disableDrawHandles() {
        // Disables exactly what enableDrawHandles enabled, so the flags must not change between
        // the two calls.
        if (isAlphaEnabled)
            GLES20.glDisable(GLES20.GL_BLEND);

        if (isCullingEnabled)
            GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /**
     * Issue the draw command to OpenGL.
     */
    abstract void callDraw();

    public abstract void clearRenderData();

    abstract String getFragmentShaderCode();
    abstract String getVertexShaderCode();

    int getVertexPositionSizeElements() {
        return VERTEX_POSITION_SIZE_IN_ELEMENTS;
    }
}
