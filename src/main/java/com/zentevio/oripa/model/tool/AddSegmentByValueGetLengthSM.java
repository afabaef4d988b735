/*
 * Measures the distance between two picked points and writes it into the PaintCpFragment's
 * by-value length field, where AddSegmentByValueDrawLineSM reads it as the segment length. Nothing
 * is added to the crease pattern, so the returned history group is empty.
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
 * points, calculate the length to paint, then display it on the GUI.
 */
public class AddSegmentByValueGetLengthSM extends PointsStateMachine {

	public AddSegmentByValueGetLengthSM(boolean directSelectionIsActive) {
		super(CpToolType.ADD_SEGMENT_BY_VALUE, directSelectionIsActive, 2);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddSegmentByValueGetLengthSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		PointDouble[] points = s.pointsPicked.toArray(new PointDouble[0]);
		// The distance is stored as is, with no sign change, unlike the angle written by the angle
		// tool.
		double length = GeomUtil.getDistance(points[0], points[1]);

		// As in the other by-value tools, the context must be an AppCompatActivity hosting a
		// PaintCpFragment as its content, or the casts throw.
		AppCompatActivity activity = (AppCompatActivity) context;
		PaintCpFragment fragment = (PaintCpFragment)activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		fragment.setByValueButtonLengthText(length);

		return new HistoryGroup(getToolType());
	}
}
