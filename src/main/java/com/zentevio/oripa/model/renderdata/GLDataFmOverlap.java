/*
 * Builds the OpenGL vertex data for the overlap view of a folded model and packs it into Android
 * Bundles under RenderKey keys. getRenderDataBundleSplit cuts the face list into
 * GLUtil.MAX_FACE_SETS contiguous index ranges. Each range goes through getRenderDataBundle and
 * getRenderData, which runs either the shadow or the no-shadow builder once for the front faces
 * and once for the back faces and merges both results into one instance. Each builder emits four
 * parallel outputs: positions as x,y pairs, a type byte per point, an angle in tenths of a degree
 * per point, and a triangle index list into those points. getRenderDataBundleBlankSplit produces
 * the same keys with empty arrays.
 */
package com.zentevio.oripa.model.renderdata;

import android.os.Bundle;

import com.zentevio.oripa.model.foldedmodel.FoldOverlapParams;
import com.zentevio.oripa.model.foldedmodel.OriFace;
import com.zentevio.oripa.model.foldedmodel.OriHalfEdge;
import com.zentevio.oripa.resource.RenderKey;
import com.zentevio.oripa.util.GLUtil;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.PointDouble;

import java.util.List;
import java.util.Locale;

/**
 * Instances only carry the eight arrays from a builder to the Bundle writer. A single-side builder
 * fills the front group and leaves the back group null, and getRenderData then combines two such
 * results.
 */
public class GLDataFmOverlap {
    // for folded model, overlap region rendering
    // number of elements
    // front : pointPosition.length = 2 * pointType.length = 2 * pointAngleDeg.length
    private final float[] pointPosition;
    private final byte[] pointType;
    private final short[] pointAngleDeg;
    /**
     * Triangle list with three indices per triangle, each indexing a point in the three arrays
     * above. The indices are stored as short, so each face range must keep its point count within
     * short range.
     */
    private final short[] drawOrder;
    // back
    private final float[] reversePointPosition;
    private final byte[] reversePointType;
    private final short[] reversePointAngleDeg;
    private final short[] reverseDrawOrder;

    /**
     * Stores the array references as given, without copying, so later writes to the arrays show
     * through this instance.
     */
    private GLDataFmOverlap(float[] pointPosition, byte[] pointType, short[] pointAngleDeg,
            short[] drawOrder, float[] reversePointPosition,
            byte[] reversePointType, short[] reversePointAngleDeg,
            short[] reverseDrawOrder) {
        this.pointPosition = pointPosition;
        this.pointType = pointType;
        this.pointAngleDeg = pointAngleDeg;
        this.drawOrder = drawOrder;

        this.reversePointPosition = reversePointPosition;
        this.reversePointType = reversePointType;
        this.reversePointAngleDeg = reversePointAngleDeg;
        this.reverseDrawOrder = reverseDrawOrder;
    }

    /**
     * Uses the same per-set keys as getRenderDataBundleSplit, so a reader can take either bundle
     * without checking whether any faces exist.
     */
    public static Bundle getRenderDataBundleBlankSplit() {
        Bundle b = new Bundle();
        for (int i = 0; i < GLUtil.MAX_FACE_SETS; i++) {
            String key = RenderKey.key( String.format(Locale.US, RenderKey.BUNDLE_FOLD_OVERLAP_SPLIT, i) );
            b.putBundle(key, getRenderDataBundleBlank());
        }
        return b;
    }

    /**
     * Writes the eight keys that getRenderDataBundle writes, each with a zero-length array.
     */
    private static Bundle getRenderDataBundleBlank(){
        Bundle b = new Bundle();
        b.putFloatArray(RenderKey.key(
                RenderKey.OVERLAP_POSITION
                ), new float[0]
        );
        b.putByteArray(RenderKey.key(
                RenderKey.OVERLAP_TYPE
                ), new byte[0]
        );
        b.putShortArray(RenderKey.key(
                RenderKey.OVERLAP_ANGLE_DEG
                ), new short[0]
        );
        b.putShortArray(RenderKey.key(
                RenderKey.OVERLAP_DRAW_ORDER
                ), new short[0]
        );
        b.putFloatArray(RenderKey.key(
                RenderKey.OVERLAP_POSITION_REVERSE
                ), new float[0]
        );
        b.putByteArray(RenderKey.key(
                RenderKey.OVERLAP_TYPE_REVERSE
                ), new byte[0]
        );
        b.putShortArray(RenderKey.key(
                RenderKey.OVERLAP_ANGLE_DEG_REVERSE
                ), new short[0]
        );
        b.putShortArray(RenderKey.key(
                RenderKey.OVERLAP_DRAW_ORDER_REVERSE
                ), new short[0]
        );
        return b;
    }

