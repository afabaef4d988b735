/*
 * Square grid of divisionNumber+1 vertical and divisionNumber+1 horizontal lines, evenly spaced
 * from -half to +half. makeRenderData, run once by the base constructor, turns each line into a
 * four-vertex quad for GLDataLinesWidth. findLine turns the tolerance window around the pointer
 * into clamped index ranges on each axis, measures each candidate segment and returns the closest
 * as a GRID OriLine spanning the box, or an empty NearestItem when none lies within tolerance.
 */
package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriLine;
import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.model.renderdata.GLDataLinesWidth;
import com.zentevio.oripa.resource.LineType;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;
import com.zentevio.oripa.util.Segment;

class GridSquareLines extends AbstractGridLines {

  GridSquareLines(final int divisionNumber, final double squareWidth) {
    super(divisionNumber, squareWidth);
  }

  @Override
  GLDataLinesWidth makeRenderData() {
    double halfSide = getBoxHalfSideLength();
    int divisionNum = getDivisionNumber();

    // Counts lines, two per step: four divisions give 10 lines, hence 40 vertices, 80 floats, 40
    // shorts and 60 indices.
    int pointNum = (divisionNum + 1) * 2;

    double halfXInterval = 2 * halfSide / divisionNum;

    float length = (float) halfSide;
    float[] positionArray = new float[pointNum * 2 * 4];
    short[] scalarArray = new short[pointNum * 4];
    short[] indexArray = new short[pointNum * 6];

    for (int i = 0; i <= divisionNum; i++) {
      // With half side 1 and four divisions the spacing is 0.5 and x0 runs -1, -0.5, 0, 0.5, 1; it
      // is the x of the vertical line and the y of the horizontal one.
      float x0 = (float) (i * halfXInterval - halfSide);

      // Each endpoint is written twice, so a line is four vertices and step i fills floats 16i to
      // 16i+15, vertical line first.
      positionArray[i * 2 * 4 * 2] = x0;
      positionArray[i * 2 * 4 * 2 + 1] = -length;
      positionArray[i * 2 * 4 * 2 + 2] = x0;
      positionArray[i * 2 * 4 * 2 + 3] = -length;

      positionArray[i * 2 * 4 * 2 + 4] = x0;
      positionArray[i * 2 * 4 * 2 + 5] = length;
      positionArray[i * 2 * 4 * 2 + 6] = x0;
      positionArray[i * 2 * 4 * 2 + 7] = length;

      positionArray[i * 2 * 4 * 2 + 8] = -length;
      positionArray[i * 2 * 4 * 2 + 9] = x0;
      positionArray[i * 2 * 4 * 2 + 10] = -length;
      positionArray[i * 2 * 4 * 2 + 11] = x0;

      positionArray[i * 2 * 4 * 2 + 12] = length;
      positionArray[i * 2 * 4 * 2 + 13] = x0;
      positionArray[i * 2 * 4 * 2 + 14] = length;
      positionArray[i * 2 * 4 * 2 + 15] = x0;

      // two triangles for the vertical line
      indexArray[i * 6 * 2] = (short) (4 * i * 2);
      // Line k of step i starts at vertex 4*(2i+k); triangles 0,1,3 and 1,2,3 from that base share
      // edge 1-3 and cover the quad.
      indexArray[i * 6 * 2 + 1] = (short) (4 * i * 2 + 1);
      indexArray[i * 6 * 2 + 2] = (short) (4 * i * 2 + 3);

      indexArray[i * 6 * 2 + 3] = (short) (4 * i * 2 + 1);
      indexArray[i * 6 * 2 + 4] = (short) (4 * i * 2 + 2);
      indexArray[i * 6 * 2 + 5] = (short) (4 * i * 2 + 3);

      // two triangles for the horizontal line
      indexArray[i * 6 * 2 + 6] = (short) (4 * i * 2 + 4);
      indexArray[i * 6 * 2 + 7] = (short) (4 * i * 2 + 5);
      indexArray[i * 6 * 2 + 8] = (short) (4 * i * 2 + 7);

      indexArray[i * 6 * 2 + 9] = (short) (4 * i * 2 + 5);
      indexArray[i * 6 * 2 + 10] = (short) (4 * i * 2 + 6);
      indexArray[i * 6 * 2 + 11] = (short) (4 * i * 2 + 7);

      scalarArray[i * 4 * 2] = 1800;
      scalarArray[i * 4 * 2 + 1] = 0;
      scalarArray[i * 4 * 2 + 2] = 0;
      scalarArray[i * 4 * 2 + 3] = 1800;

      scalarArray[i * 4 * 2 + 4] = 900;
      scalarArray[i * 4 * 2 + 5] = -900;
      scalarArray[i * 4 * 2 + 6] = -900;
      scalarArray[i * 4 * 2 + 7] = 900;
    }

    return new GLDataLinesWidth(positionArray, scalarArray, indexArray);
  }

