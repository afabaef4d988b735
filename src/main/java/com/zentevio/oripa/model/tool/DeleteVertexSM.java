/*
 * Removes picked vertices by handing them to the crease pattern's cleanStraightLines and returning
 * whatever history items it yields. finish works on the first picked point and
 * doBatchPointOperation on a set. Neither removes lines itself, so whether anything changes
 * depends entirely on what cleanStraightLines does with each point.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsStateMachine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteVertexSM extends PointsStateMachine {

	public DeleteVertexSM(boolean directSelectionIsActive) {
		super(CpToolType.DELETE_VERTEX, directSelectionIsActive, 1);
	}

	@Override
	public CpStateMachine getNew() {
		return new DeleteVertexSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		// The picked points are copied into a list and the first one used, so with several picks
		// the choice follows the set's iteration order.
		OriPoint[] points = (new ArrayList<>(s.pointsPicked)).toArray(new OriPoint[0]);
		OriPoint pointToRemove = points[0];

		Set<OriPoint> pointSet = new HashSet<>();
		pointSet.add(pointToRemove);
		List<HistoryItem> undoable = target.cleanStraightLines(pointSet);

		HistoryGroup deleteOpGroup = new HistoryGroup(getToolType());

		deleteOpGroup.addAll(undoable);
		
		return deleteOpGroup;
	}

	@Override
	protected HistoryGroup doBatchPointOperation(Context context, CreasePattern target, Set<OriPoint> points) {
		HistoryGroup states = new HistoryGroup(getToolType());
		
		// An empty set returns an empty group without calling the pattern.
		if (points.isEmpty()) {
			return states;
		}

		List<HistoryItem> undoable = target.cleanStraightLines(points);
		
		states.addAll(undoable);

		return states;
	}

	@Override
	public boolean hasBatchPointOperation() {
		return true;
	}
}