    /**
     * The ranges come from facesFront.size() only, and getRenderData indexes facesBack with the
     * same ranges, so facesBack needs at least as many faces as facesFront.
     */
    public static Bundle getRenderDataBundleSplit(List<OriFace> facesFront, List<OriFace> facesBack, boolean shadowOn){
        Bundle b =  new Bundle();
        int N = facesFront.size();
        for (int i = 0; i < GLUtil.MAX_FACE_SETS; i++) {
            String key = RenderKey.key( String.format(Locale.US, RenderKey.BUNDLE_FOLD_OVERLAP_SPLIT, i) );
            // Integer division makes the ranges contiguous and makes them cover 0..N exactly once.
            // With 10 faces and a set count of 4, the ranges would be [0,2), [2,5), [5,7) and
            // [7,10). When N is smaller than the set count, some ranges are empty and their
            // bundles hold zero-length arrays.
            b.putBundle( key, getRenderDataBundle(facesFront, facesBack, shadowOn,
                    i*N/GLUtil.MAX_FACE_SETS, (i+1)*N/GLUtil.MAX_FACE_SETS)
            );
        }
        return b;
    }

    /**
     * The keys match getRenderDataBundleBlank, with the front arrays under the plain keys and the
     * back arrays under the REVERSE keys.
     */
    private static Bundle getRenderDataBundle(List<OriFace> facesFront, List<OriFace> facesBack, boolean shadowOn, int minIdx, int maxIdx){
        GLDataFmOverlap d = getRenderData(facesFront, facesBack, shadowOn, minIdx, maxIdx);
        Bundle b = new Bundle();
        b.putFloatArray(RenderKey.key(RenderKey.OVERLAP_POSITION), d.pointPosition );
        b.putByteArray(RenderKey.key(RenderKey.OVERLAP_TYPE), d.pointType );
        b.putShortArray(RenderKey.key(RenderKey.OVERLAP_ANGLE_DEG), d.pointAngleDeg );
        b.putShortArray(RenderKey.key(RenderKey.OVERLAP_DRAW_ORDER), d.drawOrder );
        b.putFloatArray(RenderKey.key(RenderKey.OVERLAP_POSITION_REVERSE), d.reversePointPosition );
        b.putByteArray(RenderKey.key(RenderKey.OVERLAP_TYPE_REVERSE), d.reversePointType );
        b.putShortArray(RenderKey.key(RenderKey.OVERLAP_ANGLE_DEG_REVERSE), d.reversePointAngleDeg );
        b.putShortArray(RenderKey.key(RenderKey.OVERLAP_DRAW_ORDER_REVERSE), d.reverseDrawOrder );
        return b;
    }

    /**
     * shadowOn selects one builder for both sides, so front and back always share the same point
     * layout.
     */
    private static GLDataFmOverlap getRenderData(List<OriFace> facesFront, List<OriFace> facesBack, boolean shadowOn, int minIdx, int maxIdx){

        GLDataFmOverlap d_front;
        if (shadowOn) {
            d_front = getDataOneSideWithShadow(facesFront, false, minIdx, maxIdx );
        } else {
            d_front = getDataOneSideNoShadow(facesFront, false, minIdx, maxIdx );
        }

        GLDataFmOverlap d_back;
        if (shadowOn) {
            // flipFaces=true inverts the front/back face type for the back list; the geometry and
            // winding still follow each face's own isCCWOrientation.
            d_back = getDataOneSideWithShadow(facesBack, true, minIdx, maxIdx );
        } else {
            d_back = getDataOneSideNoShadow(facesBack, true, minIdx, maxIdx );
        }

        // Only the front group of each per-side result is used, because the builders leave their
        // back group null.
        GLDataFmOverlap d = new GLDataFmOverlap(
                d_front.pointPosition, d_front.pointType, d_front.pointAngleDeg, d_front.drawOrder,
                d_back.pointPosition, d_back.pointType, d_back.pointAngleDeg, d_back.drawOrder
        );

        return d;
    }

