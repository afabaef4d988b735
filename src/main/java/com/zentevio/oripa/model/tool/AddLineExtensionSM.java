/*
 * Extends the segment from the first picked point through the second until it meets one picked
 * line. finish intersects the line through both points with the picked line and adds a segment
 * from the second point to the intersection, but only when the intersection lies beyond the second
 * point.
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

public class AddLineExtensionSM extends PointsAndLineStateMachine {
	
    public AddLineExtensionSM(boolean directSelectionEnabled) {
        super(CpToolType.ADD_LINE_EXTENSION, directSelectionEnabled, 2);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddLineExtensionSM(getDirectSelectionEnabled());
    }
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        CpState cpSta = getState();
		
        PointDouble[] referencePoint = cpSta.pointsPicked.toArray(new PointDouble[0]);
        OriLine[] linePicked = cpSta.linesPicked.toArray(new OriLine[0]);
        PointDouble ip = GeomUtil.getLineIntersect(referencePoint[0],
				referencePoint[1], linePicked[0].start, linePicked[0].end);
        HistoryGroup hg = new HistoryGroup(this.getToolType());
        if (ip != null) {
            // This rejects an intersection that is nearer the first point, or one that lies
            // between the two points. With points at x=0 and x=1, an intersection at 3 passes (3<2
            // and 1>3 are both false), but one at 0.5 fails because 1>0.5.
            if (GeomUtil.getDistance(referencePoint[0], ip) < GeomUtil.getDistance(
					referencePoint[1], ip)
					|| GeomUtil.getDistance(referencePoint[0], referencePoint[1]) > GeomUtil
					.getDistance(referencePoint[0], ip)) {
                // Returns an empty group, so a rejected extension adds nothing.
                return new HistoryGroup(this.getToolType());
            }
            //Extension's start and end are selected point and intersect.
            HistoryItem newLine = addNewLine(cp, referencePoint[1], ip);
            hg.add(newLine);
        }
        return hg;
    }
}
