/*
 * Snaps the pointer to the nearest square-grid intersection. It rejects pointers that GeomUtil
 * reports outside the box, converts the tolerance window into clamped index ranges on both axes
 * with the same spacing and parity rules as the square grid lines, and tests every lattice point
 * in that rectangle of candidates. It returns the closest as an OriPoint, or an empty NearestItem
 * when none is within tolerance; the half side comes from the caller on each call rather than
 * being stored.
 */
package com.zentevio.oripa.model.creasepattern.grid;

import com.zentevio.oripa.model.creasepattern.OriPoint;
import com.zentevio.oripa.util.GeomUtil;
import com.zentevio.oripa.util.NearestItem;
import com.zentevio.oripa.util.PointDouble;

class GridSquarePoints extends AbstractGridPoints {

  GridSquarePoints(final int divisionNumber) {
    super(divisionNumber);
  }

  @Override
  NearestItem<OriPoint> findPoint(
      final PointDouble mousePoint,
      final double tolerance,
      final double boxHalfSideLength) {
    double halfSquareWidth = boxHalfSideLength;

    if (GeomUtil.isPointOutsideOriginSquare(mousePoint, halfSquareWidth, tolerance)) {
      return new NearestItem<OriPoint>();
    }

    int divisionNum = getDivisionNumber();

    boolean odd = divisionNum % 2 != 0;

    double dx = 2 * halfSquareWidth / divisionNum;
    int mcDiv = divisionNum / 2;
    int mIndex = odd ? -mcDiv - 1 : -mcDiv;
    int pIndex = mcDiv;

    int nearIndexX0;
    int nearIndexY0;
    int nearIndexX1;
    int nearIndexY1;
    if (odd) {
      nearIndexX0 = (int) Math.floor((mousePoint.x - tolerance) / dx);
      nearIndexY0 = (int) Math.floor((mousePoint.y - tolerance) / dx);
      nearIndexX1 = (int) Math.ceil((mousePoint.x + tolerance) / dx);
      nearIndexY1 = (int) Math.ceil((mousePoint.y + tolerance) / dx);
    } else {

      nearIndexX0 = (int) Math.floor((mousePoint.x - tolerance) / dx);
      nearIndexY0 = (int) Math.floor((mousePoint.y - tolerance) / dx);
      nearIndexX1 = (int) Math.ceil((mousePoint.x + tolerance) / dx);
      nearIndexY1 = (int) Math.ceil((mousePoint.y + tolerance) / dx);
    }

    nearIndexX0 = GeomUtil.constrain(nearIndexX0, mIndex, pIndex);
    nearIndexY0 = GeomUtil.constrain(nearIndexY0, mIndex, pIndex);
    nearIndexX1 = GeomUtil.constrain(nearIndexX1, mIndex, pIndex);
    nearIndexY1 = GeomUtil.constrain(nearIndexY1, mIndex, pIndex);

    NearestItem<PointDouble> nearest = new NearestItem<PointDouble>();

    PointDouble lattice = null;
    for (int i = nearIndexX0; i <= nearIndexX1; i++) {
      for (int j = nearIndexY0; j <= nearIndexY1; j++) {
        if (!odd) {
          lattice = new PointDouble(i * dx, j * dx);
        } else {
          lattice = new PointDouble((i + 0.5) * dx, (j + 0.5) * dx);
        }
        double newDistance = lattice.getMinDistance(mousePoint);
        if (newDistance < nearest.distance) {
          nearest = new NearestItem<PointDouble>(lattice, newDistance);
        }
      }
    }

    // Three divisions, half side 1.5, pointer (0.4, 0.6), tolerance 0.2: dx is 1, both ranges are
    // 0..1, candidates are (0.5, 0.5), (0.5, 1.5), (1.5, 0.5), (1.5, 1.5), and (0.5, 0.5) wins at
    // about 0.141; the null test covers a run that recorded no candidate.
    if ((nearest.distance > tolerance) || (nearest.nearestItem == null)) {
      return new NearestItem<OriPoint>();
    }

    OriPoint latticePoint = new OriPoint(nearest.nearestItem);

    return new NearestItem<OriPoint>(latticePoint, nearest.distance);
  }
}
