/*
 * Adds the bisector of the angle at a picked vertex, running from the vertex until it meets one
 * picked line. finish reads the three points and one line from the shared state, averages the
 * directions from the vertex to the two arm points, places a second point one unit from the vertex
 * along that angle, and intersects the line through those two points with the picked line.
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

public class AddAngleBisectorSM extends PointsAndLineStateMachine {
	
    public AddAngleBisectorSM(boolean directSelectionEnabled) {
        // Three points, then one line. The middle entry of the pointsPicked array is
        // used as the vertex and the other two as the arms.
        super(CpToolType.ADD_ANGLE_BISECTOR, directSelectionEnabled, 3);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddAngleBisectorSM(getDirectSelectionEnabled());
    }
	
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        CpState cpSta = getState();
		
        PointDouble[] referencePoint = cpSta.pointsPicked.toArray(new PointDouble[0]);
        OriLine[] linePicked = cpSta.linesPicked.toArray(new OriLine[0]);
        // The bisector angle is the mean of the two arm directions. For example, arms at angles 0
        // and π/2 from the vertex give π/4.
        double biErad = (GeomUtil.getAngleRadians(referencePoint[1],
				referencePoint[2])
				+ GeomUtil.getAngleRadians(referencePoint[1],
						referencePoint[0])) / 2.0;
        PointDouble biP = new PointDouble(referencePoint[1].x + Math.cos(biErad),
				referencePoint[1].y + Math.sin(biErad));
        PointDouble ip = GeomUtil.getLineIntersect(referencePoint[1], biP,
				linePicked[0].start, linePicked[0].end);
        HistoryGroup hg = new HistoryGroup(this.getToolType());
        // When getLineIntersect returns null, no line is added and the group is returned empty.
        if (ip != null) {
            //Bisector's start and end are the vertex point and intersect.
            HistoryItem newLine = addNewLine(cp, referencePoint[1], ip);
            hg.add(newLine);
        }
        return hg;
    }
}
