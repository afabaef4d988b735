/*
 * Converts crease-pattern points and lines into flat float arrays for GL. The three-argument
 * pointsToFloats filters points by the line types meeting them and grows a boxed list. The
 * Collection overloads preallocate size times STRIDE floats and write each item's coordinates in
 * iteration order.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.resource.LineType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GLDataCpSimple {

    public static float[] pointsToFloats(Iterable<OriPoint> pointAll,
            boolean drawFace, boolean drawRidge) {
        List<Float> rawData = new ArrayList<>();

        for (OriPoint point : pointAll) {
            // Both flags off keeps nothing; drawFace off keeps only points with at least one flat
            // line; drawRidge off keeps only points with a mountain, valley or boundary line; both
            // on keeps every point.
            if (!drawFace && !drawRidge) {
                continue;
            }
            if (!drawFace && point.getLineTypeCount(LineType.FLAT) == 0) {
                continue;
            }
            if (!drawRidge
                    && (point.getLineTypeCount(LineType.MOUNTAIN) == 0
                            && point.getLineTypeCount(LineType.VALLEY) == 0
                            && point.getLineTypeCount(LineType.BOUNDARY) == 0)) {
                continue;
            }
            rawData.add((float) point.x);
            rawData.add((float) point.y);
        }

        float[] pointsFloat = new float[rawData.size()];
        for (int i = 0; i < pointsFloat.length; i++) {
            pointsFloat[i] = rawData.get(i);
        }

        return pointsFloat;
    }

    public static float[] pointsToFloats(Collection<OriPoint> pointAll) {
        float[] rawData = new float[pointAll.size() * OriPoint.STRIDE];
        int i = 0;

        for (OriPoint point : pointAll) {
            // Only the first two slots of each STRIDE-wide block are written; i counts the points
            // seen so far.
            rawData[i * OriPoint.STRIDE] = (float) point.x;
            rawData[i * OriPoint.STRIDE + 1] = (float) point.y;
            i++;
        }

        return rawData;
    }

    public static float[] linesToFloats(Collection<OriLine> linesAll) {
        float[] linesRaw = new float[linesAll.size() * OriLine.STRIDE];
        int i = 0;

        for (OriLine eachLine : linesAll) {
            // Each line fills the first four slots of its OriLine.STRIDE block: start x, y, then
            // end x, y.
            linesRaw[i * OriLine.STRIDE] = (float) eachLine.start.x;
            linesRaw[i * OriLine.STRIDE + 1] = (float) eachLine.start.y;
            linesRaw[i * OriLine.STRIDE + 2] = (float) eachLine.end.x;
            linesRaw[i * OriLine.STRIDE + 3] = (float) eachLine.end.y;
            i++;
        }

        return linesRaw;
    }

}
