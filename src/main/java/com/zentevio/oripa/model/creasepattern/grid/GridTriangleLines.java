/*
 * Triangle grid clipped to a regular hexagon centred on the origin with corners at distance
 * boxHalfSideLength. It has three families of divisionNumber+1 parallel lines, horizontal and at
 * plus and minus 60 degrees, spaced half*sqrt(3)/divisionNumber apart. makeRenderData, run once by
 * the base constructor, builds each horizontal chord and rotates its endpoints for the slanted
 * ones. findLine asks getNearestLine for the closest candidate in each direction and returns the
 * overall closest as a GRID OriLine, or an empty NearestItem beyond tolerance or outside the
 * hexagon.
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

class GridTriangleLines extends AbstractGridLines {

  GridTriangleLines(final int divisionNumber, final double squareWidth) {
    super(divisionNumber, squareWidth);
  }

  @Override
  GLDataLinesWidth makeRenderData() {
    double halfSquare = getBoxHalfSideLength();
    int divisionNum = getDivisionNumber();

    // Three lines per step: four divisions give 15 lines, 60 vertices, 120 floats, 60 shorts and
    // 90 indices.
    int pointNum = (divisionNum + 1) * 3;

    double baseLength = halfSquare * Math.sqrt(3) / divisionNum;

    float[] positionArray = new float[pointNum * 2 * 4];
    short[] scalarArray = new short[pointNum * 4];
    short[] indexArray = new short[pointNum * 6];

    PointDouble originPnt = new PointDouble(0, 0);

    for (int i = 0; i <= divisionNum; i++) {
      // ***** get base points *****
      // ends of the horizontal line at this height inside the hexagon

      PointDouble basePnt0;
      PointDouble basePnt1;

      // The half width half - |y0|/sqrt(3) puts both ends on the hexagon's sides. With half 1 and
      // two divisions, the heights are -0.866, 0 and 0.866, with half widths 0.5, 1 and 0.5.
      double y0 = baseLength * i - Math.sqrt(3) * halfSquare / 2;
      double absHalfX = (halfSquare * Math.sqrt(3) - Math.abs(y0)) / Math.sqrt(3);

      basePnt0 = new PointDouble(-absHalfX, y0);
      basePnt1 = new PointDouble(absHalfX, y0);

      positionArray[i * 3 * 4 * 2] = (float) basePnt0.x;
      positionArray[i * 3 * 4 * 2 + 1] = (float) basePnt0.y;
      positionArray[i * 3 * 4 * 2 + 2] = (float) basePnt0.x;
      positionArray[i * 3 * 4 * 2 + 3] = (float) basePnt0.y;

      positionArray[i * 3 * 4 * 2 + 4] = (float) basePnt1.x;
      positionArray[i * 3 * 4 * 2 + 5] = (float) basePnt1.y;
      positionArray[i * 3 * 4 * 2 + 6] = (float) basePnt1.x;
      positionArray[i * 3 * 4 * 2 + 7] = (float) basePnt1.y;

      // the other two lines are the horizontal one rotated by +60 and -60 degrees around the origin
      double pointCCWAngle = GeomUtil.getAngleRadians(originPnt, basePnt0) + Math.PI / 3;
      double pointCWAngle = GeomUtil.getAngleRadians(originPnt, basePnt1) + Math.PI / 3;

      double qointCCWAngle = GeomUtil.getAngleRadians(originPnt, basePnt0) - Math.PI / 3;
      double qointCWAngle = GeomUtil.getAngleRadians(originPnt, basePnt1) - Math.PI / 3;

      // Both base points mirror each other across the y axis, so this one radius serves all four
      // rotated endpoints. A 60 degree turn maps the hexagon onto itself, so each rotated chord
      // stays inside it.
      double length = basePnt0.length();

      positionArray[i * 3 * 4 * 2 + 8] = (float) (length * Math.cos(pointCCWAngle));
      positionArray[i * 3 * 4 * 2 + 9] = (float) (Math.sin(pointCCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 10] = (float) (Math.cos(pointCCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 11] = (float) (Math.sin(pointCCWAngle) * length);

      positionArray[i * 3 * 4 * 2 + 12] = (float) (Math.cos(pointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 13] = (float) (Math.sin(pointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 14] = (float) (Math.cos(pointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 15] = (float) (Math.sin(pointCWAngle) * length);

      positionArray[i * 3 * 4 * 2 + 16] = (float) (Math.cos(qointCCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 17] = (float) (Math.sin(qointCCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 18] = (float) (Math.cos(qointCCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 19] = (float) (Math.sin(qointCCWAngle) * length);

      positionArray[i * 3 * 4 * 2 + 20] = (float) (Math.cos(qointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 21] = (float) (Math.sin(qointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 22] = (float) (Math.cos(qointCWAngle) * length);
      positionArray[i * 3 * 4 * 2 + 23] = (float) (Math.sin(qointCWAngle) * length);

      scalarArray[i * 3 * 4] = 900;
      scalarArray[i * 3 * 4 + 1] = -900;
      scalarArray[i * 3 * 4 + 2] = -900;
      scalarArray[i * 3 * 4 + 3] = 900;

      scalarArray[i * 3 * 4 + 4] = 1500;
      scalarArray[i * 3 * 4 + 5] = -300;
      scalarArray[i * 3 * 4 + 6] = -300;
      scalarArray[i * 3 * 4 + 7] = 1500;

      scalarArray[i * 3 * 4 + 8] = 300;
      scalarArray[i * 3 * 4 + 9] = -1500;
      scalarArray[i * 3 * 4 + 10] = -1500;
      scalarArray[i * 3 * 4 + 11] = 300;

      // two triangles for the horizontal line
      indexArray[i * 6 * 3] = (short) (4 * i * 3);
      // Line k of step i starts at vertex 4*(3i+k), matching the 24-float block written per step
      // above.
      indexArray[i * 6 * 3 + 1] = (short) (4 * i * 3 + 1);
      indexArray[i * 6 * 3 + 2] = (short) (4 * i * 3 + 3);

      indexArray[i * 6 * 3 + 3] = (short) (4 * i * 3 + 1);
      indexArray[i * 6 * 3 + 4] = (short) (4 * i * 3 + 2);
      indexArray[i * 6 * 3 + 5] = (short) (4 * i * 3 + 3);

      // two triangles for the +60 degree line
      indexArray[i * 6 * 3 + 6] = (short) (4 * i * 3 + 4);
      indexArray[i * 6 * 3 + 7] = (short) (4 * i * 3 + 5);
      indexArray[i * 6 * 3 + 8] = (short) (4 * i * 3 + 7);

      indexArray[i * 6 * 3 + 9] = (short) (4 * i * 3 + 5);
      indexArray[i * 6 * 3 + 10] = (short) (4 * i * 3 + 6);
      indexArray[i * 6 * 3 + 11] = (short) (4 * i * 3 + 7);

      // two triangles for the -60 degree line
      indexArray[i * 6 * 3 + 12] = (short) (4 * i * 3 + 8);
      indexArray[i * 6 * 3 + 13] = (short) (4 * i * 3 + 9);
      indexArray[i * 6 * 3 + 14] = (short) (4 * i * 3 + 11);

      indexArray[i * 6 * 3 + 15] = (short) (4 * i * 3 + 9);
      indexArray[i * 6 * 3 + 16] = (short) (4 * i * 3 + 10);
      indexArray[i * 6 * 3 + 17] = (short) (4 * i * 3 + 11);

    }

    return new GLDataLinesWidth(positionArray, scalarArray, indexArray);
  }

  @Override
  NearestItem<OriLine> findLine(final PointDouble point, final double tolerance) {
    double halfSquare = getBoxHalfSideLength();

    boolean inner = GeomUtil.isPointInOriginHexagon(point, halfSquare, tolerance);

    if (!inner) {
      return new NearestItem<OriLine>();
    }

    int divisionNum = getDivisionNumber();

    boolean even = divisionNum % 2 == 0;

    double hexagonHeight = halfSquare * Math.sqrt(3);
    double baseLength = hexagonHeight / divisionNum;
    int mcDiv = divisionNum / 2;
    // Offsets match makeRenderData: even counts use i*baseLength for i in -div/2..div/2, odd
    // counts (i+0.5)*baseLength for i in -(div/2)-1..div/2; with half 1 and three divisions, that
    // gives -0.866, -0.289, 0.289, 0.866.
    int mIndex = even ? -mcDiv : -mcDiv - 1;
    int pIndex = mcDiv;

    // line directions in degrees
    double[] angles = {
        0,
        60,
        -60,
    };

    NearestItem<Segment<PointDouble>> nearest = new NearestItem<Segment<PointDouble>>();
    // Only a strictly smaller distance replaces the best, so on a tie the earlier direction in the
    // array wins.
    for (double angle : angles) {
      NearestItem<Segment<PointDouble>> lineItem = getNearestLine(point, tolerance,
          even, hexagonHeight, baseLength, mIndex, pIndex, angle);
      if (lineItem.distance < nearest.distance) {
        nearest = lineItem;
      }
    }

    // The null test covers a run that recorded no candidate; a distance equal to the tolerance is
    // still accepted.
    if ((nearest.distance > tolerance) || (nearest.nearestItem == null)) {
      return new NearestItem<OriLine>();
    }

    OriPoint p0 = new OriPoint(nearest.nearestItem.start);
    OriPoint p1 = new OriPoint(nearest.nearestItem.end);

    OriLine resultLine = new OriLine(p0, p1, LineType.GRID);

    return new NearestItem<OriLine>(resultLine, nearest.distance);
  }

  /**
   * Finds the closest line of one direction: it takes the pointer's signed offset across that
   * direction, turns the tolerance window around it into a clamped index range, rebuilds each
   * candidate as a hexagon-clipped segment and keeps the nearest. The result is empty when the
   * range holds no candidate.
   */
  private NearestItem<Segment<PointDouble>> getNearestLine(final PointDouble point,
      final double tolerance, final boolean even, final double hexagonHeight,
      final double baseLength, final int mIndex, final int pIndex, final double angleDeg) {

    double angle = Math.toRadians(angleDeg);
    // A reference segment through the origin along the direction, from -2*hexagonHeight to
    // +2*hexagonHeight, onto which the pointer is projected.
    PointDouble line0 = new PointDouble(
        -2 * hexagonHeight * Math.cos(angle),
        -2 * hexagonHeight * Math.sin(angle));
    PointDouble line1 = new PointDouble(
        2 * hexagonHeight * Math.cos(angle),
        2 * hexagonHeight * Math.sin(angle));
    PointDouble mouseProjectionPoint = GeomUtil.getPerpendicularIntersect(line0, line1, point);
    // The sign comes from the y difference. Candidates are placed along angle+90 degrees (90, 150
    // and 30 here), whose y parts are all positive, so positive offsets and positive indices point
    // the same way.
    double distance = Math.signum(point.y - mouseProjectionPoint.y)
        * GeomUtil.getDistance(mouseProjectionPoint, point);

    // With half 1, two divisions, pointer (0.1, 0.8) and tolerance 0.1, the horizontal offset is
    // 0.8, giving floor(0.7/0.866)=0 and ceil(0.9/0.866)=2, clamped to 1.
    int nearIndex0 = (int) Math.floor((distance - tolerance) / baseLength);
    int nearIndex1 = (int) Math.ceil((distance + tolerance) / baseLength);

    nearIndex0 = GeomUtil.constrain(nearIndex0, mIndex, pIndex);
    nearIndex1 = GeomUtil.constrain(nearIndex1, mIndex, pIndex);

    NearestItem<Segment<PointDouble>> nearest = new NearestItem<Segment<PointDouble>>();
    Segment<PointDouble> line = null;

    for (int i = nearIndex0; i <= nearIndex1; i++) {
      PointDouble basePoint = null;
      double baseDistance;
      // The same parity rule as the index range turns the index into the point on the normal at
      // angle+90 degrees that the candidate passes through.
      if (even) {
        baseDistance = i * baseLength;
        basePoint = new PointDouble(baseDistance * Math.cos(Math.PI / 2 + angle),
            baseDistance * Math.sin(Math.PI / 2 + angle));
      } else {
        baseDistance = (i + 0.5) * baseLength;
        basePoint = new PointDouble(baseDistance * Math.cos(Math.PI / 2 + angle),
            baseDistance * Math.sin(Math.PI / 2 + angle));
      }

      // half length of the line clipped by the hexagon
      double effectiveLength = Math.tan(Math.PI / 6)
          * (hexagonHeight - Math.abs(baseDistance));

      PointDouble linePnt0 = new PointDouble(
          basePoint.x - effectiveLength * Math.cos(angle),
          basePoint.y - effectiveLength * Math.sin(angle));

      PointDouble linePnt1 = new PointDouble(
          basePoint.x + effectiveLength * Math.cos(angle),
          basePoint.y + effectiveLength * Math.sin(angle));

      line = new Segment<PointDouble>(linePnt0, linePnt1);

      double newDistance = line.getMinDistance(point);
      if (newDistance < nearest.distance) {
        nearest = new NearestItem<Segment<PointDouble>>(line, newDistance);
      }
    }

    return nearest;
  }
}
