/*
 * Byte codes a transition returns to report what its tap changed.
 */
package com.zentevio.oripa.model.statemachine;

public final class CpTransitionResult {
    public static final byte CHANGED_POINTS = 0, CHANGED_LINES = 1, NO_CHANGE = 2, FINISHED = 3;

    private CpTransitionResult() {}
}
