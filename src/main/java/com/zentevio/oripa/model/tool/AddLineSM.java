/*
 * Draws a line along the direction of two picked points, clipped to picked lines. After two points
 * and two lines are picked, finish intersects the line through the points with each picked line
 * and adds one segment between the intersections found.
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

public class AddLineSM extends PointsAndLinesStateMachine {
	
    public AddLineSM(boolean directSelectionEnabled) {
        super(CpToolType.ADD_LINE, directSelectionEnabled, 2, 2);
    }
    @Override
    public CpStateMachine getNew() {
        return new AddLineSM(getDirectSelectionEnabled());
    }
	
    @Override
    public HistoryGroup finish(Context c, CreasePattern cp) {
        Set<? extends PointDouble> pointsPicked = getState().pointsPicked;
		
        //Intersect the line through the two picked points with each picked line.
        PointDouble[] referencePoint = pointsPicked.toArray(new PointDouble[0]);
        // A HashSet is used, so intersections equal under OriPoint.equals count once. For example,
        // two lines crossing at the same spot give one vertex and no line.
        HashSet<OriPoint> vertices = new HashSet<OriPoint>();
        for (OriLine line : getState().linesPicked) {
            PointDouble ip = GeomUtil.getLineIntersect(referencePoint[0],
					referencePoint[1], line.start, line.end);
            if (ip != null) {
                vertices.add(new OriPoint(ip));
            }
        }
        HistoryGroup hg = new HistoryGroup(this.getToolType());
        // With fewer than two distinct intersections the group is returned empty.
        if (vertices.size() == 2) {
            List<OriPoint> vList = new ArrayList<OriPoint>(vertices);
            HistoryItem newLine = addNewLine(cp, vList.get(0), vList.get(1));
            hg.add(newLine);
        } else if (vertices.size() > 2) {
            List<OriPoint> vList = new ArrayList<OriPoint>(vertices);
            // Starting below every real distance means the first pair always sets both longest
            // vertices. For vertices at x=0, 1 and 5, the pair (0, 5) is kept.
            double longestDis = -Double.MAX_VALUE;
            OriPoint longestVertex0 = null;
            OriPoint longestVertex1 = null;
			
            //Use the two intersections farthest apart.
            for (int indexFirst = 0; indexFirst < vertices.size(); indexFirst++) {
                for (int indexSecond = indexFirst + 1; indexSecond < vertices
						.size(); indexSecond++) {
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
