/*
 * Tool base for picking several lines. Each tap on a line adds it to linesPicked, or removes it if
 * already there, the same way in direct and indirect mode. The result is CHANGED_LINES on a hit
 * and NO_CHANGE on a miss, never FINISHED.
 */
package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.util.PointDouble;

public abstract class LinesToggleStateMachine extends CpStateMachine {
    protected LinesToggleStateMachine(final byte toolType, final boolean directSelectionEnabled) {
        super(toolType, directSelectionEnabled);
    }

    @Override
    byte doDirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        return doIndirectTransition(origami, sensitive, p, delta);
    }

    @Override
    byte doIndirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        final OriLine l = origami.findLine(sensitive, p, delta);
        if (l == null) return CpTransitionResult.NO_CHANGE;
        if (state.linesPicked.contains(l)) {
            state.linesPicked.remove(l);
        } else {
            state.linesPicked.add(l);
        }
        return CpTransitionResult.CHANGED_LINES;
    }
}
