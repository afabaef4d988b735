/*
 * Keeps a selection of lines in the state's linesPicked set and offers whole-selection actions on
 * it. finish and doBatchLineOperation return empty history groups and leave the pattern as is.
 * deleteSelected alone alters the crease pattern, removing every selected line and then cleaning
 * up their endpoints.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.LinesToggleStateMachine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectLineSM extends LinesToggleStateMachine {
	public SelectLineSM(boolean directSelectionIsActive) {
		super(CpToolType.SELECT_LINE, directSelectionIsActive);
	}

	@Override
	public CpStateMachine getNew() {
		return new SelectLineSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		return new HistoryGroup(getToolType());
	}

	@Override
	protected HistoryGroup doBatchLineOperation(Context context, CreasePattern target, Set<OriLine> lines) {
		// Batch picks are only added to the selection, never toggled off, and duplicates collapse
		// because linesPicked is a Set.
		getState().linesPicked.addAll(lines);
		return new HistoryGroup(getToolType());
	}

	@Override
	public boolean hasBatchLineOperation() {
		return true;
	}
	
	public void deselectAll() {
		getState().linesPicked.clear();
	}
	
	public void selectAll(final CreasePattern target) {
		getState().linesPicked.addAll(target.lineMVFB.getAllLines());
	}
	
	public HistoryGroup deleteSelected(final CreasePattern target) {
		// The selection is read directly, not copied, and is left as it was after the lines are
		// removed.
		final Set<OriLine> lines = getState().linesPicked;
		final HistoryGroup states = new HistoryGroup(getToolType());

		if (lines.isEmpty()) {
			return states;
		}
		
		Set<OriPoint> pointsToAction = new HashSet<>();

		// Each selected line is removed and listed in its own HistoryItem. Endpoints are collected
		// so that cleanStraightLines runs once, after all removals.
		for (OriLine line : lines) {
			target.removeLine(line);
			HistoryItem state = new HistoryItem();
			state.oldLines.add(line);
			states.add(state);

			pointsToAction.add(line.start);
			pointsToAction.add(line.end);
		}
		
		// add os lines start point and endpoint to delete if these can be deleted
		// also. try to delete it and add to the state history
		final List<HistoryItem> undoable = target.cleanStraightLines(pointsToAction);
		states.addAll(undoable);
		
		return states;
	}
}
