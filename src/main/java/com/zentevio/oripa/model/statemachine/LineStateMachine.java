/*
 * Tool base that picks a single line, with currentEvent holding the step. In direct mode one tap
 * on a line picks it and reports FINISHED. In indirect mode the first tap picks a line, a tap on
 * the same line confirms and finishes, and a tap on another line replaces the pick. Taps that miss
 * every line change nothing.
 */
package com.zentevio.oripa.model.statemachine;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.util.PointDouble;

public abstract class LineStateMachine extends CpStateMachine {
    private byte currentEvent;

    protected LineStateMachine(final byte toolType, final boolean directSelectionEnabled) {
        super(toolType, directSelectionEnabled);
        // Direct mode starts at CONFIRM_LINE, but doDirectTransition never reads currentEvent, so
        // each hit there adds its line and reports FINISHED again.
        if (directSelectionEnabled) {
            this.currentEvent = CpEvent.CONFIRM_LINE;
        } else {
            this.currentEvent = CpEvent.SET_TEMP_LINE;
        }
    }

    @Override
    byte doDirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        final OriLine l = origami.findLine(sensitive, p, delta);
        if (l == null) return CpTransitionResult.NO_CHANGE;
        state.linesPicked.add(l);
        currentEvent = CpEvent.FINISH;
        return CpTransitionResult.FINISHED;
    }

    @Override
    byte doIndirectTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta) {
        final OriLine l = origami.findLine(sensitive, p, delta);
        if (l == null) return CpTransitionResult.NO_CHANGE;
        switch (currentEvent) {
            // Once finished, further taps return NO_CHANGE; nothing in this class resets
            // currentEvent.
            case CpEvent.FINISH:
                return CpTransitionResult.NO_CHANGE;
            case CpEvent.SET_TEMP_LINE:
                state.linesPicked.add(l);
                currentEvent = CpEvent.CONFIRM_LINE;
                return CpTransitionResult.CHANGED_LINES;
            case CpEvent.CONFIRM_LINE:
                if (state.linesPicked.contains(l)) {
                    currentEvent = CpEvent.FINISH;
                    return CpTransitionResult.FINISHED;
                }
                state.linesPicked.clear();
                state.linesPicked.add(l);
                currentEvent = CpEvent.CONFIRM_LINE;
                return CpTransitionResult.CHANGED_LINES;
        }
        return CpTransitionResult.NO_CHANGE;
    }
}
