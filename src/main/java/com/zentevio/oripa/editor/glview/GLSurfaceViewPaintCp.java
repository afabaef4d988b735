/*
 * Turns touch gestures on the crease pattern editor's GL surface into tool state-machine
 * transitions, and keeps the renderer's highlight and line buffers in step with the results. Taps
 * and long presses become StateMachineManager transitions. doAllActions reads the returned result
 * code and either redraws picked points or lines or commits the finished edit. For tools with a
 * batch operation, onScroll records the drag start and draws a selection box, and onTouchEvent
 * runs the batch operation on ACTION_UP. Each committed edit goes through updateHistory, which
 * stores it as a new history branch, marks the pattern modified and rebuilds the line and point
 * render data.
 */
package com.zentevio.oripa.editor.glview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.zentevio.oripa.R;
import com.zentevio.oripa.editor.PaintCpFragment;
import com.zentevio.oripa.editor.ProjectDataFragment;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.renderdata.GLDataCpLinesTypedWidth;
import com.zentevio.oripa.model.renderdata.GLDataCpSimple;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.CpTransitionResult;
import com.zentevio.oripa.model.statemachine.StateMachineManager;
import com.zentevio.oripa.model.tool.SelectLineSM;
import com.zentevio.oripa.resource.Constant;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Render the cp on GLSurfaceView.
 *
 */
public class GLSurfaceViewPaintCp extends AbstractGLSurfaceView {

    /**
     * Read on each tap and refresh for the grid and line-visibility flags; every lookup defaults
     * to true when the key is unset.
     */
    private final SharedPreferences sharedPreferences;
    private final GLRendererPaintCp mRenderer;
    /**
     * Both this and stateMachineManager are nulled by clearAllOnDestroy, so the gesture and
     * refresh methods must only run before that call.
     */
    private CreasePattern mCP;

    private StateMachineManager stateMachineManager;

    // A selection gets interrupted when more than one pointer touches the
    // screen while it is in progress. The batch operation is then skipped
    // when the finger is lifted, so the selection attempt is "cancelled".
    private boolean selectionInProgress = false;
    /**
     * Set in onScroll when a second pointer appears, and reset together with selectionInProgress
     * on ACTION_UP; while set, the release skips the batch operation.
     */
    private boolean selectionInterrupted = false;

    /**
     * Object-space start of the current drag. It is set on the first scroll event of a selection,
     * passed as one corner to the batch operation, and cleared on ACTION_UP.
     */
    private OriPoint initialSelectObjectXY = null;

    public GLSurfaceViewPaintCp(Context context) {
        super(context);

        mRenderer = new GLRendererPaintCp(context);
        initializeRenderer(mRenderer);

        // The cast requires the context to be an AppCompatActivity; the crease pattern and state
        // machine are taken from this fragment rather than created here.
        ProjectDataFragment fragment = ProjectDataFragment.findOrCreateRetainFragment(((AppCompatActivity)context).getSupportFragmentManager());
        mCP = fragment.getCP();
        stateMachineManager = fragment.getStateMachineManager();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Seeds the renderer with the current zoom so it is correct before any scale-change
        // callback arrives.
        mRenderer.setCurrentScaleFactor(mScaleFactor);
    }

    /**
     * Drops this view's references to the shared model objects and lets the renderer release its
     * own data; no gesture should reach the view afterwards.
     */
    public void clearAllOnDestroy() {
        mCP = null;
        stateMachineManager = null;
        mRenderer.clearAllOnDestroy();
    }

