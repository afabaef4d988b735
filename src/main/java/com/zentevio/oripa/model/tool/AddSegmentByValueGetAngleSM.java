/*
 * Reads the angle between two picked points and writes it, in degrees, into the PaintCpFragment's
 * by-value angle field instead of drawing anything. It returns an empty history group, since the
 * crease pattern is left unchanged.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.zentevio.oripa.editor.PaintCpFragment;
import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsStateMachine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

/**
 * 
 * State machine for adding segments by specifying a value. We here pick 2
 * points, calculate the angle to paint, then display it on the GUI.
 */
public class AddSegmentByValueGetAngleSM extends PointsStateMachine {

	public AddSegmentByValueGetAngleSM(boolean directSelectionIsActive) {
		super(CpToolType.ADD_SEGMENT_BY_VALUE, directSelectionIsActive, 2);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddSegmentByValueGetAngleSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		// Only the first two picked points are used. If GeomUtil reports -π/2 radians, the stored
		// degrees become 90. AddSegmentByValueDrawLineSM negates that value again, so the two sign
		// flips cancel when the line is drawn.
		PointDouble[] points = s.pointsPicked.toArray(new PointDouble[0]);
		
		// The angle is shown negated.
		double degrees = Math.toDegrees(GeomUtil.getAngleRadians(points[0], points[1])) * -1;
		
		AppCompatActivity activity = (AppCompatActivity) context;
		PaintCpFragment fragment = (PaintCpFragment)activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		fragment.setByValueButtonAngleDegText(degrees);

		return new HistoryGroup(getToolType());
	}
}
