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
     * start value 1 used in direct mode.
     */
    protected PointsAndLineStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount) {
        super(toolType, directSelectionEnabled);
        if(directSelectionEnabled) {
            this.currentEvent = 1;
        } else {
            this.currentEvent = 0;
        }
        this.pointAcceptedCount = pointAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        // Returns 0 for an accepted point, 3 for the accepted line and 2 when nothing changed.
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return 2;
            }
            // A point already picked is rejected, so pointsPicked never holds duplicates.
            if (!state.pointsPicked.contains(newPoint)) {
                state.pointsPicked.add(newPoint);
                if (state.pointsPicked.size() == pointAcceptedCount) {
                    currentEvent = 3;
                }
                return 0;
            }
            return 2;
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return 2;
            }
            // In direct mode the first line found is taken at once, with no confirming second tap.
            state.linesPicked.add(newLine);
            currentEvent = 4;
            return 3;
        }
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return 2;
            }
            // Each point needs two taps. The first stores it in tempPointPicked and a second tap
            // on the same point adds it. With pointAcceptedCount 2, taps on A, A, B, B fill the
            // points.
            switch (currentEvent) {
            case 0:
                if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = 1;
                    return 0;
                }
                break;
            case 1:
                // In this class the indirect path sets currentEvent to 1 only when it also sets
                // tempPointPicked.
                if (state.tempPointPicked.equals(newPoint)) {
                    state.pointsPicked.add(newPoint);
                    state.tempPointPicked = null;
                    if(state.pointsPicked.size() < pointAcceptedCount) {
                        currentEvent = 0;
                        return 0;
                    } else {
                        currentEvent = 2;//Go to Line mode
                        return 0;
                    }
                } else if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = 1;
                    return 0;
                }
                break;
            // From event 2 onward no more points are taken here.
            default:
                break;
            }
            return 2;
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return 2;
            } else {
                // Only event 2 (after the last point) or event 3 (a line awaiting confirmation)
                // accepts a line. After confirmation, event 4 rejects further lines with 2.
                switch (currentEvent) {
                case 2:
                    state.linesPicked.add(newLine);
                    currentEvent = 3;
                    return 1;
                case 3:
                    //Picking the same line again confirms it; another line replaces it.
                    if (state.linesPicked.contains(newLine)) {
                        currentEvent = 4;
                        return 3;
                    }
                    state.linesPicked.clear();
                    state.linesPicked.add(newLine);
                    currentEvent = 3;
                    return 1;
                default:
                    break;
                }
                return 2;
            }
        }
    }
}
