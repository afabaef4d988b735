/*
 * Triangulates polygons into one shared vertex and index buffer. A first pass sizes the arrays. A
 * second pass writes each polygon's points pulled halfway toward its centroid, plus fan triangles
 * whose indices are offset by the number of vertices written before it. polygonAll must iterate in
 * the same order both times.
 */
package com.zentevio.oripa.model.renderdata;

import com.zentevio.oripa.model.creasepattern.OriPolygon;
import com.zentevio.oripa.util.PointDouble;

public class GLDataCpPolygons {

    public final float[] pointArray;
    public final short[] drawOrderArray;

    private GLDataCpPolygons(float[] pointArray, short[] drawOrderArray) {
        this.pointArray = pointArray;
        this.drawOrderArray = drawOrderArray;
    }

    public static GLDataCpPolygons getRenderData(
            Iterable<OriPolygon> polygonAll) {
        int indexLenNow = 0;
        int vertexLenNow = 0;
        for (OriPolygon eachPoly : polygonAll) {
            // An n-point polygon needs n-2 triangles, so (n-2)*3 indices: a square then a triangle
            // give 7 vertices and 6 + 3 = 9 indices.
            indexLenNow += (eachPoly.points.size() - 2) * 3;
            vertexLenNow += eachPoly.points.size();
        }

        float[] pointArray = new float[vertexLenNow * 2];
        short[] drawOrderArray = new short[indexLenNow];
        // The counters restart here and now serve as write offsets.
        indexLenNow = 0;
        vertexLenNow = 0;
        for (OriPolygon eachPoly : polygonAll) {
            PointDouble centroid = eachPoly.getCentroid();
            int sizeCurr = eachPoly.points.size();
            // Points shrunk halfway toward the centroid
            for (int i = 0; i < sizeCurr; i++) {
                // A point at (2, 0) with centroid (0, 0) is written as (1, 0).
                pointArray[(vertexLenNow + i) * 2] =
                        (float) ((eachPoly.points.get(i).x - centroid.x) * 0.5
                                + centroid.x);
                pointArray[(vertexLenNow + i) * 2 + 1] =
                        (float) ((eachPoly.points.get(i).y - centroid.y) * 0.5
                                + centroid.y);
            }
            // Triangle fan around the first point
            for (int i = 2; i < sizeCurr; i++) {
                // For a triangle written after a square, vertexLenNow is 4, giving indices 4, 5,
                // 6.
                drawOrderArray[indexLenNow + (i - 2) * 3] =
                        (short) (vertexLenNow);
                drawOrderArray[indexLenNow + (i - 2) * 3 + 1] =
                        (short) (vertexLenNow + i - 1);
                drawOrderArray[indexLenNow + (i - 2) * 3 + 2] =
                        (short) (vertexLenNow + i);
            }
            indexLenNow += (sizeCurr - 2) * 3;
            vertexLenNow += sizeCurr;
        }

        return new GLDataCpPolygons(pointArray, drawOrderArray);
    }

}
