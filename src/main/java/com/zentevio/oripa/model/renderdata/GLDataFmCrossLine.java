/*
 * Computes where a cross line, given as a segment by CrossLine.getFmCrossLine(indexX, indexY),
 * crosses each face of the folded model; fmPosition holds that segment's two endpoints. For every
 * face, the segment is intersected with each half-edge taken between the valueAfterFold positions
 * of its ends. A pair of distinct hits is chosen, and both points are passed through
 * GLUtil.getObjectPointFromWorldPointFloat with the face's transformMatrix. Each face that yields
 * a pair appends four floats to cpPosition.
 */
package com.zentevio.oripa.model.renderdata;

import android.graphics.PointF;

import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.foldedmodel.CrossLine;
import com.zentevio.oripa.model.foldedmodel.OriFace;
import com.zentevio.oripa.model.foldedmodel.OriHalfEdge;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.Segment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GLDataFmCrossLine {

    public final float[] cpPosition;
    public final float[] fmPosition;

    private GLDataFmCrossLine(float[] cpPosition, float[] fmPosition) {
        this.cpPosition = cpPosition;
        this.fmPosition = fmPosition;
    }

    public static GLDataFmCrossLine getRenderData(Iterable<OriFace> faces,
            CrossLine cross, int indexX, int indexY) {
        Segment<PointDouble> segmentAll = cross.getFmCrossLine(indexX, indexY);
        float[] fmPosition = new float[4];
        fmPosition[0] = (float) segmentAll.start.x;
        fmPosition[1] = (float) segmentAll.start.y;
        fmPosition[2] = (float) segmentAll.end.x;
        fmPosition[3] = (float) segmentAll.end.y;

        List<Float> tempCpPosition = new ArrayList<>();
        for (OriFace eachFace : faces) {
            // A fresh set per face merges hits that are equal as OriPoint values, such as the same
            // corner point hit by both edges meeting there.
            Set<OriPoint> pointFound = new HashSet<>();
            for (OriHalfEdge eachEdge : eachFace.halfEdges) {
                PointDouble pointAll = GeomUtil.getSegmentIntersect(
                        segmentAll.start, segmentAll.end,
                        eachEdge.start.valueAfterFold,
                        eachEdge.end.valueAfterFold);
                if (pointAll != null) {
                    pointFound.add(new OriPoint(pointAll));
                }
            }
            // The hits are copied to a list for indexed access; HashSet order is unspecified, so
            // which hit becomes start is not fixed.
            List<OriPoint> pointFound2 = new ArrayList<>(pointFound);
            Segment<PointDouble> edgeFound = null;
            // Zero or one hit adds nothing for this face; two hits count only if getMinDistance
            // between them is at least GeomUtil.EPS.
            if (pointFound.size() == 2) {
                if (pointFound2.get(0)
                        .getMinDistance(pointFound2.get(1)) >= GeomUtil.EPS) {
                    edgeFound = new Segment<>(pointFound2.get(0),
                            pointFound2.get(1));
                }
            } else if (pointFound.size() > 2) {
                // Keep the farthest pair of intersection points
                double minDistance = -Double.MAX_VALUE;
                // minDistance starts at -Double.MAX_VALUE, so the first pair always wins, and
                // later pairs replace it only when strictly farther. For hits A, B, C with AB 1,
                // AC 3 and BC 2, A to C is kept.
                for (int i = 0; i < pointFound2.size() - 1; i++) {
                    for (int j = i + 1; j < pointFound2.size(); j++) {
                        if (pointFound2.get(i).getMinDistance(
                                pointFound2.get(j)) > minDistance) {
                            edgeFound = new Segment<>(pointFound2.get(i),
                                    pointFound2.get(j));
                            minDistance = pointFound2.get(i)
                                    .getMinDistance(pointFound2.get(j));
                        }
                    }
                }
                // The negated test also rejects a NaN distance, and it drops the face when even
                // the farthest pair is closer than EPS.
                if (!(minDistance >= GeomUtil.EPS)) {
                    edgeFound = null;
                }
            }
            if (edgeFound != null) {
                // Both ends go through the same face's transformMatrix, so the segment is
                // expressed in that one face's coordinates.
                PointF start = GLUtil.getObjectPointFromWorldPointFloat(
                        eachFace.transformMatrix,
                        (float) edgeFound.start.x, (float) edgeFound.start.y);
                PointF end = GLUtil.getObjectPointFromWorldPointFloat(
                        eachFace.transformMatrix,
                        (float) edgeFound.end.x, (float) edgeFound.end.y);
                tempCpPosition.add(start.x);
                tempCpPosition.add(start.y);
                tempCpPosition.add(end.x);
                tempCpPosition.add(end.y);
            }
        }

        // If no face contributes, cpPosition is empty.
        float[] cpPosition = new float[tempCpPosition.size()];
        for (int i = 0; i < cpPosition.length; i++) {
            cpPosition[i] = tempCpPosition.get(i);
        }

        return new GLDataFmCrossLine(cpPosition, fmPosition);
    }

}
