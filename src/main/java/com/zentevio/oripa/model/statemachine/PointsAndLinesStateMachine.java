package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.PointDouble;

/**
 * Picks pointAcceptedCount distinct points, then up to lineAcceptedCount distinct lines. Returns 3
 * when the line count is reached.
 */
public abstract class PointsAndLinesStateMachine extends CpStateMachine {
	
    private byte currentEvent;
    private final int pointAcceptedCount, lineAcceptedCount;
    protected PointsAndLinesStateMachine(byte toolType, boolean directSelectionEnabled, int pointAcceptedCount, int lineAcceptedCount) {
        super(toolType, directSelectionEnabled);
        if(directSelectionEnabled) {
            this.currentEvent = 1;
        } else {
            this.currentEvent = 0;
        }
        this.pointAcceptedCount = pointAcceptedCount;
        this.lineAcceptedCount = lineAcceptedCount;
    }
	
    @Override byte doDirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return 2;
            }
            // A repeated point falls through to the final return 2.
            if (!state.pointsPicked.contains(newPoint)) {
                state.pointsPicked.add(newPoint);
                if (state.pointsPicked.size() == pointAcceptedCount) {
                    currentEvent = 3;
                }
                return 0;
            }
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return 2;
            }
            // In direct mode a repeated line is rejected, while the indirect path below removes it
            // instead.
            if (!state.linesPicked.contains(newLine)) {
                state.linesPicked.add(newLine);
                if (state.linesPicked.size() == lineAcceptedCount) {
                    currentEvent = 4;
                    return 3;
                }
                return 1;
            }
        }
        return 2;
    }

    @Override byte doIndirectTransition(CreasePattern cp, boolean auxOn, PointDouble p, double nearnessEps) {
        if (state.pointsPicked.size() < pointAcceptedCount) {
            OriPoint newPoint = cp.findPoint(auxOn, p, nearnessEps);
            if (newPoint == null) {
                return 2;
            }
            // Same two-tap point confirmation as in PointsAndLineStateMachine. A repeated or
            // non-confirming point ends at the final return 2.
            switch (currentEvent) {
            case 0:
                if (!state.pointsPicked.contains(newPoint)) {
                    state.tempPointPicked = newPoint;
                    currentEvent = 1;
                    return 0;
                }
                break;
            case 1:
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
            default:
                break;
            }
        } else {
            OriLine newLine = cp.findLine(auxOn, p, nearnessEps);
            if (newLine == null) {
                return 2;
            } else {
                // Lines need no second tap here. Each tap toggles a line, and only the line count
                // decides completion, not currentEvent. With lineAcceptedCount 2, tapping L1, L1,
                // L2, L3 returns 1, 1, 1 and then 3.
                if (state.linesPicked.contains(newLine)) {
                    state.linesPicked.remove(newLine);
                } else {
                    state.linesPicked.add(newLine);
                    if (state.linesPicked.size() == lineAcceptedCount) {
                        currentEvent = 4;
                        return 3;
                    }
                }
                return 1;
            }
        }
        return 2;
    }
}
