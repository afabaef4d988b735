/*
 * Builds one new segment from a single picked start point plus an angle and a length read from the
 * PaintCpFragment in the activity's content view. The end point lies length units away in the
 * direction of the negated angle. The added line is the only item of the returned history group.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.PaintCpFragment;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsStateMachine;
import com.zentevio.oripa.util.PointDouble;

/**
 * 
 * State machine for adding segments by specifying a value. The length and
 * angle are taken from the fragment. The user picks the starting point of the
 * line, and the line is added.
 */
public class AddSegmentByValueDrawLineSM extends PointsStateMachine {

	public AddSegmentByValueDrawLineSM(boolean directSelectionIsActive) {
		super(CpToolType.ADD_SEGMENT_BY_VALUE, directSelectionIsActive, 1);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddSegmentByValueDrawLineSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		PointDouble[] points = getState().pointsPicked.toArray(new PointDouble[0]);
		
		PointDouble start = points[0];

		// The context must be an AppCompatActivity whose content fragment is a PaintCpFragment, or
		// these casts throw.
		AppCompatActivity activity = (AppCompatActivity) context;
		PaintCpFragment fragment = (PaintCpFragment)activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);

		// Example: an angle of 90 and a length of 10 from (0, 0) give -π/2 radians, so cos is 0
		// and sin is -1, and the end is (0, -10).
		double angleRad = Math.toRadians(fragment.getByValueButtonAngleDegText()*-1);
		double length = fragment.getByValueButtonLengthText();

		PointDouble end = new PointDouble(
				start.x + Math.cos(angleRad)*length,
				start.y + Math.sin(angleRad)*length);
		
		HistoryItem addOp = addNewLine(target, start, end);

		HistoryGroup addOpGroup = new HistoryGroup(getToolType());
		addOpGroup.add(addOp);

		return addOpGroup;
	}
}
