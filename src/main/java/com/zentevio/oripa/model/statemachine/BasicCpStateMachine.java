/*
 * Contract for a crease-pattern editing tool. Taps and long taps go through doTransition and
 * doLongTransition, which return CpTransitionResult codes, and getState exposes the current picks.
 * The batch methods act on the rectangle between two corner points when the matching has-method
 * returns true, and finish applies the tool and returns its HistoryGroup.
 */
package com.zentevio.oripa.model.statemachine;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.util.PointDouble;

public interface BasicCpStateMachine {
    boolean getDirectSelectionEnabled();

    byte getToolType();

    byte doTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta);

    byte doLongTransition(final CreasePattern origami, final boolean sensitive, final PointDouble p, final double delta);

    CpState getState();

    boolean hasBatchLineOperation();

    HistoryGroup doBatchLineOperation(final Context context, final CreasePattern origami, final OriPoint start, final OriPoint end);

    boolean hasBatchPointOperation();

    HistoryGroup doBatchPointOperation(final Context context, final CreasePattern origami, final OriPoint start, final OriPoint end);

    HistoryGroup finish(final Context context, final CreasePattern origami);
}
