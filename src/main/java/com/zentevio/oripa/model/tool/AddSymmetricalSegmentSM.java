/*
 * Draws a segment from the second picked point to where a mirrored copy of the first two points
 * meets a picked line. The mirror matrix is built from the second and third picked points. The
 * segment from the first to the second point is transformed by that matrix, and the result is
 * intersected with the first picked line.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsAndLineStateMachine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.Segment;

public class AddSymmetricalSegmentSM extends PointsAndLineStateMachine {

	public AddSymmetricalSegmentSM(final boolean directSelectionIsActive) {
		super(CpToolType.ADD_SYMMETRICAL_SEGMENT, directSelectionIsActive, 3);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddSymmetricalSegmentSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(final Context context, final CreasePattern target) {
		final CpState s = getState();

		final PointDouble[] points = s.pointsPicked.toArray(new PointDouble[0]);
		// Beyond the three points, at least one line must have been picked, since lines[0] is read
		// below.
		final OriLine[] lines = s.linesPicked.toArray(new OriLine[0]);

		final float[] matrix = GeomUtil.getMirrorTransformMatrix(points[1], points[2]);
		final Segment<PointDouble> mirrored = GeomUtil.getTransformedLine(points[0], points[1], matrix);

		final PointDouble intersection = GeomUtil.getLineIntersect(
				mirrored.start,
				mirrored.end,
				lines[0].start,
				lines[0].end);
		
		final HistoryGroup addOpGroup = new HistoryGroup(getToolType());

		// A null intersection leaves the group empty, so nothing is added to the pattern.
		if (intersection != null) {
			addOpGroup.add(addNewLine(target, points[1], intersection));
		}

		return addOpGroup;
	}
}
