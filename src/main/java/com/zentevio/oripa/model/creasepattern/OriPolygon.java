/*
 * A face kept as two parallel lists, where points[i] is a vertex and lineTypes[i] is the type of
 * the edge leaving it. getArea returns the signed shoelace area, whose sign shows the direction in
 * which the vertices were traced, and getCentroid averages the vertices.
 */
package com.zentevio.oripa.model.creasepattern;

import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.PointDouble;

import java.util.ArrayList;
import java.util.List;

public class OriPolygon {
    public final List<OriPoint> points;
    public final List<Byte> lineTypes;

    public OriPolygon() {
        this.points = new ArrayList<>();
        this.lineTypes = new ArrayList<>();
    }

    /**
     * For example, (0,0), (1,0), (1,1), (0,1) gives +1, and the reversed order gives -1. An empty
     * list gives 0, since the loop does not run.
     */
    double getArea() {
        double area = 0.0;
        int prev = points.size() - 1;
        for (int i = 0; i < points.size(); prev = i++) {
            area += (points.get(prev).x * points.get(i).y - points.get(i).x * points.get(prev).y);
        }

        area /= 2.0;
        return area;
    }

    /**
     * This is the mean of the vertices, not the area centroid; with no points, both sums are
     * divided by zero and the result is NaN.
     */
    public PointDouble getCentroid(){
        double sumx = 0;
        double sumy = 0;
        for (OriPoint point : points){
            sumx += point.x;
            sumy += point.y;
        }

        return new PointDouble(sumx / points.size(),
                               sumy / points.size());
    }

    /**
     * Reads lineTypes at every point index, so it needs at least as many types as points.
     */
    public String toString(){
        StringBuilder s = new StringBuilder();
        s.append("OriPolygon(");

        for (int i = 0; i < points.size(); i++){
            s.append(LineType.getString(lineTypes.get(i)));
            s.append(": ");
            s.append(points.get(i));
            s.append(",");
        }

        s.append(")");
        return s.toString();
    }
}
