/*
 * Turns crease-pattern line segments into quad geometry. Each line gets four vertices (two at its
 * start, two at its end), six triangle indices, and one angle per vertex perpendicular to the
 * line. A private builder fills the arrays for a slice of a list, and the public entry points call
 * it for one line, a whole list, or a list split into several sets bounded by GLUtil limits.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.GeomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLDataLinesWidth {
    public final float[] vertexPosition;
    public final short[] vertexAngleDeg;
    public final short[] drawOrder;

    public GLDataLinesWidth(final float[] vertexPosition,
                            final short[] vertexAngleDeg, final short[] drawOrder) {
        this.vertexPosition = vertexPosition;
        this.vertexAngleDeg = vertexAngleDeg;
        this.drawOrder = drawOrder;
    }

    public static GLDataLinesWidth getRenderData(final OriLine l) {
        // A null line gives arrays of length zero rather than an exception.
        if (l == null) {
            return GLDataLinesWidth.getRenderData(new ArrayList<>());
        }
        return GLDataLinesWidth.getRenderData(Collections.singletonList(l));
    }

    public static GLDataLinesWidth[] getRenderDataSplit(final List<OriLine> linesList) {
        // Split into roughly equal groups of about 10922 lines each, at most 6 groups
        int numVertices = linesList.size();
        // The set count is the ceiling of the line count over GLUtil.MAX_LINES_PER_SET, capped at
        // GLUtil.MAX_LINE_SETS. When the cap applies every line is still assigned, so sets then
        // exceed the per-set limit. An empty list gives an empty array.
        int numSplits = Math.min(numVertices / GLUtil.MAX_LINES_PER_SET + Integer.signum(numVertices % GLUtil.MAX_LINES_PER_SET), GLUtil.MAX_LINE_SETS);
        GLDataLinesWidth[] gl = new GLDataLinesWidth[numSplits];

        if (numSplits > 0) {
            for (int i = 0; i < numSplits; i++) {
                // Integer bounds spread the remainder across the sets: 25 lines in 3 sets give
                // ranges 0-8, 8-16 and 16-25.
                int offset1 = numVertices * i / numSplits;
                int offset2 = numVertices * (i + 1) / numSplits;
                gl[i] = GLDataLinesWidth.getRenderData(linesList, offset1, offset2);
            }
        }

        return gl;
    }

    public static GLDataLinesWidth getRenderData(final List<OriLine> linesList) {
        return GLDataLinesWidth.getRenderData(linesList, 0, linesList.size());
    }

    private static GLDataLinesWidth getRenderData(final List<OriLine> linesList,
                                                  final int offset1, final int offset2) {
        // offset2 is exclusive; each line uses 8 floats, 4 angles and 6 indices.
        final float[] vertexPosition = new float[(offset2 - offset1) * 2 * 4];
        final short[] vertexAngleDeg = new short[(offset2 - offset1) * 4];
        final short[] drawOrder = new short[(offset2 - offset1) * 6];

        for (int i = offset1; i < offset2; i++) {
            int j = i - offset1;
            final OriLine l = linesList.get(i);
            // Indices are local to the slice, starting at 0, and are cast to short.
            int k = j * 4;
            vertexPosition[k * 2] = (float) l.start.x;
            vertexPosition[k * 2 + 1] = (float) l.start.y;
            vertexPosition[k * 2 + 2] = (float) l.start.x;
            vertexPosition[k * 2 + 3] = (float) l.start.y;
            vertexPosition[k * 2 + 4] = (float) l.end.x;
            vertexPosition[k * 2 + 5] = (float) l.end.y;
            vertexPosition[k * 2 + 6] = (float) l.end.x;
            vertexPosition[k * 2 + 7] = (float) l.end.y;

            // Vertices k and k+1 sit at the start and k+2 and k+3 at the end. Triangles (k, k+1,
            // k+3) and (k+1, k+2, k+3) share the edge from k+1 to k+3 and together cover the quad.
            int k2 = j * 6;
            drawOrder[k2] = (short) k;
            drawOrder[k2 + 1] = (short) (k + 1);
            drawOrder[k2 + 2] = (short) (k + 3);
            drawOrder[k2 + 3] = (short) (k + 1);
            drawOrder[k2 + 4] = (short) (k + 2);
            drawOrder[k2 + 5] = (short) (k + 3);

            final double angle = GeomUtil.getAngleRadians(l.start, l.end);
            // Angles are stored in tenths of a degree as shorts, one turned +90° and one -90° from
            // the line direction. Vertices k and k+3 take +90° and k+1 and k+2 take -90°, so each
            // end has one vertex per side and the quad order runs around its outline.
            final short forward = (short) (10 * Math.toDegrees(angle + Math.PI / 2));
            final short backward = (short) (10 * Math.toDegrees(angle - Math.PI / 2));
            vertexAngleDeg[k] = forward;
            vertexAngleDeg[k + 1] = backward;
            vertexAngleDeg[k + 2] = backward;
            vertexAngleDeg[k + 3] = forward;
        }
        return new GLDataLinesWidth(vertexPosition, vertexAngleDeg, drawOrder);
    }
}
