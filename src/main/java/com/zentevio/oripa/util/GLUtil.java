package com.zentevio.oripa.util;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * This class is dedicated to utility methods for dealing with OpenGL ES
 * and MATLAB-style matrices. MATLAB-style matrices are in the format
 * [
 * * 0 3 6
 * * 1 4 7
 * * 2 5 8
 * ]
 * or
 * a b c
 * d e f
 * g h i,
 * respectively.
 */
public final class GLUtil {

    // the maximum number of face buffers
    public static final int MAX_FACE_SETS = 6;
    // the maximum number of line buffers
    public static final int MAX_LINE_SETS = MAX_FACE_SETS;
    // the maximum number of lines in each line buffer
    public static final int MAX_LINES_PER_SET = 65532 / (3 * 2);

    private GLUtil() {
    }

    /**
     * Checks the glError, throwing a RuntimeException with `msg` as the
     * error message if error != 0
     *
     * @param msg The error message
     */
    public static void checkGlError(String msg) {
        // `glGetError` returns one queued error flag per call, so any others stay queued.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(msg + ": glError " + error);
        }
    }

    /**
     * Returns a ByteBuffer with `bytes` in it
     *
     * @param bytes The source bytes for the ByteBuffer
     * @return A ByteBuffer with `bytes` in it
     */
    public static ByteBuffer getByteBuffer(byte[] bytes) {
        // Each buffer starts at position 0 after filling, so GL reads it from the first element.
        ByteBuffer byteBuffer = getBasicByteBuffer(bytes.length, 1);
        byteBuffer.put(bytes);
        ((Buffer) byteBuffer).position(0);
        return byteBuffer;
    }

    /**
     * Returns a FloatBuffer with `floats` in it
     *
     * @param floats The source array whose values will be in the FloatBuffer
     * @return A FloatBuffer with `floats` in it
     */
    public static FloatBuffer getFloatBuffer(float[] floats) {
        FloatBuffer floatBuffer = getBasicByteBuffer(floats.length, 4).asFloatBuffer();
        floatBuffer.put(floats);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }

    /**
     * Returns a ShortBuffer with `shorts` in it
     *
     * @param shorts The source array whose values will be in the ShortBuffer
     * @return A ShortBuffer with `shorts` in it
     */
    public static ShortBuffer getShortBuffer(short[] shorts) {
        ShortBuffer indexBuffer = getBasicByteBuffer(shorts.length, 2).asShortBuffer();
        indexBuffer.put(shorts);
        ((Buffer) indexBuffer).position(0);
        return indexBuffer;
    }

    /**
     * `bufferSize` counts elements and `sizeScalar` their byte width; 10 floats need 40 bytes.
     * Direct memory in native byte order is what GL reads.
     */
    private static ByteBuffer getBasicByteBuffer(int bufferSize, int sizeScalar) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSize * sizeScalar);
        // The order must be set before `asFloatBuffer` or `asShortBuffer`, because a view takes
        // its byte order when it is created.
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer;
    }

    /**
     * Finds the point in the actual device coordinates
     * given the pixel coordinates `x` and `y` on the screen,
     * assuming that the model-view-trans matrix `mvpm` is being used
     * to transform from actual coordinates into Android-standard pixel
     * coordinates.
     */
    public static PointF getObjectPointFromWorldPointFloat(float[] mvpm, float x, float y) {
        // The input vector sits in slots 20..23 and the result in 0..3, because `multiplyMV` needs
        // its result apart from its input vector.
        float[] convertVec = new float[24];
        float[] mvpmInverse = new float[16];

        convertVec[20] = x;
        convertVec[21] = y;
        // z is 0 and w is 1, so the translation part of the matrix applies. The result's w is not
        // divided out.
        convertVec[23] = 1;

        Matrix.invertM(mvpmInverse, 0, mvpm, 0);
        Matrix.multiplyMV(convertVec, 0, mvpmInverse, 0, convertVec, 20);

        return new PointF(convertVec[0], convertVec[1]);
    }

    /**
     * Finds the point in the actual device coordinates
     * given the pixel coordinates `x` and `y` on the screen,
     * assuming that the model-view-trans matrix `mvpm` is being used
     * to transform from actual coordinates into Android-standard pixel
     * coordinates.
     */
    public static PointDouble getObjectPointFromWorldPointDouble(float[] mvpm, float x, float y) {
        float[] convertVec = new float[24];
        float[] mvpmInverse = new float[16];

        convertVec[20] = x;
        convertVec[21] = y;
        convertVec[23] = 1;

        Matrix.invertM(mvpmInverse, 0, mvpm, 0);
        Matrix.multiplyMV(convertVec, 0, mvpmInverse, 0, convertVec, 20);

        return new PointDouble(convertVec[0], convertVec[1]);
    }

    /**
     * Maps standard pixel coordinates `x`, `y` using a MATLAB-style
     * transformation matrix of size 2x2 or 3x3 (ended up as 4x4, still).
     * The `z` and `w` components are 0 and 1, respectively.
     *
     * @param tm The matrix to use, either 4x4 or 3x3 (will still be 4x4)
     * @param x  The x-component of the point to be transformed
     * @param y  The y-component of the point to be transformed
     * @return The transformed point
     */
    public static PointDouble getTransformedPointDouble(float[] tm, float x, float y) {
        final int NUM_COMPONENTS = 8;
        float[] convertVec = new float[NUM_COMPONENTS];

        // Same layout trick on a smaller scale: input in slots 4..7, output in 0..3, z left at 0.
        convertVec[NUM_COMPONENTS / 2] = x;
        convertVec[NUM_COMPONENTS / 2 + 1] = y;
        convertVec[NUM_COMPONENTS - 1] = 1;

        Matrix.multiplyMV(convertVec, 0, tm, 0, convertVec, NUM_COMPONENTS / 2);

        return new PointDouble(convertVec[0], convertVec[1]);
    }

    /**
     * "Scales" transformation matrix `tm` by a factor of `scale`
     * about the center point `cx`, `cy`
     */
    public static void scaleTransformM(float[] tm, float scale, float cx, float cy) {
        float[] convertMat = new float[16];

        // Builds T(c) · S · T(-c), so the point (cx, cy) stays fixed while everything else scales.
        Matrix.setIdentityM(convertMat, 0);
        Matrix.translateM(convertMat, 0, cx, cy, 0);
        Matrix.scaleM(convertMat, 0, scale, scale, 1);
        Matrix.translateM(convertMat, 0, -cx, -cy, 0);
        // The new transform is multiplied on the left, so it applies after whatever `tm` already
        // did.
        Matrix.multiplyMM(tm, 0, convertMat, 0, tm, 0);
    }

    /**
     * Rotates `tm` by `angle` (in degrees) about `cx`, `cy` and then
     * translates by `tx`, `ty`. The angle is in degrees.
     */
    public static void rotateTranslateTransformM(float[] tm, float angle, float cx, float cy, float tx, float ty) {
        float[] convertMat = new float[16];

        Matrix.setIdentityM(convertMat, 0);
        // The effect is move to origin, rotate, then move back by c plus t. Example: angle 90, c =
        // (1, 0), t = (0, 0) sends (2, 0) to (1, 1).
        Matrix.translateM(convertMat, 0, cx + tx, cy + ty, 0);
        Matrix.rotateM(convertMat, 0, angle, 0, 0, 1);
        Matrix.translateM(convertMat, 0, -cx, -cy, 0);
        Matrix.multiplyMM(tm, 0, convertMat, 0, tm, 0);
    }

    /**
     * Translates `tm` by `tx`, `ty`
     */
    public static void translateTransformM(float[] tm, float tx, float ty) {
        float[] convertMat = new float[16];

        Matrix.setIdentityM(convertMat, 0);
        Matrix.translateM(convertMat, 0, tx, ty, 0);
        // Multiplied on the left, so the translation is in the already-transformed coordinates.
        Matrix.multiplyMM(tm, 0, convertMat, 0, tm, 0);
    }
}
