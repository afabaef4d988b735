package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

/**
 * Picks only points. Returns 0 for each point before the last, 3 once pointAcceptedCount distinct
 * points are held, and 2 when nothing changed.
 */
public abstract class PointsStateMachine extends CpStateMachine {
	
    private byte currentEvent;
    private final int pointAcceptedCount;
	
    protected PointsStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount) {
        super(toolType, directSelectionEnabled);
        if(directSelectionEnabled) {
            this.currentEvent = 1;
        } else {
            this.currentEvent = 0;
        }
        this.pointAcceptedCount = pointAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
        if (newPoint == null) {
            return 2;
        }
        // A point already picked is rejected with 2, so the count grows only with distinct points.
        if (!state.pointsPicked.contains(newPoint)) {
            state.pointsPicked.add(newPoint);
            if (state.pointsPicked.size() < pointAcceptedCount) {
                return 0;
            }
            currentEvent = 4;
            return 3;
        }
        return 2;
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
        if (newPoint == null) {
            return 2;
        }
        // Indirect mode needs two taps per point. Event 4 after the last point sends any further
        // tap to the default case and a return of 2.
        switch (currentEvent) {
        case 0:
            if (!state.pointsPicked.contains(newPoint)) {
                state.tempPointPicked = newPoint;
                currentEvent = 1;
                return 0;
            }
            break;
        case 1:
            // The indirect path sets tempPointPicked whenever it moves to event 1.
            if (state.tempPointPicked.equals(newPoint)) {
                state.pointsPicked.add(newPoint);
                state.tempPointPicked = null;
                if(state.pointsPicked.size() < pointAcceptedCount) {
                    currentEvent = 0;
                    return 0;
                } else {
                    currentEvent = 4;
                    return 3;
                }
            } else if (!state.pointsPicked.contains(newPoint)) {
                state.tempPointPicked = newPoint;
                currentEvent = 1;
                return 0;
            }
            break;
        default:
            break;
        }
        return 2;
    }
}
