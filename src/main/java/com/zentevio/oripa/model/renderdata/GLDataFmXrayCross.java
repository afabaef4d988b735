/*
 * Builds the vertex and index arrays for drawing a folded model in x-ray next to its crease
 * pattern, and packs them into an Android Bundle under RenderKey keys. getRenderData fills two
 * coordinate sets from one vertex list. The flat crease-pattern positions are copied three times
 * per vertex so each copy carries its own line type, and the folded positions come from
 * valueAfterFold. Faces are fanned into triangles for both sets, and half-edges become line index
 * pairs after an orientation filter. getRenderDataBundle only wraps getRenderData, so the arrays
 * it stores are exactly the ones built there.
 */
package com.zentevio.oripa.model.renderdata;

import android.os.Bundle;

import com.zentevio.oripa.model.foldedmodel.OriFace;
import com.zentevio.oripa.model.foldedmodel.OriHalfEdge;
import com.zentevio.oripa.model.foldedmodel.OriVertex;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.resource.RenderKey;

import java.util.List;

public class GLDataFmXrayCross {
    private final float[] cpPointPosition;
    private final byte[] cpLineType;
    private final short[] cpLineDrawOrder;
    private final short[] cpPolygonDrawOrder;
    private final float[] fmPointPosition;
    private final short[] fmFaceDrawOrder;
    private final short[] fmBoundaryLineDrawOrder;
    private final short[] fmCreaseLineDrawOrder;

    private GLDataFmXrayCross(final float[] cpPointPosition, final byte[] cpLineType,
                              final short[] cpLineDrawOrder, final short[] cpPolygonDrawOrder,
                              final float[] fmPointPosition,
                              final short[] fmFaceDrawOrder,
                              final short[] fmBoundaryLineDrawOrder,
                              final short[] fmCreaseLineDrawOrder) {
        this.cpPointPosition = cpPointPosition;
        this.cpLineType = cpLineType;
        this.cpLineDrawOrder = cpLineDrawOrder;
        this.cpPolygonDrawOrder = cpPolygonDrawOrder;

        this.fmPointPosition = fmPointPosition;
        this.fmFaceDrawOrder = fmFaceDrawOrder;
        this.fmBoundaryLineDrawOrder = fmBoundaryLineDrawOrder;
        this.fmCreaseLineDrawOrder = fmCreaseLineDrawOrder;
    }

    public static Bundle getRenderDataBundle(final List<OriVertex> vertices, final List<OriHalfEdge> halfEdges, final Iterable<OriFace> faces) {
        GLDataFmXrayCross gl = getRenderData(vertices, halfEdges, faces);
        Bundle b = new Bundle();

        b.putFloatArray(RenderKey.key(RenderKey.XRAY_POINT_POSITION), gl.fmPointPosition);
        b.putShortArray(RenderKey.key(RenderKey.XRAY_FACE_DRAW_ORDER), gl.fmFaceDrawOrder);
        b.putShortArray(RenderKey.key(RenderKey.XRAY_LINE_BOUNDARY_DRAW_ORDER), gl.fmBoundaryLineDrawOrder);
        b.putShortArray(RenderKey.key(RenderKey.XRAY_LINE_CREASE_DRAW_ORDER), gl.fmCreaseLineDrawOrder);

        b.putFloatArray(RenderKey.key(RenderKey.CP_POINT_POSITION), gl.cpPointPosition);
        b.putByteArray(RenderKey.key(RenderKey.CP_LINE_TYPE), gl.cpLineType);
        b.putShortArray(RenderKey.key(RenderKey.CP_LINE_DRAW_ORDER), gl.cpLineDrawOrder);
        b.putShortArray(RenderKey.key(RenderKey.CP_POLYGON_DRAW_ORDER), gl.cpPolygonDrawOrder);

        return b;
    }

