/*
 * Draws the perpendicular bisector of two picked points, clipped to picked lines. finish finds the
 * midpoint and the direction a quarter turn from the point-to-point angle. It makes two points one
 * unit on either side of the midpoint along that direction, intersects the line through them with
 * each picked line, and adds the segment between the intersections found.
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
import com.zentevio.oripa.model.statemachine.PointsAndLinesStateMachine;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddPerpendicularBisectorSM extends PointsAndLinesStateMachine {
	
    public AddPerpendicularBisectorSM(boolean directSelectionEnabled) {
        super(CpToolType.ADD_PERPENDICULAR_BISECTOR, directSelectionEnabled, 2, 2);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddPerpendicularBisectorSM(getDirectSelectionEnabled());
    }
	
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        Set<? extends PointDouble> pointsPicked = getState().pointsPicked;
        PointDouble[] referencePoint = pointsPicked.toArray(new PointDouble[0]);
        // For example, points (0,0) and (2,0) give the midpoint (1,0).
        PointDouble midP = new PointDouble((referencePoint[0].x + referencePoint[1].x) / 2.0,
						   (referencePoint[0].y + referencePoint[1].y) / 2.0);
		
        // Adding π/2 turns the direction between the points by a quarter turn. If that direction's
        // angle is 0, perpErad is π/2, and perpP0 and perpP1 become (1,-1) and (1,1).
        double perpErad = GeomUtil.getAngleRadians(referencePoint[0],
				referencePoint[1]) + Math.PI / 2;
		
        PointDouble perpP0 = new PointDouble(midP.x - Math.cos(perpErad), midP.y
				- Math.sin(perpErad));
        PointDouble perpP1 = new PointDouble(midP.x + Math.cos(perpErad), midP.y
				+ Math.sin(perpErad));
        // The HashSet merges intersections equal under OriPoint.equals, so two lines crossing the
        // bisector at the same spot give only one vertex.
        HashSet<OriPoint> vertices = new HashSet<OriPoint>();
        for (OriLine line : getState().linesPicked) {
            PointDouble ip = GeomUtil.getLineIntersect(perpP0, perpP1,
					line.start, line.end);
            if (ip != null) {
                vertices.add(new OriPoint(ip));
            }
        }
        HistoryGroup hg = new HistoryGroup(this.getToolType());
        // With fewer than two distinct intersections, nothing is added and the group is returned
        // empty.
        if (vertices.size() == 2) {
            List<OriPoint> vList = new ArrayList<OriPoint>(vertices);
            HistoryItem newLine = addNewLine(cp, vList.get(0), vList.get(1));
            hg.add(newLine);
        } else if (vertices.size() > 2) {
            List<OriPoint> vList = new ArrayList<OriPoint>(vertices);
            // Starting below every real distance means the first pair compared always sets both
            // vertices, so neither is null when the line is added.
            double longestDis = -Double.MAX_VALUE;
            OriPoint longestVertex0 = null;
            OriPoint longestVertex1 = null;
			
            //Use the two intersections farthest apart.
            for (int indexFirst = 0; indexFirst < vertices.size(); indexFirst++) {
                for (int indexSecond = indexFirst + 1; indexSecond < vertices.size(); indexSecond++) {
                    double dis = GeomUtil.getDistance(vList.get(indexFirst),
							vList.get(indexSecond));
                    if (dis > longestDis) {
                        longestVertex0 = vList.get(indexFirst);
                        longestVertex1 = vList.get(indexSecond);
                        longestDis = dis;
                    }
                }
            }
            HistoryItem newLine = addNewLine(cp, longestVertex0, longestVertex1);
            hg.add(newLine);
        }
        return hg;
    }
}
