/*
 * Adds a straight segment between the first two picked points and returns it as a one-item history
 * group.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsStateMachine;
import com.zentevio.oripa.util.PointDouble;

public class AddSegmentSM extends PointsStateMachine {

	public AddSegmentSM(boolean directSelectionIsActive) {
		super(CpToolType.ADD_SEGMENT, directSelectionIsActive, 2);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddSegmentSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		// Pick order sets direction: points[0] becomes the start and points[1] the end passed to
		// addNewLine.
		PointDouble[] points = s.pointsPicked.toArray(new PointDouble[0]);

		HistoryItem addOp = addNewLine(target, points[0], points[1]);

		// The group is tagged with this tool's type, ADD_SEGMENT, taken from the constructor.
		HistoryGroup addOpGroup = new HistoryGroup(getToolType());
		addOpGroup.add(addOp);

		return addOpGroup;
	}
}