    /**
     * @param faces
     * @param flipFaces : for back side rendering
     * @param minIdx : first face index (inclusive)
     * @param maxIdx : last face index (exclusive)
     */
    private static GLDataFmOverlap getDataOneSideNoShadow( List<OriFace> faces, boolean flipFaces, int minIdx, int maxIdx ) {
        // # entries in the arrays depends on the model
        int size_drawOrder=0;
        // First pass: only the array sizes are counted, so the second pass can fill fixed-size
        // arrays. size_pointData ends up as the total half-edge count of the range.
        int size_pointData=0;
        // An empty range skips both passes and yields zero-length arrays. The sizing assumes every
        // face has at least three half-edges, since (n_v-2)*3 would otherwise be negative.
        for (int f = minIdx; f < maxIdx; f++) {
            int n_v = faces.get(f).halfEdges.size();
            // fan triangulation ---> (n_v-2)*3
            size_drawOrder += (n_v-2)*3;
            size_pointData += n_v;
        }

        // per face: n_v node points + 4 points per edge
        int n_points = size_pointData*4 + size_pointData;
        // Example: one triangle face gives size_pointData=3, so there are 15 points (3 nodes and 3
        // edges with 4 points each), 30 floats in pv, and 3+18=21 indices in _do.
        float [] pv = new float[2*n_points];
        short [] avs = new short[n_points];
        byte [] pts = new byte[n_points]; // 0 : ccw; 1 : cw; 2 : edge
        // node triangles + 6 indices per edge quad
        short [] _do = new short[size_drawOrder+size_pointData*6];

        // no back data for a single side
        float [] pointPosition_unused = null;
        short [] drawOrder_unused = null;
        short [] angleDeg_unused = null;
        byte [] pointType_unused = null;

        // offsetPoint is the next free point slot and offsetIndices the next free index slot. Both
        // run on across faces, so every face's indices are absolute within this range's arrays.
        int offsetPoint = 0, offsetIndices = 0;
        int n_v; boolean reverseFaceNormal;
        int type;
        for(int f = minIdx; f < maxIdx; f++) {
            final OriFace ori_f = faces.get(f);
            n_v = ori_f.halfEdges.size();
            // True when exactly one of flipFaces and !isCCWOrientation holds, so a cw face drawn
            // from the back gets the front type.
            reverseFaceNormal = (!flipFaces && !ori_f.isCCWOrientation) || (flipFaces && ori_f.isCCWOrientation);

            // nodes
            // fan triangulation, ccw/cw same n_v ---> (n_v-2)*3
            type = reverseFaceNormal ? FoldOverlapParams.TYPE_FACE_BACK : FoldOverlapParams.TYPE_FACE_FRONT;

            // Each face node is the end vertex of its half-edge i, placed in its folded position.
            // The angle is 0 because only the edge and shadow points use an offset direction.
            for(int i = 0; i <n_v; i++){
                PointDouble valueAfterFold = ori_f.halfEdges.get(i).end.valueAfterFold;

                int lp = i + offsetPoint;
                int li = 2*lp;
                pv[li] = (float)valueAfterFold.x;
                pv[li+1] = (float)valueAfterFold.y;

                avs[lp] = 0;
                pts[lp] = (byte)type;

                // The fan starts once the third node exists. Node 0 of the face (offsetPoint) is
                // the shared apex, so n_v nodes yield n_v-2 triangles. For n_v=4 relative to the
                // face, they are (0,1,2) and (0,2,3).
                if (i<2) continue;
                // Clockwise faces swap the last two indices, so both orientations end up with the
                // same triangle winding.
                if (ori_f.isCCWOrientation){
                    _do[offsetIndices] = (short)offsetPoint;
                    _do[offsetIndices+1] = (short)(lp-1);
                    _do[offsetIndices+2] = (short)lp;
                } else {
                    _do[offsetIndices] = (short)offsetPoint;
                    _do[offsetIndices+1] = (short)lp;
                    _do[offsetIndices+2] = (short)(lp-1);
                }
                offsetIndices+=3;

            }
            // Moved past the nodes before the edge records are written, so those records follow
            // this face's nodes directly.
            offsetPoint += n_v;

            // edges: 4 points per edge, 6 triangle indices
            for(int i = 0; i < n_v; i++) {
                OriHalfEdge he = ori_f.halfEdges.get(i);
                // Each edge gets one record of 4 points in the order start, end, end, start. All
                // four points carry the same position pairs and differ only in their stored angle.
                PointDouble start = he.start.valueAfterFold;
                PointDouble end = he.end.valueAfterFold;

                int lp = offsetPoint;
                int li = 2*offsetPoint;
                // start, end, end, start
                pv[li] = (float)start.x;
                pv[li+1] = (float)start.y;
                pv[li+2] = (float)end.x;
                pv[li+3] = (float)end.y;
                pv[li+4] = (float)end.x;
                pv[li+5] = (float)end.y;
                pv[li+6] = (float)start.x;
                pv[li+7] = (float)start.y;

                // angles stored as tenths of a degree
                double edgeAngle = GeomUtil.getAngleRadians(start, end);
                // The two values are the edge direction plus and minus 90 degrees, times 10. For
                // an edge angle of 0 rad, DegOf90Ccw is 900 and DegOf270Ccw is -900.
                short DegOf90Ccw = (short)(10 * Math.toDegrees(edgeAngle + Math.PI/2));
                short DegOf270Ccw = (short)(10 * Math.toDegrees(edgeAngle - Math.PI/2));
                // Points 0 and 1 (start, end) take one normal and points 2 and 3 (end, start) take
                // the opposite one, so each side of the line has a matched pair.
                avs [lp+0] = DegOf270Ccw;
                avs [lp+1] = DegOf270Ccw;
                avs [lp+2] = DegOf90Ccw;
                avs [lp+3] = DegOf90Ccw;

                pts[lp+0] = FoldOverlapParams.TYPE_LINE;
                pts[lp+1] = FoldOverlapParams.TYPE_LINE;
                pts[lp+2] = FoldOverlapParams.TYPE_LINE;
                pts[lp+3] = FoldOverlapParams.TYPE_LINE;

                // The record splits into triangles (0,1,2) and (0,2,3), relative to lp. Index
                // values are not reordered by face orientation, unlike the node fan.
                _do[offsetIndices] = (short)lp;
                _do[offsetIndices+1] = (short)(lp+1);
                _do[offsetIndices+2] = (short)(lp+2);
                // rect needs 2 triangles
                _do[offsetIndices+3] = (short)lp;
                _do[offsetIndices+4] = (short)(lp+2);
                _do[offsetIndices+5] = (short)(lp+3);

                offsetPoint += 4;
                offsetIndices += 6;

            }
        }

        // Only the front group is filled; getRenderData decides which side these arrays become.
        return new GLDataFmOverlap(
                pv,
                pts,
                avs,
                _do,
                pointPosition_unused,
                pointType_unused,
                angleDeg_unused,
                drawOrder_unused
        );
    }

