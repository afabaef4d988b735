/*
 * Drops a perpendicular from one picked point onto one picked line. finish gets the foot of the
 * perpendicular on the line through the picked line's endpoints and adds a segment from the point
 * to that foot.
 */
package com.zentevio.oripa.model.tool;

import android.content.Context;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.history.HistoryGroup;
import com.zentevio.oripa.model.history.HistoryItem;
import com.zentevio.oripa.model.statemachine.CpState;
import com.zentevio.oripa.model.statemachine.CpStateMachine;
import com.zentevio.oripa.model.statemachine.CpToolType;
import com.zentevio.oripa.model.statemachine.PointsAndLineStateMachine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

public class AddPerpendicularSegmentSM extends PointsAndLineStateMachine {
	
    public AddPerpendicularSegmentSM(boolean directSelectionEnabled) {
        super(CpToolType.ADD_PERPENDICULAR_SEGMENT, directSelectionEnabled, 1);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddPerpendicularSegmentSM(getDirectSelectionEnabled());
    }
	
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        CpState cpSta = getState();
		
        PointDouble[] referencePoint = cpSta.pointsPicked.toArray(new PointDouble[0]);
        OriLine[] linePicked = cpSta.linesPicked.toArray(new OriLine[0]);
		
        PointDouble foot = GeomUtil.getPerpendicularIntersect(linePicked[0].start, linePicked[0].end,
				referencePoint[0]);
		
        // Unlike the other tools shown, this one adds its line on every call, with no check on the
        // computed point.
        HistoryItem newLine = addNewLine(cp, referencePoint[0], foot);
        HistoryGroup hg = new HistoryGroup(this.getToolType());
		
        hg.add(newLine);
        return hg;
    }
}