  @Override
  NearestItem<OriLine> findLine(final PointDouble point, final double tolerance) {
    double halfSquare = getBoxHalfSideLength();

    if (GeomUtil.isPointOutsideOriginSquare(point, halfSquare, tolerance)) {
      return new NearestItem<OriLine>();
    }

    int divisionNum = getDivisionNumber();

    boolean odd = divisionNum % 2 != 0;

    double dx = 2.0 * halfSquare / divisionNum;
    int mcDiv = divisionNum / 2;
    // Even counts put lines at i*dx for i in -div/2..div/2, odd counts at (i+0.5)*dx for i in
    // -(div/2)-1..div/2: with half side 1 and three divisions, dx is 2/3 and i from -2 to 1 gives
    // -1, -1/3, 1/3, 1.
    int mIndex = odd ? -mcDiv - 1 : -mcDiv;
    int pIndex = mcDiv;

    int nearIndexX0;
    int nearIndexY0;
    int nearIndexX1;
    int nearIndexY1;
    // Both branches give the same bounds; parity only changes how an index becomes a coordinate in
    // the loops below.
    if (odd) {
      nearIndexX0 = (int) Math.floor((point.x - tolerance) / dx);
      nearIndexY0 = (int) Math.floor((point.y - tolerance) / dx);
      nearIndexX1 = (int) Math.ceil((point.x + tolerance) / dx);
      nearIndexY1 = (int) Math.ceil((point.y + tolerance) / dx);
    } else {

      nearIndexX0 = (int) Math.floor((point.x - tolerance) / dx);
      nearIndexY0 = (int) Math.floor((point.y - tolerance) / dx);
      nearIndexX1 = (int) Math.ceil((point.x + tolerance) / dx);
      nearIndexY1 = (int) Math.ceil((point.y + tolerance) / dx);
    }

    // Clamping keeps candidates to lines that exist, so a pointer near the edge never yields a
    // line outside the box.
    nearIndexX0 = GeomUtil.constrain(nearIndexX0, mIndex, pIndex);
    nearIndexY0 = GeomUtil.constrain(nearIndexY0, mIndex, pIndex);
    nearIndexX1 = GeomUtil.constrain(nearIndexX1, mIndex, pIndex);
    nearIndexY1 = GeomUtil.constrain(nearIndexY1, mIndex, pIndex);

    NearestItem<Segment<PointDouble>> nearest = new NearestItem<Segment<PointDouble>>();

    Segment<PointDouble> line = null;
    for (int i = nearIndexX0; i <= nearIndexX1; i++) {
      if (!odd) {
        PointDouble lineStart = new PointDouble(i * dx, -halfSquare);
        PointDouble lineEnd = new PointDouble(i * dx, halfSquare);
        line = new Segment<PointDouble>(lineStart, lineEnd);
      } else {
        PointDouble lineStart = new PointDouble((i + 0.5) * dx, -halfSquare);
        PointDouble lineEnd = new PointDouble((i + 0.5) * dx, halfSquare);
        line = new Segment<PointDouble>(lineStart, lineEnd);
      }
      double newDistance = line.getMinDistance(point);
      if (newDistance < nearest.distance) {
        nearest = new NearestItem<Segment<PointDouble>>(line, newDistance);
      }
    }

    for (int i = nearIndexY0; i <= nearIndexY1; i++) {
      if (!odd) {
        PointDouble lineStart = new PointDouble(-halfSquare, i * dx);
        PointDouble lineEnd = new PointDouble(halfSquare, i * dx);
        line = new Segment<PointDouble>(lineStart, lineEnd);
      } else {
        PointDouble lineStart = new PointDouble(-halfSquare, (i + 0.5) * dx);
        PointDouble lineEnd = new PointDouble(halfSquare, (i + 0.5) * dx);
        line = new Segment<PointDouble>(lineStart, lineEnd);
      }
      double newDistance = line.getMinDistance(point);
      // Only a strictly smaller distance replaces the best, so a vertical line wins a tie with a
      // horizontal one.
      if (newDistance < nearest.distance) {
        nearest = new NearestItem<Segment<PointDouble>>(line, newDistance);
      }
    }

    // Half side 1, four divisions, pointer (0.3, 0.6), tolerance 0.15: vertical x=0, 0.5 give 0.3,
    // 0.2 and horizontal y=0, 0.5, 1 give 0.6, 0.1, 0.4, so the line (-1, 0.5)-(1, 0.5) returns at
    // 0.1; a distance equal to the tolerance still counts.
    if ((nearest.distance > tolerance)||(nearest.nearestItem==null)) {
      return new NearestItem<OriLine>();
    }

    OriPoint p0 = new OriPoint(nearest.nearestItem.start);
    OriPoint p1 = new OriPoint(nearest.nearestItem.end);

    OriLine resultLine = new OriLine(p0, p1, LineType.GRID);

    return new NearestItem<OriLine>(resultLine, nearest.distance);
  }
}
