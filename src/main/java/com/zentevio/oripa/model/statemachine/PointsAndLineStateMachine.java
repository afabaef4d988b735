package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

/**
 * Picks pointAcceptedCount distinct points, then exactly one line. The point phase ends as soon as
 * pointsPicked reaches that count.
 */
public abstract class PointsAndLineStateMachine extends CpStateMachine {
	
    private byte currentEvent;
    private final int pointAcceptedCount;
    /**
     * currentEvent is private and only doIndirectTransition reads it, so no branch ever checks the
     * start value CONFIRM_POINT used in direct mode.
     */
    protected PointsAndLineStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount) {
        super(toolType, directSelectionEnabled);
        if(directSelectionEnabled) {
            this.currentEvent = CpEvent.CONFIRM_POINT;
        } else {
            this.currentEvent = CpEvent.SET_TEMP_POINT;
        }
        this.pointAcceptedCount = pointAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        // Returns CHANGED_POINTS for an accepted point, FINISHED for the accepted line and NO_CHANGE
        // when nothing changed.
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // A point already picked is rejected, so pointsPicked never holds duplicates.
            if (!state.pointsPicked.contains(newPoint)) {
                state.pointsPicked.add(newPoint);
                if (state.pointsPicked.size() == pointAcceptedCount) {
                    currentEvent = CpEvent.CONFIRM_LINE;
                }
                return CpTransitionResult.CHANGED_POINTS;
            }
            return CpTransitionResult.NO_CHANGE;
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // In direct mode the first line found is taken at once, with no confirming second tap.
            state.linesPicked.add(newLine);
            currentEvent = CpEvent.FINISH;
            return CpTransitionResult.FINISHED;
        }
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // Each point needs two taps. The first stores it in tempPointPicked and a second tap
            // on the same point adds it. With pointAcceptedCount 2, taps on A, A, B, B fill the
            // points.
            switch (currentEvent) {
            case CpEvent.SET_TEMP_POINT:
                if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = CpEvent.CONFIRM_POINT;
                    return CpTransitionResult.CHANGED_POINTS;
                }
                break;
            case CpEvent.CONFIRM_POINT:
                // In this class the indirect path sets currentEvent to CONFIRM_POINT only when it
                // also sets tempPointPicked.
                if (state.tempPointPicked.equals(newPoint)) {
                    state.pointsPicked.add(newPoint);
                    state.tempPointPicked = null;
                    if(state.pointsPicked.size() < pointAcceptedCount) {
                        currentEvent = CpEvent.SET_TEMP_POINT;
                        return CpTransitionResult.CHANGED_POINTS;
                    } else {
                        currentEvent = CpEvent.SET_TEMP_LINE;//Go to Line mode
                        return CpTransitionResult.CHANGED_POINTS;
                    }
                } else if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = CpEvent.CONFIRM_POINT;
                    return CpTransitionResult.CHANGED_POINTS;
                }
                break;
            // From SET_TEMP_LINE onward no more points are taken here.
            default:
                break;
            }
            return CpTransitionResult.NO_CHANGE;
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return CpTransitionResult.NO_CHANGE;
            } else {
                // Only SET_TEMP_LINE (after the last point) or CONFIRM_LINE (a line awaiting
                // confirmation) accepts a line. After confirmation, FINISH rejects further lines
                // with NO_CHANGE.
                switch (currentEvent) {
                case CpEvent.SET_TEMP_LINE:
                    state.linesPicked.add(newLine);
                    currentEvent = CpEvent.CONFIRM_LINE;
                    return CpTransitionResult.CHANGED_LINES;
                case CpEvent.CONFIRM_LINE:
                    //Picking the same line again confirms it; another line replaces it.
                    if (state.linesPicked.contains(newLine)) {
                        currentEvent = CpEvent.FINISH;
                        return CpTransitionResult.FINISHED;
                    }
                    state.linesPicked.clear();
                    state.linesPicked.add(newLine);
                    currentEvent = CpEvent.CONFIRM_LINE;
                    return CpTransitionResult.CHANGED_LINES;
                default:
                    break;
                }
                return CpTransitionResult.NO_CHANGE;
            }
        }
    }
}