    public static GLDataFmXrayCross getRenderData(final List<OriVertex> vertices, final List<OriHalfEdge> halfEdges, final Iterable<OriFace> faces) {
        // Vertex i owns three crease-pattern slots, i*3 to i*3+2, each with its own x,y pair. Slot
        // 0 is tagged boundary, slot 1 mountain and slot 2 valley, so one index can name a vertex
        // together with a line type.
        final float[] cpPointPosition = new float[vertices.size() * 2 * 3];
        final byte[] cpLineType = new byte[vertices.size() * 3];
        // Only the first two floats of each OriVertex.STRIDE block are written below; any further
        // floats in a block stay 0.
        final float[] fmPointPosition = new float[vertices.size() * OriVertex.STRIDE];

        for (int i = 0; i < vertices.size(); i++) {
            for (int j = 0; j < 3; j++) {
                cpPointPosition[(i * 3 + j) * 2] = (float) vertices.get(i).x;
                cpPointPosition[(i * 3 + j) * 2 + 1] = (float) vertices.get(i).y;
            }
            cpLineType[i * 3] = LineType.BOUNDARY;
            cpLineType[i * 3 + 1] = LineType.MOUNTAIN;
            cpLineType[i * 3 + 2] = LineType.VALLEY;
            fmPointPosition[i * OriVertex.STRIDE] = (float) vertices.get(i).valueAfterFold.x;
            fmPointPosition[i * OriVertex.STRIDE + 1] = (float) vertices.get(i).valueAfterFold.y;
        }

        int numVertices = 0;
        // A face with n half-edges yields n-2 triangles of three indices each, so a square face
        // gives 2 triangles and 6 indices. This pass only sizes the arrays, and the faces Iterable
        // is walked again below, so it must give the same faces in the same order.
        for (final OriFace face : faces) {
            numVertices += face.halfEdges.size() - 2;
        }
        numVertices *= 3;
        final short[] cpPolygonDrawOrder = new short[numVertices];
        final short[] fmFaceDrawOrder = new short[numVertices];

        int offset = 0;
        for (final OriFace face : faces) {
            // Fan triangulation around the end vertex of the first half-edge. For a square with
            // half-edges v0→v1, v1→v2, v2→v3, v3→v0 the pivot is v1, and half-edges 2 and 3 give
            // triangles (v1,v2,v3) and (v1,v3,v0); half-edge 1 is skipped because it starts at the
            // pivot.
            final int pivotIndex = face.halfEdges.get(0).end.index;
            for (int j = 2; j < face.halfEdges.size(); j++) {
                final OriHalfEdge e = face.halfEdges.get(j);
                final int startIndex = e.start.index;
                final int endIndex = e.end.index;
                // Crease-pattern triangles point at each vertex's boundary slot (index*3), and
                // their winding is swapped for faces flagged isCCWOrientation, while folded-model
                // triangles keep the half-edge order. The short cast holds index*3 only up to
                // vertex index 10922.
                cpPolygonDrawOrder[offset] = (short) (pivotIndex * 3);
                if (face.isCCWOrientation) {
                    cpPolygonDrawOrder[offset + 1] = (short) (endIndex * 3);
                    cpPolygonDrawOrder[offset + 2] = (short) (startIndex * 3);
                } else {
                    cpPolygonDrawOrder[offset + 1] = (short) (startIndex * 3);
                    cpPolygonDrawOrder[offset + 2] = (short) (endIndex * 3);
                }
                fmFaceDrawOrder[offset] = (short) pivotIndex;
                fmFaceDrawOrder[offset + 1] = (short) startIndex;
                fmFaceDrawOrder[offset + 2] = (short) endIndex;
                offset += 3;
            }
        }

        // Boundary half-edges are counted first because all three line arrays are sized from this
        // count.
        int numBoundaryLines = 0;
        for (final OriHalfEdge e : halfEdges) {
            if (e.lineType == LineType.BOUNDARY) {
                numBoundaryLines++;
            }
        }
        // Each kept half-edge writes two indices. Every boundary half-edge is kept, so the
        // boundary array is exact; the crease and crease-pattern arrays fit only while at most
        // half of the non-boundary half-edges pass the filter below.
        final short[] cpLineDrawOrder = new short[halfEdges.size() + numBoundaryLines];
        final short[] fmBoundaryLineDrawOrder = new short[numBoundaryLines * 2];
        final short[] fmCreaseLineDrawOrder = new short[halfEdges.size() - numBoundaryLines];

        int fmBoundaryLineOffset = 0;
        int fmCreaseLineOffset = 0;
        int cpLineOffset = 0;
        for (int j = 0; j < halfEdges.size(); j++) {
            final OriHalfEdge e = halfEdges.get(j);
            // Boundary half-edges always pass, a mountain half-edge passes only when its face is
            // CCW, and a valley only when it is not, so which half-edge of a crease is drawn
            // depends on its face's orientation. Half-edges of any other type are dropped.
            if (!(e.lineType == LineType.BOUNDARY ||
                    e.face.isCCWOrientation && e.lineType == LineType.MOUNTAIN ||
                    !e.face.isCCWOrientation && e.lineType == LineType.VALLEY
            )) continue;
            final int startIndex = e.start.index;
            final int endIndex = e.end.index;
            // Selects slot lineType-1 among the vertex's three copies. For vertex 5 the index is
            // 15 plus that offset, which is the copy whose cpLineType entry the line uses.
            cpLineDrawOrder[cpLineOffset] = (short) (startIndex * 3 + e.lineType - 1);
            cpLineDrawOrder[cpLineOffset + 1] = (short) (endIndex * 3 + e.lineType - 1);
            cpLineOffset += 2;
            if (e.lineType == LineType.BOUNDARY) {
                fmBoundaryLineDrawOrder[fmBoundaryLineOffset] = (short) startIndex;
                fmBoundaryLineDrawOrder[fmBoundaryLineOffset + 1] = (short) endIndex;
                fmBoundaryLineOffset += 2;
            } else {
                fmCreaseLineDrawOrder[fmCreaseLineOffset] = (short) startIndex;
                fmCreaseLineDrawOrder[fmCreaseLineOffset + 1] = (short) endIndex;
                fmCreaseLineOffset += 2;
            }
        }

        return new GLDataFmXrayCross(cpPointPosition, cpLineType, cpLineDrawOrder, cpPolygonDrawOrder, fmPointPosition, fmFaceDrawOrder, fmBoundaryLineDrawOrder, fmCreaseLineDrawOrder);
    }
}