    @Override
    void onScaleFactorChange(double scaleFactor) {
        mRenderer.setCurrentScaleFactor(scaleFactor);
        // The object-space length of one touch pixel, so lines keep a constant on-screen width as
        // the zoom changes.
        mRenderer.setLineWidthScaleFactor((float) getObjectValFromTouchPx(1.));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        super.onTouchEvent(e);

        // when finger is off the screen, try to do batch operation
        if ((e.getAction() == MotionEvent.ACTION_UP)
                && (stateMachineManager.hasBatchLineOperation() || stateMachineManager.hasBatchPointOperation())) {
            // The batch runs only if a drag was started in onScroll, exactly one pointer is
            // lifting, and no second finger joined. A plain tap never sets selectionInProgress, so
            // it triggers nothing here.
            if ((e.getPointerCount() == 1) && selectionInProgress && !selectionInterrupted) {
                // The end point goes through the same touch → world → object chain as the start
                // point recorded in onScroll.
                OriPoint pt = new OriPoint(mRenderer.getObjectPointFromWorldPointDouble(getWorldXFromTouchX(e.getX()), getWorldYFromTouchY(e.getY())));
                // Placeholder that one of the branches below always replaces; the point operation
                // wins when the machine reports both kinds.
                HistoryGroup historyG = new HistoryGroup(stateMachineManager.getToolType());

                if (stateMachineManager.hasBatchPointOperation()) {
                    historyG = stateMachineManager.doBatchPointOperation(getContext(), mCP, initialSelectObjectXY, pt);
                }
                else if (stateMachineManager.hasBatchLineOperation()) {
                    historyG = stateMachineManager.doBatchLineOperation(getContext(), mCP, initialSelectObjectXY,
                                                                        pt);
                    // An empty group means the drag changed only the selection, not the pattern,
                    // so only the picked-line highlight is redrawn and the machine keeps its
                    // picked lines.
                    if (historyG.isEmpty()) {
                        GLDataLinesWidth[] renderDataSplit = GLDataLinesWidth.getRenderDataSplit(
                                new ArrayList<>(stateMachineManager.getState().linesPicked));
                        mRenderer.glLinePicked.replaceRenderData(renderDataSplit);
                    }
                }
                // A real edit is recorded, highlights are cleared and the machine returns to its
                // start state.
                if (!historyG.isEmpty()) {
                    updateHistory(historyG);
                    clearPicked();
                    stateMachineManager.resetMachine();
                }
            }
            // The gesture is over -> no selection in progress.
            // Reset the flags.
            selectionInProgress = false;
            // Reset on every release for batch tools, whether or not the batch ran, so the next
            // drag starts fresh.
            selectionInterrupted = false;

            initialSelectObjectXY = null;
            // We just want to clear up what was drawn during selection
            mRenderer.glSelection.clearRenderData();
            requestRender();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float touchX = e.getX();
        float touchY = e.getY();
        // Converts the press to object coordinates; touchRadius is the object-space size of the
        // touch area.
        PointDouble touchXY = mRenderer.getObjectPointFromWorldPointDouble(getWorldXFromTouchX(touchX), getWorldYFromTouchY(touchY));
        double touchRadius = getObjectRadiusFromTouchPxRadius();

        // The grid preference doubles as the snap flag for long presses, unlike single taps, which
        // also turn snapping off for batch tools.
        byte actionType = stateMachineManager.doLongTransition(mCP,
                sharedPreferences.getBoolean(getContext().getString(R.string.paint_pref_show_grid_key), true),
                touchXY,
                touchRadius);

        // the mirrored lines tool shows the picked mirror line
        if (stateMachineManager.getToolType() == CpToolType.ADD_MIRRORED_LINES && actionType != CpTransitionResult.NO_CHANGE) {
            // The mirror tool's axis, tempLinePicked, is drawn in its own buffer, separate from
            // ordinary picked lines.
            GLDataLinesWidth cLine = GLDataLinesWidth.getRenderData(stateMachineManager.getState().tempLinePicked);
            mRenderer.glMirrorLinePicked.replaceRenderData(cLine);
            requestRender();
        }
        // Every result code, including NO_CHANGE, still goes through doAllActions, which ignores
        // codes it does not handle.
        doAllActions(actionType);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);

        // If the tool state machine has no batch operation (that is, it doesn't select anything),
        // skip selection entirely
        if (stateMachineManager.hasBatchPointOperation() || stateMachineManager.hasBatchLineOperation()) {
            // The first scroll event of a gesture only records the start point and dash length and
            // draws nothing; the box appears from the second event on.
            if (!selectionInProgress) {
                // A new selection operation started
                selectionInProgress = true;

                // e1 is the gesture's down event, so the start corner stays fixed for the whole
                // drag.
                PointF initialPt = mRenderer.getObjectPointFromWorldPointFloat(getWorldXFromTouchX(e1.getX()), getWorldYFromTouchY(e1.getY()));
                initialSelectObjectXY = new OriPoint(initialPt.x, initialPt.y);

                // Dash length is converted from touch pixels to object length so dashes look the
                // same at any zoom.
                mRenderer.glSelection.setDashLength((float)getObjectLengthFromTouchPixelSelectDashLength());
                return true;
            }
            // Selection continues
            if (e2.getPointerCount() != 1) {
                // Selection is interrupted, register it
                if (!selectionInterrupted) {
                    // clear up what was drawn by selection
                    mRenderer.glSelection.clearRenderData();
                    requestRender();
                }
                selectionInterrupted = true;
                return true;
            }
            // Draw the selection box
            PointF initialPt = mRenderer.getObjectPointFromWorldPointFloat(getWorldXFromTouchX(e1.getX()), getWorldYFromTouchY(e1.getY()));
            PointF endPt = mRenderer.getObjectPointFromWorldPointFloat(getWorldXFromTouchX(e2.getX()), getWorldYFromTouchY(e2.getY()));
            mRenderer.glSelection.replaceRenderData(initialPt.x, initialPt.y, endPt.x, endPt.y);
            requestRender();
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires before a tap is confirmed as single, giving immediate visual feedback; the actual
        // tool transition happens in onSingleTapConfirmed.
        PointF touchXY = mRenderer.getObjectPointFromWorldPointFloat(getWorldXFromTouchX(e.getX()), getWorldYFromTouchY(e.getY()));
        mRenderer.showTouchCircle(touchXY.x, touchXY.y, (float)getObjectRadiusFromTouchPxRadius());
        requestRender();

        // Each tap gets its own Timer thread. The task cancels that timer after hiding the circle,
        // so the thread ends after one run.
        Timer t = new Timer();
        // Hides the circle again after a short while, then ends the timer's thread.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                mRenderer.hideTouchCircle();
                requestRender();
                t.cancel();
            }
        }, Constant.TOUCH_CIRCLE_DURATION_MILLISECONDS);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PointDouble touchXY = mRenderer.getObjectPointFromWorldPointDouble(getWorldXFromTouchX(e.getX()), getWorldYFromTouchY(e.getY()));
        // Clamped to at least GeomUtil.EPS, so an extreme zoom that shrinks the radius to zero
        // still gives a positive search radius.
        double touchRadius = Math.max(GeomUtil.EPS, getObjectRadiusFromTouchPxRadius());

        // Snapping applies only when the machine has no batch operation and the grid preference is
        // on (default true).
        boolean snap = !stateMachineManager.hasBatchPointOperation() && !stateMachineManager.hasBatchLineOperation()
                && sharedPreferences.getBoolean(getContext().getString(R.string.paint_pref_show_grid_key), true);

        byte actionType = stateMachineManager.doTransition(mCP, snap, touchXY, touchRadius);
        doAllActions(actionType);
        return true;
    }

    /**
     * CHANGED_POINTS and CHANGED_LINES refresh the highlights and FINISHED commits the tool result.
     * Any other code returns without touching render data or requesting a render.
     */
    private void doAllActions(byte actionType) {
        CpState state = stateMachineManager.getState();

        switch (actionType) {
            case CpTransitionResult.CHANGED_POINTS: // point picked
                // tempPointPicked is the single candidate highlight; pointsPicked holds the
                // collected points, drawn in the buffer whose color setInputLineType sets.
                if(state.tempPointPicked==null) {
                    mRenderer.glPointPicked.clearRenderData();
                }else{
                    mRenderer.glPointPicked.replaceRenderData(state.tempPointPicked.toFloatArray());
                }

                if (state.pointsPicked.isEmpty()) {
                    mRenderer.glPointPickedMVFB.clearRenderData();
                } else {
                    mRenderer.glPointPickedMVFB.replaceRenderData(GLDataCpSimple.pointsToFloats(state.pointsPicked));
                }
                break;
            case CpTransitionResult.CHANGED_LINES: // line picked
                if (state.linesPicked.isEmpty()) {
                    mRenderer.glLinePicked.clearRenderData();
                } else {
                    // colored lines
                    GLDataLinesWidth[] renderDataSplit = GLDataLinesWidth.getRenderDataSplit(
                                    new ArrayList<>(stateMachineManager.getState().linesPicked));
                    mRenderer.glLinePicked.replaceRenderData(renderDataSplit);
                }
                break;

            case CpTransitionResult.FINISHED: // finish the tool operation
                // Highlights and the machine are reset even if finish returns an empty group,
                // which updateHistory then ignores.
                HistoryGroup historyG = stateMachineManager.finish(getContext(), mCP);
                updateHistory(historyG);

                clearPicked();
                stateMachineManager.resetMachine();
                break;
            default:
                // Unhandled codes return here, skipping the requestRender below.
                return;
        }
        requestRender();
    }

    public void setInputLineType(byte type) {
        mCP.inputLineType = type;
        // Keeps the picked-point color matching the line type that new lines will get.
        mRenderer.glPointPickedMVFB.setColor(LineType.getColor(type));
    }

    /**
     * Rebuilds every point and line buffer from mCP using the visibility preferences;
     * updateHistory calls this after each committed edit.
     */
    public void refreshGLLinesPoints() {

        boolean showMVLines = sharedPreferences.getBoolean(getContext().getString(R.string.paint_pref_show_mvb_lines_key), true);
        boolean showFlatLines = sharedPreferences.getBoolean(getContext().getString(R.string.paint_pref_show_flat_lines_key), true);

        // points
        mRenderer.glPointMVFB.replaceRenderData(GLDataCpSimple.pointsToFloats(mCP.pointMVFB, showMVLines, showFlatLines));

        // lines
        GLDataCpLinesTypedWidth[] renderDataSplit = GLDataCpLinesTypedWidth.getRenderDataSplit(
                        mCP.lineMVFB, showMVLines, showFlatLines);
        mRenderer.glLineMVFB.replaceRenderData(renderDataSplit);
    }

    public void clearPicked() {
        mRenderer.clearPicked();
    }

    public void setGridLines(GLDataLinesWidth gl) {
        mRenderer.setGridLines(gl);
    }

    public void setUseDashedLine(boolean useDashedLine) {
        mRenderer.setUseDashedLine(useDashedLine);
    }

    /**
     * The cast throws ClassCastException unless the current machine is a SelectLineSM; the same
     * holds for the deselect and delete methods below.
     */
    public void selectAllCpLines() {

        ((SelectLineSM) stateMachineManager.getCurrentMachine()).selectAll(mCP);

        // colored lines
        GLDataLinesWidth[] renderDataSplit = GLDataLinesWidth.getRenderDataSplit(
                        new ArrayList<>(stateMachineManager.getState().linesPicked));
        mRenderer.glLinePicked.replaceRenderData(renderDataSplit);
        requestRender();
    }

    public void deselectAllCpLines() {
        ((SelectLineSM) stateMachineManager.getCurrentMachine()).deselectAll();

        mRenderer.glLinePicked.clearRenderData();
        requestRender();
    }

    public void deleteSelectedCpLines() {
        // The deletion is committed as history, and the machine is reset whether or not anything
        // was deleted.
        HistoryGroup historyG = ((SelectLineSM) stateMachineManager.getCurrentMachine()).deleteSelected(mCP);
        updateHistory(historyG);

        clearPicked();
        stateMachineManager.resetMachine();
        requestRender();
    }

    private void updateHistory(HistoryGroup historyG) {
        // An empty group records nothing, leaves the undo and redo buttons unchanged and skips the
        // refresh.
        if (historyG.isEmpty()) {
            return;
        }
        // A new branch discards the redo path, which is why redo is disabled below while undo is
        // enabled.
        mCP.historyManager.newBranch(historyG);
        mCP.modified = true;

        // enable/disable undo/redo buttons
        PaintCpFragment paintCpFragment = (PaintCpFragment) ((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Expects a PaintCpFragment in android.R.id.content of the hosting activity.
        paintCpFragment.setEnabledUndo(true);
        paintCpFragment.setEnabledRedo(false);
        
        // refresh lines and points
        refreshGLLinesPoints();
    }
}
