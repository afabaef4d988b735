package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

/**
 * Picks only points. Returns CHANGED_POINTS for each point before the last, FINISHED once
 * pointAcceptedCount distinct points are held, and NO_CHANGE when nothing changed.
 */
public abstract class PointsStateMachine extends CpStateMachine {
	
    private byte currentEvent;
    private final int pointAcceptedCount;
	
    protected PointsStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount) {
        super(toolType, directSelectionEnabled);
        if(directSelectionEnabled) {
            this.currentEvent = CpEvent.CONFIRM_POINT;
        } else {
            this.currentEvent = CpEvent.SET_TEMP_POINT;
        }
        this.pointAcceptedCount = pointAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
        if (newPoint == null) {
            return CpTransitionResult.NO_CHANGE;
        }
        // A point already picked is rejected with NO_CHANGE, so the count grows only with distinct points.
        if (!state.pointsPicked.contains(newPoint)) {
            state.pointsPicked.add(newPoint);
            if (state.pointsPicked.size() < pointAcceptedCount) {
                return CpTransitionResult.CHANGED_POINTS;
            }
            currentEvent = CpEvent.FINISH;
            return CpTransitionResult.FINISHED;
        }
        return CpTransitionResult.NO_CHANGE;
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
        if (newPoint == null) {
            return CpTransitionResult.NO_CHANGE;
        }
        // Indirect mode needs two taps per point. FINISH after the last point sends any further
        // tap to the default case and a return of NO_CHANGE.
        switch (currentEvent) {
        case CpEvent.SET_TEMP_POINT:
            if (!state.pointsPicked.contains(newPoint)) {
                state.tempPointPicked = newPoint;
                currentEvent = CpEvent.CONFIRM_POINT;
                return CpTransitionResult.CHANGED_POINTS;
            }
            break;
        case CpEvent.CONFIRM_POINT:
            // The indirect path sets tempPointPicked whenever it moves to CONFIRM_POINT.
            if (state.tempPointPicked.equals(newPoint)) {
                state.pointsPicked.add(newPoint);
                state.tempPointPicked = null;
                if(state.pointsPicked.size() < pointAcceptedCount) {
                    currentEvent = CpEvent.SET_TEMP_POINT;
                    return CpTransitionResult.CHANGED_POINTS;
                } else {
                    currentEvent = CpEvent.FINISH;
                    return CpTransitionResult.FINISHED;
                }
            } else if (!state.pointsPicked.contains(newPoint)) {
                state.tempPointPicked = newPoint;
                currentEvent = CpEvent.CONFIRM_POINT;
                return CpTransitionResult.CHANGED_POINTS;
            }
            break;
        default:
            break;
        }
        return CpTransitionResult.NO_CHANGE;
    }
}
