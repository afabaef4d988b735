/*
 * Helpers shared by the editor tests: start the activity, reach its fragments and crease pattern,
 * size the GL renderer by hand and send taps to the paint view.
 */
package com.zentevio.oripa.editor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentevio.oripa.editor.glview.AbstractGLSurfaceView;
import com.zentevio.oripa.editor.glview.GLSurfaceViewPaintCp;
import com.zentevio.oripa.model.creasepattern.CreasePattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import android.opengl.GLSurfaceView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the editor as the app does and plays the GL thread's part: the paint view gets a
 * 1000 x 1000 surface, so a touch at (500 + x / 0.8, 500 + y / 0.8) lands on the pattern point
 * (x, y) at the starting zoom.
 */
public final class EditorTestUtil {
    private EditorTestUtil() {
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then runs work those
     * steps posted, such as fragment transactions.
     */
    public static ActivityController<EditorActivity> start(Intent intent) {
        ActivityController<EditorActivity> controller =
                Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static EditorActivity startNew() {
        return start(new Intent()).get();
    }

    /**
     * Casts whatever fragment fills the content area, so it throws ClassCastException while the
     * fold or check screen is showing.
     */
    public static PaintCpFragment paintFragment(EditorActivity activity) {
        return (PaintCpFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Goes through the retained data fragment, which holds the pattern the editor draws into.
     */
    public static CreasePattern cp(EditorActivity activity) {
        return ProjectDataFragment.findOrCreateRetainFragment(activity.getSupportFragmentManager()).getCP();
    }

    /**
     * The content fragment's GL view (child 0), with its surface made 1000 x 1000.
     */
    public static <T extends AbstractGLSurfaceView> T glView(EditorActivity activity) throws Exception {
        View root = activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        @SuppressWarnings("unchecked")
        T view = (T) (root instanceof AbstractGLSurfaceView ? root : ((ViewGroup) root).getChildAt(0));
        // Each call sets the size again, so taps after it use the 1000 x 1000 mapping.
        renderer(view).onSurfaceChanged(null, 1000, 1000);
        return view;
    }

    public static GLSurfaceView.Renderer renderer(AbstractGLSurfaceView view) throws Exception {
        // The private field is looked up on the base class, so it works for any subclass; renaming
        // it makes this throw NoSuchFieldException.
        Field field = AbstractGLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(view);
    }

    /**
     * Example: (-200, -200) lands at (250, 250) and (160, 160) at (700, 700); the event is a bare
     * ACTION_DOWN with no meta state.
     */
    public static MotionEvent touchAt(double x, double y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                (float) (500 + x / 0.8), (float) (500 + y / 0.8), 0);
    }

    /**
     * Calls the tap callback directly, so no gesture detection or timing is involved.
     */
    public static void tap(GLSurfaceViewPaintCp view, double x, double y) {
        view.onSingleTapConfirmed(touchAt(x, y));
    }
}
