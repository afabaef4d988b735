/*
 * Builds indexed quad buffers for drawing lines with width. A public filter picks lines by type,
 * the kept list is split into at most GLUtil.MAX_LINE_SETS nearly equal ranges, and each range
 * becomes one instance. Every line yields four vertices, two at each end, carrying position, a
 * perpendicular angle, distance from the line start and the line type, plus six indices that form
 * two triangles.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.GeomUtil;

import java.util.ArrayList;
import java.util.List;

public class GLDataCpLinesTypedWidth {

    public final float[] vertexPosition;
    public final short[] vertexAngleDeg;
    public final float[] lineDistance;
    public final byte[] vertexType;
    public final short[] drawOrder;

    private GLDataCpLinesTypedWidth(float[] vertexPosition,
            short[] vertexAngleDeg, float[] lineDistance, byte[] vertexType,
            short[] drawOrder) {
        this.vertexPosition = vertexPosition;
        this.vertexAngleDeg = vertexAngleDeg;
        this.lineDistance = lineDistance;
        this.vertexType = vertexType;
        this.drawOrder = drawOrder;
    }

    public static GLDataCpLinesTypedWidth[] getRenderDataSplit(
            Iterable<OriLine> linesAll, boolean drawFace, boolean drawRidge) {
        List<OriLine> linesUse = new ArrayList<>();

        for (OriLine eachLine : linesAll) {
            // With both flags on, every line is kept; otherwise mountain, valley and boundary
            // lines need drawFace, flat lines need drawRidge, and any other type is dropped.
            if ((drawFace && drawRidge)
                    || (drawFace && (eachLine.type() == LineType.MOUNTAIN
                            || eachLine.type() == LineType.VALLEY
                            || eachLine.type() == LineType.BOUNDARY))
                    || (drawRidge && (eachLine.type() == LineType.FLAT))) {
                linesUse.add(eachLine);
            }
        }

        return getRenderDataSplit(linesUse);
    }

    private static GLDataCpLinesTypedWidth[] getRenderDataSplit(
            List<OriLine> linesAll) {
        int lineSizeMax = GLUtil.MAX_LINES_PER_SET;//10922 * 4 = 43688
        int lineSizeAll = linesAll.size();
        // The set count is lineSizeAll divided by lineSizeMax, rounded up by adding the signum of
        // the remainder, then capped. With a maximum of 10 and 25 lines this gives 2 + 1 = 3 sets
        // covering 0 to 8, 8 to 16 and 16 to 25 (end exclusive), because bounds come from i * 25 /
        // 3. Zero lines give an empty array.
        int splitLoop = Math.min(lineSizeAll / lineSizeMax
                + Integer.signum(lineSizeAll % lineSizeMax), GLUtil.MAX_LINE_SETS);

        GLDataCpLinesTypedWidth[] crease = new GLDataCpLinesTypedWidth[splitLoop];

        if (splitLoop > 0) {
            for (int i = 0; i < splitLoop; i++) {
                crease[i] = getRenderData(linesAll, i * lineSizeAll / splitLoop,
                        (i + 1) * lineSizeAll / splitLoop);
            }
        }

        return crease;
    }

    private static GLDataCpLinesTypedWidth getRenderData(List<OriLine> linesAll,
            int start, int end) {
        // end is exclusive; array sizes follow from 4 vertices, 8 position floats and 6 indices
        // per line.
        int lineCount = end - start;
        float[] vertexPosition = new float[lineCount * 8];
        short[] vertexAngleDeg = new short[lineCount * 4];
        float[] lineDistance = new float[lineCount * 4];
        byte[] vertexType = new byte[lineCount * 4];
        short[] drawOrder = new short[lineCount * 6];

        for (int i = start; i < end; i++) {
            int iLocal = i - start;
            OriLine line = linesAll.get(i);
            int vertex = iLocal * 4;
            int position = vertex * 2;
            vertexPosition[position] = (float) line.start.x;
            vertexPosition[position + 1] = (float) line.start.y;
            vertexPosition[position + 2] = (float) line.start.x;
            vertexPosition[position + 3] = (float) line.start.y;
            vertexPosition[position + 4] = (float) line.end.x;
            vertexPosition[position + 5] = (float) line.end.y;
            vertexPosition[position + 6] = (float) line.end.x;
            vertexPosition[position + 7] = (float) line.end.y;
            // Vertices 0 and 1 sit at the start and 2 and 3 at the end; triangles (0,1,3) and
            // (1,2,3) cover the quad. For the second line in a range, vertex is 4 and indices 6 to
            // 11 are 4, 5, 7, 5, 6, 7.
            drawOrder[iLocal * 6] = (short) (vertex);
            drawOrder[iLocal * 6 + 1] = (short) (vertex + 1);
            drawOrder[iLocal * 6 + 2] = (short) (vertex + 3);
            drawOrder[iLocal * 6 + 3] = (short) (vertex + 1);
            drawOrder[iLocal * 6 + 4] = (short) (vertex + 2);
            drawOrder[iLocal * 6 + 5] = (short) (vertex + 3);
            double lineAngle = GeomUtil.getAngleRadians(line.start, line.end);
            // Perpendicular directions in tenths of a degree
            short angleP = (short) (10.0 * Math.toDegrees(lineAngle + Math.PI / 2.0));
            short angleM = (short) (10.0 * Math.toDegrees(lineAngle - Math.PI / 2.0));
            // Vertices 0 and 3 get the +90 degree direction and 1 and 2 the -90 one, so each end
            // is pushed to both sides; for lineAngle 0, angleP is 900 and angleM is -900.
            vertexAngleDeg[vertex] = angleP;
            vertexAngleDeg[vertex + 1] = angleM;
            vertexAngleDeg[vertex + 2] = angleM;
            vertexAngleDeg[vertex + 3] = angleP;
            float lineDistanceFloat = (float) GeomUtil.getDistance(line.start,
                    line.end);
            // Start vertices carry 0 and end vertices the full segment length, giving each vertex
            // its distance along the line.
            lineDistance[vertex] = 0.0f;
            lineDistance[vertex + 1] = 0.0f;
            lineDistance[vertex + 2] = lineDistanceFloat;
            lineDistance[vertex + 3] = lineDistanceFloat;
            vertexType[vertex] = line.type();
            vertexType[vertex + 1] = line.type();
            vertexType[vertex + 2] = line.type();
            vertexType[vertex + 3] = line.type();
        }

        return new GLDataCpLinesTypedWidth(vertexPosition, vertexAngleDeg,
                lineDistance, vertexType, drawOrder);
    }

}
