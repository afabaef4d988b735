/*
 * Adds segments joining each picked point to the incenter that GeomUtil computes for the triangle
 * formed by the first three points.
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
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

public class AddTriangleIncenterSM extends PointsStateMachine {

	public AddTriangleIncenterSM(boolean directSelectionIsActive) {
		super(CpToolType.ADD_TRIANGLE_INCENTER, directSelectionIsActive, 3);
	}

	@Override
	public CpStateMachine getNew() {
		return new AddTriangleIncenterSM(getDirectSelectionEnabled());
	}

	@Override
	public HistoryGroup finish(Context context, CreasePattern target) {
		CpState s = getState();

		PointDouble[] points = s.pointsPicked.toArray(new PointDouble[0]);
		// Only the first three picked points form the triangle. The loop below draws from every
		// picked point, in pick order, so the group holds one add item per point.
		PointDouble incenter = GeomUtil.getIncenter(points[0], points[1], points[2]);

		HistoryGroup addOpGroup = new HistoryGroup(getToolType());

		for(PointDouble point : points){
			HistoryItem addOp = addNewLine(target, point, incenter);
			addOpGroup.add(addOp);
		}
		
		return addOpGroup;
	}
}
