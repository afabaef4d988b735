/*
 * Runs point-then-line picking for tools that need several lines: taps first fill
 * state.pointsPicked up to pointAcceptedCount, then state.linesPicked up to lineAcceptedCount.
 * Which phase a tap enters is decided only by the size of pointsPicked, not by currentEvent.
 * Direct mode takes a point or a line on one tap. Indirect mode needs two taps on the same point,
 * holding the first in tempPointPicked, but toggles lines with a single tap. Both paths read and
 * write the state inherited from CpStateMachine, and a subclass's finish reads the picks left
 * there.
 */
package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

/**
 * Picks pointAcceptedCount distinct points, then up to lineAcceptedCount distinct lines. Returns
 * FINISHED when the line count is reached.
 */
public abstract class PointsAndLinesStateMachine extends CpStateMachine {
	
    /**
     * Only the switch in doIndirectTransition branches on this value; doDirectTransition writes it
     * but never reads it.
     */
    private byte currentEvent;
    /**
     * Both counts are fixed at construction and set the target sizes of pointsPicked and
     * linesPicked.
     */
    private final int pointAcceptedCount, lineAcceptedCount;
    protected PointsAndLinesStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount, int lineAcceptedCount) {
        super(toolType, directSelectionEnabled);
        // Indirect mode starts at SET_TEMP_POINT, so its first tap reaches the first switch case
        // and becomes the temporary point.
        if(directSelectionEnabled) {
            this.currentEvent = CpEvent.CONFIRM_POINT;
        } else {
            this.currentEvent = CpEvent.SET_TEMP_POINT;
        }
        this.pointAcceptedCount = pointAcceptedCount;
        this.lineAcceptedCount = lineAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        // Once pointsPicked reaches pointAcceptedCount, every later tap goes to the line branch,
        // since points are never removed here.
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // A repeated point falls through to the final NO_CHANGE.
            if (!state.pointsPicked.contains(newPoint)) {
                state.pointsPicked.add(newPoint);
                if (state.pointsPicked.size() == pointAcceptedCount) {
                    currentEvent = CpEvent.CONFIRM_LINE;
                }
                return CpTransitionResult.CHANGED_POINTS;
            }
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // A repeated line falls through to NO_CHANGE. With lineAcceptedCount 2, tapping L1,
            // L1, L2 returns CHANGED_LINES, NO_CHANGE, then FINISHED.
            if (!state.linesPicked.contains(newLine)) {
                state.linesPicked.add(newLine);
                if (state.linesPicked.size() == lineAcceptedCount) {
                    currentEvent = CpEvent.FINISH;
                    return CpTransitionResult.FINISHED;
                }
                return CpTransitionResult.CHANGED_LINES;
            }
        }
        return CpTransitionResult.NO_CHANGE;
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return CpTransitionResult.NO_CHANGE;
            }
            // Same two-tap point confirmation as in PointsAndLineStateMachine. A repeated or
            // non-confirming point ends at the final NO_CHANGE.
            switch (currentEvent) {
            case CpEvent.SET_TEMP_POINT:
                if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = CpEvent.CONFIRM_POINT;
                    return CpTransitionResult.CHANGED_POINTS;
                }
                break;
            case CpEvent.CONFIRM_POINT:
                // A second tap on the held temporary point commits it. A tap on a different,
                // unpicked point moves the temporary point there instead, and a tap on an already
                // picked point changes nothing.
                if (state.tempPointPicked.equals(newPoint)) {
                    state.pointsPicked.add(newPoint);
                    state.tempPointPicked = null;
                    if(state.pointsPicked.size() < pointAcceptedCount) {
                        currentEvent = CpEvent.SET_TEMP_POINT;
                        return CpTransitionResult.CHANGED_POINTS;
                    } else {
                        // pointsPicked now equals pointAcceptedCount, so the next tap is handled
                        // by the line branch below.
                        currentEvent = CpEvent.SET_TEMP_LINE;//Go to Line mode
                        return CpTransitionResult.CHANGED_POINTS;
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
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return CpTransitionResult.NO_CHANGE;
            } else {
                // Lines need no second tap here. Each tap toggles a line, and only the line count
                // decides completion, not currentEvent. With lineAcceptedCount 2, tapping L1, L1,
                // L2, L3 returns CHANGED_LINES three times and then FINISHED.
                if (state.linesPicked.contains(newLine)) {
                    state.linesPicked.remove(newLine);
                } else {
                    state.linesPicked.add(newLine);
                    // Lines are added one at a time, so the size reaches lineAcceptedCount exactly
                    // on the tap that completes the set.
                    if (state.linesPicked.size() == lineAcceptedCount) {
                        currentEvent = CpEvent.FINISH;
                        return CpTransitionResult.FINISHED;
                    }
                }
                return CpTransitionResult.CHANGED_LINES;
            }
        }
        return CpTransitionResult.NO_CHANGE;
    }
}