    /**
     * Same node and edge-line layout as getDataOneSideNoShadow. Between those two blocks it
     * inserts, for each face corner, a 4-point shadow record that is joined to the next corner's
     * record.
     */
    private static GLDataFmOverlap getDataOneSideWithShadow( List<OriFace> faces, boolean flipFaces, int minIdx, int maxIdx ) {
        // # entries in the arrays depends on the model
        int size_drawOrder=0;
        int size_pointData=0;
        for (int f = minIdx; f < maxIdx; f++) {
            int n_v = faces.get(f).halfEdges.size();
            // fan triangulation ---> (n_v-2)*3
            size_drawOrder += (n_v-2)*3;
            size_pointData += n_v;
        }

        // per face: n_v node points + 4 shadow quad points per edge + 4 edge points per edge
        int n_quadPoints = size_pointData*4;
        // Each half-edge contributes 1 node, 4 shadow points and 4 line points, so there are 9
        // points and 18 floats per half-edge. Example: one triangle face gives 27 points, 54
        // floats, and 3+54=57 indices.
        float [] pv = new float[(size_pointData + n_quadPoints + n_quadPoints)*2];
        int n_points = size_pointData*8 + size_pointData;
        short [] avs = new short[n_points];
        byte [] pts = new byte[n_points]; // 0 : ccw; 1 : cw; 2 : edge; 3, 4 : shadow
        // node triangles + 12 indices per shadow quad + 6 indices per edge quad
        short [] _do = new short[size_drawOrder+size_pointData*18];

        // no back data for a single side
        float [] pointPosition_unused = null;
        short [] drawOrder_unused = null;
        short [] angleDeg_unused = null;
        byte [] pointType_unused = null;

        // Per face, the layout is n_v node points, then 4*n_v shadow points, then 4*n_v line
        // points, with offsetPoint running straight through all three blocks.
        int offsetPoint = 0, offsetIndices = 0;
        int n_v;
        boolean reverseFaceNormal;
        int type;
        for(int f = minIdx; f < maxIdx; f++) {
            final OriFace ori_f = faces.get(f);
            n_v = ori_f.halfEdges.size();
            reverseFaceNormal = (!flipFaces && !ori_f.isCCWOrientation) || (flipFaces && ori_f.isCCWOrientation);

            // nodes
            // fan triangulation, ccw/cw same n_v ---> (n_v-2)*3
            type = reverseFaceNormal ? FoldOverlapParams.TYPE_FACE_BACK : FoldOverlapParams.TYPE_FACE_FRONT;

            for(int i = 0; i <n_v; i++){
                PointDouble valueAfterFold = ori_f.halfEdges.get(i).end.valueAfterFold;

                int lp = i + offsetPoint;
                int li = 2*lp;
                pv[li] = (float)valueAfterFold.x;
                pv[li+1] = (float)valueAfterFold.y;

                avs[lp] = 0;
                pts[lp] = (byte)type;

                if (i<2) continue;
                if (ori_f.isCCWOrientation){
                    _do[offsetIndices] = (short)offsetPoint;
                    _do[offsetIndices+1] = (short)(lp-1);
                    _do[offsetIndices+2] = (short)lp;
                } else {
                    _do[offsetIndices] = (short)offsetPoint;
                    _do[offsetIndices+1] = (short)lp;
                    _do[offsetIndices+2] = (short)(lp-1);
                }
                offsetIndices+=3;

            }
            offsetPoint += n_v;

            /*
             * begin of quads on overlap
             */

            double last_angle = GeomUtil.getAngleRadians( ori_f.halfEdges.get( ori_f.halfEdges.size()-1 ).start.valueAfterFold,
                    ori_f.halfEdges.get( ori_f.halfEdges.size()-1 ).end.valueAfterFold );

            // Before the first edge, last_angle holds the angle of the face's last half-edge, so
            // corner 0 sees the closing edge as its previous edge. An empty halfEdges list would
            // fail at that lookup.
            for(int i = 0; i < n_v; i++) {

                OriHalfEdge he = ori_f.halfEdges.get(i);
                PointDouble start = he.start.valueAfterFold;
                PointDouble end = he.end.valueAfterFold;

                // 4 point data cols per edge
                int lp = offsetPoint;
                int li = 2 * offsetPoint;

                // assign current start point to all points in the record
                pv[li] = pv[li + 2] = pv[li + 4] = pv[li + 6] = (float) start.x;
                pv[li + 1] = pv[li + 3] = pv[li + 5] = pv[li + 7] = (float) start.y;

                // The record sits at the corner where the previous edge ends and this edge starts.
                // All four of its points take that start position and differ only in angle and
                // type.
                double edgeAngle = GeomUtil.getAngleRadians(start, end);

                double angle1, angle0;
                float cos1, sin1, cos0, sin0;

                // normal of the current edge, per face orientation
                if (ori_f.isCCWOrientation) {
                    // The sign of the 90 degree turn follows the face orientation, so for both
                    // windings the normal points to the same side of the face.
                    angle1 = edgeAngle - Math.PI / 2;
                    cos1 = (float) Math.cos(angle1);
                    sin1 = (float) Math.sin(angle1);
                } else {
                    angle1 = edgeAngle + Math.PI / 2;
                    cos1 = (float) Math.cos(angle1);
                    sin1 = (float) Math.sin(angle1);
                }

                // Point 0 of the record is the corner itself, with no offset direction.
                avs [lp] = 0;

                // normal of the previous edge, per face orientation
                if (ori_f.isCCWOrientation) {
                    angle0 = last_angle - Math.PI / 2;
                    cos0 = (float) Math.cos(angle0);
                    sin0 = (float) Math.sin(angle0);
                } else {
                    angle0 = last_angle + Math.PI / 2;
                    cos0 = (float) Math.cos(angle0);
                    sin0 = (float) Math.sin(angle0);
                }

                // _ang0 is the angle between the previous and the current edge normal, and half of
                // it gives the bisector stored in point 2.
                double _ang0 = GeomUtil.getAngleRadBetweenLines(
                        0.0f,0.0f,cos0,sin0,
                        0.0f,0.0f,cos1,sin1
                        );
                // previous normal, bisector, current normal
                if (ori_f.isCCWOrientation) {
                    // The three angles sweep from the previous normal through the bisector to the
                    // current normal. The clockwise branch subtracts the half angle, so the sweep
                    // follows that face's turning direction.
                    avs [lp+1] =   (short)(10 * Math.toDegrees(angle0) );
                    avs [lp+2] =   (short)(10 * Math.toDegrees(angle0 + _ang0/2) );
                    avs [lp+3] =   (short)(10 * Math.toDegrees(angle1) );
                } else {
                    avs [lp+1] =   (short)(10 * Math.toDegrees(angle0) );
                    avs [lp+2] =   (short)(10 * Math.toDegrees(angle0 - _ang0/2) );
                    avs [lp+3] =   (short)(10 * Math.toDegrees(angle1) );
                }
                // The inner shadow type marks the centre of a record, the outer one its offset points.
                pts[lp] = FoldOverlapParams.TYPE_SHADOW_INNER;
                pts[lp+1] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+2] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+3] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                // Entries lp+4 to lp+11 lie in the next two records, which later writes set again:
                // the following shadow records, or for the last corners the first line records.
                // The line loop must therefore stay after this loop, or those points would keep
                // the shadow type instead of the line type.
                pts[lp+4] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+5] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+6] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+7] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+8] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+9] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+10] = FoldOverlapParams.TYPE_SHADOW_OUTER;
                pts[lp+11] = FoldOverlapParams.TYPE_SHADOW_OUTER;

                // the last quad connects back to the first one of the face
                int nextQuadIndex = (i==n_v-1) ? lp-4*i: lp+4;

                // The first two triangles span the strip from this corner's current normal (lp+3)
                // to the next corner's previous normal (next+1), both around the shared apex lp.
                // The last two fan the corner wedge over points 1, 2 and 3. For the last corner,
                // nextQuadIndex is lp-4*i, the face's first shadow record; with n_v=3 and i=2,
                // that is lp-8.
                if (ori_f.isCCWOrientation) {
                    /*
                                        0  1
                                        3  2
                     */
                    _do[offsetIndices] = (short) lp;
                    // The clockwise branch below uses the same triangles with the last two indices
                    // swapped, which keeps the winding consistent, as in the node fan.
                    _do[offsetIndices + 1] = (short) (lp + 3);
                    _do[offsetIndices + 2] = (short) (nextQuadIndex + 1);

                    _do[offsetIndices + 3] = (short) lp;
                    _do[offsetIndices + 4] = (short) (nextQuadIndex + 1);
                    _do[offsetIndices + 5] = (short) (nextQuadIndex);

                    _do[offsetIndices + 6] = (short) lp;
                    _do[offsetIndices + 7] = (short) (lp + 1);
                    _do[offsetIndices + 8] = (short) (lp + 2);

                    _do[offsetIndices + 9] = (short) lp;
                    _do[offsetIndices + 10] = (short) (lp + 2);
                    _do[offsetIndices + 11] = (short) (lp + 3);
                } else {
                    /* mirror indices
                                        0  1
                                        3  2
                     */
                    _do[offsetIndices] = (short) lp;
                    _do[offsetIndices + 1] = (short) (nextQuadIndex + 1);
                    _do[offsetIndices + 2] = (short) (lp + 3);

                    _do[offsetIndices + 3] = (short) lp;
                    _do[offsetIndices + 4] = (short) (nextQuadIndex);
                    _do[offsetIndices + 5] = (short) (nextQuadIndex + 1);

                    _do[offsetIndices + 6] = (short) lp;
                    _do[offsetIndices + 7] = (short) (lp + 2);
                    _do[offsetIndices + 8] = (short) (lp + 1);

                    _do[offsetIndices + 9] = (short) lp;
                    _do[offsetIndices + 10] = (short) (lp + 3);
                    _do[offsetIndices + 11] = (short) (lp + 2);
                }

                offsetPoint += 4;
                offsetIndices += 12;
                // This edge becomes the previous edge of the next corner, whose point 1 then
                // carries this edge's normal and closes the strip above.
                last_angle = edgeAngle;

            }

            /*
             * begin of face edges
             */

            for(int i = 0; i < n_v; i++) {

                // The edge lines match the no-shadow builder and sit after all of this face's
                // shadow records.
                OriHalfEdge he = ori_f.halfEdges.get(i);
                PointDouble start = he.start.valueAfterFold;
                PointDouble end = he.end.valueAfterFold;

                // 4 point data cols per edge
                int lp = offsetPoint;
                int li = 2*offsetPoint;
                // start, end, end, start
                pv[li] = (float)start.x;
                pv[li+1] = (float)start.y;
                pv[li+2] = (float)end.x;
                pv[li+3] = (float)end.y;
                pv[li+4] = (float)end.x;
                pv[li+5] = (float)end.y;
                pv[li+6] = (float)start.x;
                pv[li+7] = (float)start.y;

                // angles stored as tenths of a degree
                double edgeAngle = GeomUtil.getAngleRadians(start, end);
                // For an edge angle of 0 rad, these angles are 900 and -900, as in the no-shadow
                // builder.
                short DegOf90Ccw = (short)(10 * Math.toDegrees(edgeAngle + Math.PI/2));
                short DegOf270Ccw = (short)(10 * Math.toDegrees(edgeAngle - Math.PI/2));
                avs [lp+0] = DegOf270Ccw;
                avs [lp+1] = DegOf270Ccw;
                avs [lp+2] = DegOf90Ccw;
                avs [lp+3] = DegOf90Ccw;

                pts[lp+0] = FoldOverlapParams.TYPE_LINE;
                pts[lp+1] = FoldOverlapParams.TYPE_LINE;
                pts[lp+2] = FoldOverlapParams.TYPE_LINE;
                pts[lp+3] = FoldOverlapParams.TYPE_LINE;

                // The indices are relative to lp and the same for both face orientations, as in
                // the no-shadow builder.
                _do[offsetIndices] = (short)lp;
                _do[offsetIndices+1] = (short)(lp+1);
                _do[offsetIndices+2] = (short)(lp+2);
                // rect needs 2 triangles
                _do[offsetIndices+3] = (short)lp;
                _do[offsetIndices+4] = (short)(lp+2);
                _do[offsetIndices+5] = (short)(lp+3);

                offsetPoint += 4;
                offsetIndices += 6;
            }

        }

        // As in the no-shadow builder, only the front group is filled and getRenderData assigns it
        // to a side.
        return new GLDataFmOverlap(
                pv,
                pts,
                avs,
                _do,
                pointPosition_unused,
                pointType_unused,
                angleDeg_unused,
                drawOrder_unused
        );
    }
}
