/*
 * Renders the crease-pattern editor. The constructor takes the shared crease pattern and state
 * machine from the retained project fragment, reads the saved preferences and builds each GL
 * shape. onSurfaceCreated fills those shapes from the current picked state and crease pattern, and
 * draw paints them in a fixed order on each frame. The view calls the package-private setters to
 * change picked items, grid data, line widths and zoom. clearAllOnDestroy empties every shape
 * except the touch circle and drops the shared model references.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.glshape.GLLineOneColorWidth;
import com.zentevio.oripa.glshape.GLPoint;
import com.zentevio.oripa.glshape.GLRectangleDashed;
import com.zentevio.oripa.glshape.composite.GLCompositeCircle;
import com.zentevio.oripa.glshape.composite.GLCompositeCpLineDashed;
import com.zentevio.oripa.glshape.composite.GLCompositeLineOneColorWidth;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTypedWidth;
import com.zentevio.oripa.model.renderdata.GLDataCpSimple;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.StateMachineManager;
import com.zentevio.oripa.resource.Color;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.DisplayUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRendererPaintCp extends AbstractGLRenderer {

    /**
     * Keys are resolved from string resources once. Their values are read again at surface
     * creation and on each frame, so changed settings take effect without rebuilding the renderer.
     */
    private final String PREF_DRAW_SHOW_GRID_KEY;
    private final String PREF_DRAW_SHOW_MVB_LINES_KEY;
    private final String PREF_DRAW_SHOW_FLAT_LINES_KEY;
    private final String PREF_DRAW_SHOW_VERTICES_KEY;
    private final String PREF_USE_DASHED_LINES_KEY;
    private final SharedPreferences sharedPreferences;

    /**
     * Package-private, so the view can change picked points, lines and the selection rectangle
     * directly.
     */
    final GLPoint glPointPickedMVFB;
    final GLPoint glPointPicked;
    final GLPoint glPointMVFB;
    private final GLLineOneColorWidth glLineGrid;
    final GLCompositeLineOneColorWidth glLinePicked;
    final GLLineOneColorWidth glMirrorLinePicked;
    final GLCompositeCpLineDashed glLineMVFB;
    final GLRectangleDashed glSelection;
    private final GLCompositeCircle mTouchCircle;

    /**
     * The crease pattern and state machine come from the retained fragment and are shared with
     * other editor views. Both become null in clearAllOnDestroy.
     */
    private CreasePattern mCP;
    private StateMachineManager stateMachineManager;
    /**
     * Starts at 1 and is read only in onSurfaceChanged, so a new value has effect only on the next
     * surface change.
     */
    private double currentScaleFactor = 1;

    GLRendererPaintCp(Context context) {
        super();
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        ProjectDataFragment dataFragment =
                ProjectDataFragment.findOrCreateRetainFragment(((AppCompatActivity) context).getSupportFragmentManager());
        mCP = dataFragment.getCP();
        stateMachineManager = dataFragment.getStateMachineManager();

        // Sizes the projection to the crease pattern's half size, so the whole pattern fits the
        // view.
        setObjectHalfSize((float) mCP.creasePatternHalfSize);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String PREF_GRID_DIVISION_KEY = context.getString(R.string.paint_pref_grid_divisions_key);
        String PREF_GRID_TYPE_KEY = context.getString(R.string.paint_pref_grid_type_key);
        PREF_DRAW_SHOW_GRID_KEY = context.getString(R.string.paint_pref_show_grid_key);
        PREF_DRAW_SHOW_MVB_LINES_KEY = context.getString(R.string.paint_pref_show_mvb_lines_key);
        PREF_DRAW_SHOW_FLAT_LINES_KEY = context.getString(R.string.paint_pref_show_flat_lines_key);
        PREF_DRAW_SHOW_VERTICES_KEY = context.getString(R.string.paint_pref_show_vertices_key);
        PREF_USE_DASHED_LINES_KEY = context.getString(R.string.paint_pref_use_dashed_lines_key);
        int PREF_GRID_DIVISIONS_INITIAL_VALUE = context.getResources().getInteger(
                R.integer.pref_grid_divisions_default);
        String PREF_GRID_TYPE_INITIAL_VALUE = context.getString(R.string.paint_pref_grid_type_default);

        // The dp constant becomes pixels for this display. The result is the shared half width of
        // the picked lines and the crease lines.
        float normalLineHalfWidth = DisplayUtil.getPixelFromDp(context.getApplicationContext(), Constant.LINE_HALF_WIDTH_DEFAULT_DP);

        // Touch circle
        mTouchCircle = new GLCompositeCircle();

        // Point picked from Mouse/Finger
        glPointPickedMVFB = new GLPoint();
        // Picked points are drawn at the emphasis size. glPointMVFB keeps its default size, so
        // picks stand out against ordinary vertices.
        glPointPickedMVFB.setPointSize(Constant.POINT_SIZE_EMPHASIS);
        // The colour follows the crease pattern's input line type at construction time only;
        // nothing in this renderer updates it later.
        glPointPickedMVFB.setColor(LineType.getColor(mCP.inputLineType));

        glPointPicked = new GLPoint();
        glPointPicked.setPointSize(Constant.POINT_SIZE_EMPHASIS);
        glPointPicked.setColor(Color.COLOR_PICKED);

        // MVB Vertices
        glPointMVFB = new GLPoint();
        glPointMVFB.setColor(Color.COLOR_BOUNDARY);

        // Grid
        int gridDivision = sharedPreferences.getInt(PREF_GRID_DIVISION_KEY,
                PREF_GRID_DIVISIONS_INITIAL_VALUE);
        // The grid type is stored as a string. Byte.parseByte throws NumberFormatException if the
        // stored value is not a number in byte range.
        byte gridType = Byte.parseByte(sharedPreferences.getString(PREF_GRID_TYPE_KEY, PREF_GRID_TYPE_INITIAL_VALUE));
        // The grid must be updated with the saved division count and type before its render data
        // is read on the next line.
        mCP.grid.update(gridDivision, gridType);
        GLDataLinesWidth dataLinesWidth = mCP.grid.getRenderData();
        // The grid shape is built here but initialized in onSurfaceCreated, because GL calls need
        // a live GL context.
        glLineGrid = new GLLineOneColorWidth(dataLinesWidth.vertexPosition,
                dataLinesWidth.vertexAngleDeg,
                dataLinesWidth.drawOrder);
        glLineGrid.setColor(Color.COLOR_GRID);
        // 0.5 dp, half of the 1 dp used for normal lines.
        glLineGrid.setBaseLineHalfWidthPx(DisplayUtil.getPixelFromDp(context.getApplicationContext(),
                Constant.LINE_HALF_WIDTH_GRID_DP));

        // Picked lines
        glLinePicked = new GLCompositeLineOneColorWidth(Color.COLOR_PICKED, normalLineHalfWidth);
        glMirrorLinePicked = new GLLineOneColorWidth();
        glMirrorLinePicked.setColor(Color.COLOR_PICKED);
        // The mirror line uses its own dp constant rather than the normal line half width.
        glMirrorLinePicked.setBaseLineHalfWidthPx(DisplayUtil.getPixelFromDp(context.getApplicationContext(),
                Constant.LINE_HALF_WIDTH_MIRROR_DP));

        // MVB Lines
        glLineMVFB = new GLCompositeCpLineDashed(normalLineHalfWidth);

        // Selection Rect
        glSelection = new GLRectangleDashed();
        glSelection.setColor(Color.COLOR_SELECTION_RECT);
        glSelection.enableAlpha();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Base setup runs first, then each shape is initialized.
        super.onSurfaceCreated(gl, config);

        // The state is read again on each surface creation, so picked points and lines reappear
        // when the GL surface is recreated.
        CpState state = stateMachineManager.getState();

        // State Machine - GLPointPicked
        glPointPickedMVFB.initialize();
        glPointPickedMVFB.replaceRenderData(GLDataCpSimple.pointsToFloats(state.pointsPicked));

        // State Machine - PointPicked
        glPointPicked.initialize();
        // Null means no pending point; the shape then stays initialized with no render data.
        if (state.tempPointPicked != null) {
            glPointPicked.replaceRenderData(state.tempPointPicked.toFloatArray());
        }

        // MVFB Vertices
        glPointMVFB.initialize();
        // Vertices are filtered by the same two flags as the crease lines; both default to true.
        glPointMVFB.replaceRenderData(
                GLDataCpSimple.pointsToFloats(
                        mCP.pointMVFB,
                        sharedPreferences.getBoolean(PREF_DRAW_SHOW_MVB_LINES_KEY, true),
                        sharedPreferences.getBoolean(PREF_DRAW_SHOW_FLAT_LINES_KEY, true)
                ));

        // Grid
        glLineGrid.initialize();

        // Picked Lines
        GLDataLinesWidth[] dataLinePicked = GLDataLinesWidth.getRenderDataSplit(
                new ArrayList<>(state.linesPicked));
        glLinePicked.onSurfaceCreated(dataLinePicked);

        // Mirror Line Picked
        glMirrorLinePicked.initialize();

        // MVFB Lines
        GLDataCpLinesTypedWidth[] dataLinesPicked = GLDataCpLinesTypedWidth.getRenderDataSplit(
                mCP.lineMVFB,
                sharedPreferences.getBoolean(PREF_DRAW_SHOW_MVB_LINES_KEY, true),
                sharedPreferences.getBoolean(PREF_DRAW_SHOW_FLAT_LINES_KEY, true)
        );
        glLineMVFB.onSurfaceCreated(dataLinesPicked);
        // Dashed style defaults to false. The choice only switches alpha on the crease lines, as
        // setUseDashedLine shows.
        setUseDashedLine(sharedPreferences.getBoolean(PREF_USE_DASHED_LINES_KEY, false));

        // Touch Circle
        mTouchCircle.onSurfaceCreated();
        // Selection Rect
        glSelection.initialize();
    }

    @Override
    protected void draw(float[] scratch) {
        // Grid, vertex visibility and the other settings are checked on every frame, so a toggle
        // shows on the next render. The grid comes first and the selection rectangle last.
        if (sharedPreferences.getBoolean(PREF_DRAW_SHOW_GRID_KEY, true))
            glLineGrid.draw(scratch);

        glLineMVFB.draw(scratch);
        glLinePicked.draw(scratch);
        glMirrorLinePicked.draw(scratch);

        if (sharedPreferences.getBoolean(PREF_DRAW_SHOW_VERTICES_KEY, true))
            glPointMVFB.draw(scratch);
        glPointPickedMVFB.draw(scratch);
        glPointPicked.draw(scratch);
        mTouchCircle.draw(scratch);
        glSelection.draw(scratch);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The result is object units per screen pixel at the current zoom. For example, half size
        // 200 gives an object height of 400; on an 800 px tall surface at scale 1 that is 0.5, and
        // at scale 2 it is 0.25. Lines therefore keep a steady on-screen width.
        float lineWidthScale = (getObjectHalfSize() * 2) / (height * (float) currentScaleFactor);
        setLineWidthScaleFactor(lineWidthScale);
    }

    /**
     * Replaces only the grid's data; the grid visibility preference still decides in draw whether
     * it is painted.
     */
    void setGridLines(GLDataLinesWidth glDataLineBase) {
        glLineGrid.replaceRenderData(glDataLineBase);
    }

    void showTouchCircle(float objectX, float objectY, float objectRadius) {
        mTouchCircle.show(objectX, objectY, objectRadius);
    }

    void hideTouchCircle() {
        mTouchCircle.hide();
    }

    /**
     * Clears the four picked overlays. The grid, crease lines, vertices, touch circle and
     * selection stay.
     */
    void clearPicked() {
        glPointPickedMVFB.clearRenderData();
        glPointPicked.clearRenderData();
        glLinePicked.clearRenderData();
        glMirrorLinePicked.clearRenderData();
    }

    /**
     * Only the four line shapes scale their width; points, the touch circle and the selection
     * rectangle do not.
     */
    void setLineWidthScaleFactor(float scale) {
        glLineGrid.setLineWidthScaleFactor(scale);
        glLineMVFB.setLineWidthScaleFactor(scale);
        glLinePicked.setLineWidthScaleFactor(scale);
        glMirrorLinePicked.setLineWidthScaleFactor(scale);
    }

    /**
     * Only stores the value; onSurfaceChanged applies it the next time the surface changes.
     */
    void setCurrentScaleFactor(double currentScaleFactor) {
        this.currentScaleFactor = currentScaleFactor;
    }

    void setUseDashedLine(boolean useDashedLine) {
        if(useDashedLine) setDashedLineStyle();
        else setSolidLineStyle();
    }

    private void setDashedLineStyle() {
        glLineMVFB.enableAlpha();
    }

    private void setSolidLineStyle() {
        glLineMVFB.disableAlpha();
    }

    /**
     * The touch circle is not cleared here. Since mCP and stateMachineManager become null,
     * onSurfaceCreated must not run afterwards, because it reads both.
     */
    void clearAllOnDestroy() {
        glPointPickedMVFB.clearRenderData();
        glPointPicked.clearRenderData();
        glPointMVFB.clearRenderData();
        glLinePicked.clearRenderData();
        glMirrorLinePicked.clearRenderData();
        glLineMVFB.clearRenderData();
        glSelection.clearRenderData();
        glLineGrid.clearRenderData();

        mCP = null;
        stateMachineManager = null;
    }

}
