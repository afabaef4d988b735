package com.zentevio.oripa.io.export;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders into an EGL pbuffer of the image size. The constructor makes a GLES 2.0 context
 * current, so subclasses can build their shapes right after super; toBitmap draws once and reads
 * the pixels back, and release frees the EGL objects.
 */
abstract class AbstractOffscreenGLRenderer {
    private final int width;
    private final int height;
    private final boolean transparent;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;

    /**
     * @param alphaBits   0 for RGB565, 8 for ARGB8888
     * @param transparent clear to a transparent background instead of white
     */
    AbstractOffscreenGLRenderer(int width, int height, int redBits, int greenBits, int blueBits,
                                int alphaBits, boolean transparent) {
        this.width = width;
        this.height = height;
        this.transparent = transparent;

        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);

        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, redBits,
                EGL14.EGL_GREEN_SIZE, greenBits,
                EGL14.EGL_BLUE_SIZE, blueBits,
                EGL14.EGL_ALPHA_SIZE, alphaBits,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0);

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public abstract void draw(float[] modelViewProjectionMatrix);

    /**
     * Draws with an orthographic projection in which a model of half size containedModelSize fills
     * 95 % of the height of one panel, y growing downward as on screen, then reads the pixels.
     *
     * @param panels number of side-by-side panels the subclass splits the width into
     */
    Bitmap toBitmap(double containedModelSize, int panels, Bitmap.Config config) {
        float halfHeight = (float) (containedModelSize / 0.95);
        float halfWidth = halfHeight * width / panels / height;
        float[] mvp = new float[16];
        Matrix.orthoM(mvp, 0, -halfWidth, halfWidth, halfHeight, -halfHeight, -1, 1);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(1.f, 1.f, 1.f, transparent ? 0.f : 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        draw(mvp);
        GLES20.glFinish();

        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        // GL rows start at the bottom and hold RGBA bytes; Bitmap rows start at the top and hold
        // ARGB ints.
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgba = pixels.getInt((y * width + x) * 4);
                int a = (rgba >>> 24), b = (rgba >> 16) & 0xff, g = (rgba >> 8) & 0xff, r = rgba & 0xff;
                colors[(height - 1 - y) * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }

    void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
